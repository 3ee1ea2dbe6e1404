package com.seldania.chat.util.robot.util;

import android.text.TextUtils;

public class CMIFlyRobotUtil {

    /**
     * 是否问的能做什么事情
     */
    public static boolean isCanDoSomeThing(String content) {
        // Three groups must all hold: a subject (你/机器人/小蜜), an ability word, and a question
        // phrase. Any text containing 在 is rejected. For example, "你能做什么" gives true, while
        // "你在做什么" gives false.
        if ((content.contains("你") || content.contains("机器人") || content.contains("小蜜"))
                && !content.contains("在") && (content.contains("会") || content.contains("有") || content.contains("能") || content.contains("可以"))
                && (content.contains("什么功能") || content.contains("啥") || content.contains("干嘛") || ((content.contains("干") || content.contains("做")) && content.contains("什么")))) {
            return true;
        }
        return false;
    }

    /**
     * 是否问的机器人自己的介绍
     */
    public static boolean isIntroduceSelf(String content) {
        // Any one of three alternatives is enough: 介绍 with 自己, 你 with a naming question, or 怎么称呼
        // alone. For example, "你叫什么" gives true.
        if ((content.contains("介绍") && content.contains("自己"))
                || (content.contains("你") && (content.contains("是谁") || content.contains("叫什么") || content.contains("的名字")))
                || content.contains("怎么称呼")) {
            return true;
        }
        return false;
    }

    /**
     * 是否问的公司介绍
     */
    public static boolean isIntroduceCompany(String content) {
        // 公司 must appear together with a topic word. For example, "公司是做什么的" passes through the 做
        // plus 什么 clause.
        if (content.contains("公司") && (content.contains("介绍") || content.contains("名称") || content.contains("业务") || content.contains("情况") || content.contains("工作")
                || content.contains("干嘛") || ((content.contains("干") || content.contains("做")) && content.contains("什么")))) {
            return true;
        }
        return false;
    }

    /**
     * 是否包含食物
     */
    public static boolean containFood(String content) {
        // A plain any-of match: a single keyword anywhere in the text is enough.
        if (content.contains("吃的") || content.contains("餐厅") || content.contains("餐馆") || content.contains("饭店") || content.contains("排档") || content.contains("吃饭")
                || content.contains("美食")) {
            return true;
        }
        return false;
    }

    /**
     * 是否包含住的
     */
    public static boolean containHotel(String content) {
        // A plain any-of match, so "租房" counts as lodging just as "酒店" does.
        if (content.contains("住的") || content.contains("住宿") || content.contains("酒店") || content.contains("宾馆") || content.contains("旅馆") || content.contains("租房")) {
            return true;
        }
        return false;
    }

    /**
     * 是否包含平台数据相关
     */
    public static boolean containPlatFormData(String content) {
        // 视频 counts only without 电视, and 娱乐 only without 新闻, so "电视视频" alone gives false. The "VR"
        // match is case-sensitive.
        if (content.contains("活动") || content.contains("分享") || content.contains("好玩的") || content.contains("直播") || content.contains("图文")
                || (content.contains("视频") && !content.contains("电视")) || content.contains("导游") || content.contains("全景") || content.contains("虚拟现实") || content.contains("VR")
                || content.contains("门票") || content.contains("买票") || content.contains("购票") || content.contains("地图") || content.contains("广告") || content.contains("游戏")
                || (content.contains("娱乐") && !content.contains("新闻"))) {
            return true;
        }
        return false;
    }

    /**
     * 过滤符号
     */
    public static String filterSymbol(String content) {
        // Removes spaces, the ASCII and full-width forms of . , ! ? (plus 。), and both slashes.
        // Other marks such as ： stay in place. For example, "你好，世界！" becomes "你好世界".
        if (TextUtils.isEmpty(content)) {
            return "";
        } else {
            content = content.replace(" ", "");
            content = content.replace(".", "");
            content = content.replace("。", "");
            content = content.replace("，", "");
            content = content.replace(",", "");
            content = content.replace("！", "");
            content = content.replace("!", "");
            content = content.replace("？", "");
            content = content.replace("?", "");
            content = content.replace("/", "");
            content = content.replace("\\", "");
            return content;
        }
    }

    /**
     * 过滤斜杠
     */
    public static String filterXieGang(String content) {
        // Removes only forward and back slashes. CMPlatformServiceUtil applies this to every
        // answer text it shows.
        if (TextUtils.isEmpty(content)) {
            return "";
        } else {
            content = content.replace("/", "");
            content = content.replace("\\", "");
            return content;
        }
    }

}
