/*
 * Answers chat input. Keyword checks on the recognised text pick a local reply: hunger or thirst
 * phrases get a random canned line, and a capability question gets a fixed list of features.
 * Anything else falls back to the server's answer text.
 */
package com.telbera.meshequ.util.robot.util;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天服务
 *
 */
public class IFlyChatUtil {
    public static String chatServiceEvent(String voiceContent, JSONObject jsonObject
    ) throws JSONException {
        String strAnswer = "";
        // The checks run in order, so text holding both "饿了" and "想喝水" gets a hunger reply.
        if (voiceContent.contains("饿了") || voiceContent.contains("想吃饭")) // 如果听见关键字
        {
            strAnswer = getRandomReplyHungry();
        } else if (voiceContent.contains("渴了") ||
                voiceContent.contains("想喝水") || voiceContent.contains("倒杯水")) // 如果听见关键字
        {
            strAnswer = getRandomReplyWater();
        } else if ((voiceContent.contains("你会") || voiceContent.contains("你能") || voiceContent.contains("你有"))
                && (voiceContent.contains("做什么") || voiceContent.contains("干什么")
                || voiceContent.contains("什么功能") || voiceContent.contains("哪些功能"))) {
            strAnswer = "导航定位，查询天气，拨打电话，播放音乐，打开应用，这些我都会";
        } else {
            // getJSONObject throws JSONException when "answer" is missing, and the exception
            // reaches the caller.
            strAnswer = jsonObject.getJSONObject("answer")
                    .optString("text");
        }
        return strAnswer;
    }


    private static String[] chatArrHungry = new String[]{"我也饿了，点个外卖吧",
            "我去做饭吧，不过可能要等几年才有的吃",
            "人是铁，饭是钢，一顿不吃饿得慌",
            "那就去吃饭吧", "饿了跟我说也没用",
            "你可以说，搜一下附近的餐馆"};

    private static String[] chatArrWater = new String[]{"我很想去给你倒杯水，可是我动不了",
            "你去喝水吧，我等你",
            "你想喝怡宝，还是农夫山泉",
            "农夫山泉有点甜，要不要来一瓶",
            "你说的话太多了，休息一下吧",
            "多喝水，有益身体健康"};

    private static String getRandomReplyHungry() {
        // 返回一个在0-(chatArrHungry.length-1)的随机数
        int pos = new Random().nextInt(chatArrHungry.length);
        return chatArrHungry[pos];
    }

    private static String getRandomReplyWater() {
        // 返回一个在0-(chatArrWater.length-1)的随机数
        int pos = new Random().nextInt(chatArrWater.length);
        return chatArrWater[pos];
    }

}
