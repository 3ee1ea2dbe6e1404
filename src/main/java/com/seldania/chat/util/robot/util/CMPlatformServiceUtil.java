/*
 * Converts a CMSeldaNiaKonwLedgeJson knowledge answer into a CMRobotChatBean whose iFlyType tells
 * the caller what to show. A non-empty answer is treated as text first. Otherwise the category
 * picks weather (2), music (4, handed to CMIFlyMusicUtil), category 6, news (9) or open questions
 * (14), and anything unhandled ends as type -1. The class is reached through a singleton that is
 * created on first use.
 */
package com.seldania.chat.util.robot.util;

import android.content.Intent;
import android.text.TextUtils;

import com.seldania.chat.CMApplication;
import com.seldania.chat.bean.CMSeldaNiaKonwLedgeJson;
import com.seldania.chat.bean.CMRobotChatBean;
import com.seldania.chat.util.robot.lib.CMRobotServiceType;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.util.UmengUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台知识答案解析工具
 */
public class CMPlatformServiceUtil {

    private static CMPlatformServiceUtil mInstance;
    public static CMPlatformServiceUtil getInstance(){
        if (mInstance == null){
            mInstance = new CMPlatformServiceUtil();
        }
        return mInstance;
    }

    /**
     * 处理文本动作知识答案，返回带类型的数据对象
     * 兼容 {"text":""} 格式的答案
     */
    public CMRobotChatBean handleTextActionKonwLedge(CMSeldaNiaKonwLedgeJson result) {
        CMRobotChatBean data = new CMRobotChatBean();
        // The literal string "null" is treated like an empty answer.
        if (!TextUtils.isEmpty(result.answer) && !result.answer.equals("null")) { // 普通文本知识
            data.setiFlyType(0);
            try {
                // Text without "{" is shown as-is, minus slashes, without any JSON parsing.
                if (!result.answer.contains("{")) {
                    data.setContentShow(CMIFlyRobotUtil.filterXieGang(result.answer));
                    return data;
                }
                JSONObject jsonObject = new JSONObject(result.answer);
                // JSON without a "text" field, or with a null one, shows the raw answer instead.
                if (jsonObject == null || jsonObject.isNull("text")) {
                    data.setContentShow(CMIFlyRobotUtil.filterXieGang(result.answer));
                    return data;
                } else {
                    // This path does not return, so the category checks below still run. Category
                    // 14 relies on the contentShow set here.
                    String text = jsonObject.getString("text");
                    data.setContentShow(CMIFlyRobotUtil.filterXieGang(text));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                data.setContentShow(CMIFlyRobotUtil.filterXieGang(result.answer));
                return data;
            }
        }
        String category = result.category;
        try {
            // Weather needs a non-empty list, and the raw list JSON is passed on unchanged as
            // showJson.
            if ("2".equals(category) && !TextUtils.isEmpty(result.list)) { // 天气服务
                UmengUtil.eventById(R.string.app_robot_weather);
                data.setiFlyType(2);
                data.setShowJson(result.list);
                return data;
            } else if ("4".equals(category) || CMIFlyRobotUtil.filterSymbol(result.input_text).equals("下一个") || CMIFlyRobotUtil.filterSymbol(result.input_text).equals("上一个")) { // 音乐服务
                UmengUtil.eventById(R.string.app_robot_music);
                // The bean from musicServiceEvent is returned as it is, carrying the music
                // sub-type.
                CMRobotChatBean dataRet = CMIFlyMusicUtil.musicServiceEvent(result.input_text, result.object);
                if (dataRet != null) {
                    data.setContentShow("正在为你播放音乐");
                    return dataRet;
                }
            } else if ("6".equals(category) && !TextUtils.isEmpty(result.object)) {
                data.setiFlyType(6);
                data.setShowJson(result.object);
                return data;
            } else if ("9".equals(category) && !TextUtils.isEmpty(result.list)) { // 新闻服务
                // In news, close and stop words produce the same type 4 / sub-type 6 close command
                // as music.
                if (result.input_text.contains("关闭") || result.input_text.contains("停止")) {
                    data.setContentShow("已为您关闭");
                    data.setiFlyType(4);
                    data.setiFlyTypeSub(6);
                    return data;
                } else {
                    try {
                        JSONArray moreArr = new JSONArray(result.list);
                        // A non-empty news array resets the shared music state (position 0, list
                        // cleared, player paused), so later music commands get the "not playing"
                        // reply. The news-play broadcast is sent even when the array is empty.
                        if (moreArr != null && moreArr.length() > 0) {
                            CMApplication.currentPosMusic = 0;
                            CMApplication.mRobotMusicDatas.clear();
                            CMApplication.mMediaBinder.pause();
                            data.setiFlyType(9);
                            data.setiFlyTypeSub(1);
                            data.setContentShow("正在为你播放新闻");
                            data.setShowJson(result.list);
                        }
                        MyApplication.applicationContext.sendBroadcast(new Intent(CMRobotServiceType.ROBOT_SERVICE_NEWS_PLAY));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return data;
                }
            } else if ("14".equals(category) && !TextUtils.isEmpty(data.getContentShow())) { // 开放问答
                UmengUtil.eventById(R.string.app_robot_openQA);
                data.setiFlyType(0);
                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 means unhandled. It is also reached after a caught exception, or when a category's
        // data is empty.
        data.setiFlyType(-1);
        return data;
    }
}
