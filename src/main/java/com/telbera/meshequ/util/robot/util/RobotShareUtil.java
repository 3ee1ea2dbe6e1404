/*
 * Maps a spoken command to a content-creation service type by keyword matching, and maps that type
 * to the reply the robot speaks. Callers pass the type from getShareTypeByContent into
 * getReplyByServiceType, and an unmatched command yields an empty type and so an empty reply.
 */
package com.telbera.meshequ.util.robot.util;

import com.telbera.meshequ.MyApplication;

public class RobotShareUtil {
    /**
     * Branches are tested in order and the first match wins, so a command containing 写, 图文 and 视频
     * becomes an article. Because && binds tighter than ||, each trailing share phrase matches on
     * its own. A null content throws on contains.
     */
    public static String getShareTypeByContent(String content) {
        String serviceType = "";
        // While the static isPublishUI flag is set, publish, submit or finish words take priority
        // over every creation keyword.
        if (MyApplication.isPublishUI&&(content.contains("发布")||content.contains("提交")||content.contains("完成"))) {
            serviceType = "com.telbera.meshequ.ROBOT_SERVICE_PUBLISH";
        } else if ((content.contains("发")||content.contains("写")||content.contains("建"))&&(content.contains("图文")||content.contains("图片")) || content.contains("分享图文") || content.contains("分享图片") || content.contains("写文章")) {
            serviceType = "com.telbera.meshequ.ROBOT_SERVICE_NEW_ARTICLE";
        } else if ((content.contains("发")||content.contains("写")||content.contains("传")||content.contains("新建"))&&content.contains("视频") || content.contains("分享视频")) {
            serviceType = "com.telbera.meshequ.ROBOT_SERVICE_NEW_VIDEO";
        } else if ((content.contains("要")||content.contains("开")||content.contains("建"))&&content.contains("直播") && !content.contains("看直播")|| content.contains("分享直播")) {
            serviceType = "com.telbera.meshequ.ROBOT_SERVICE_NEW_LIVE";
        } else if ((content.contains("发布")||content.contains("建"))&&content.contains("活动") || content.contains("组织活动")) {
            serviceType = "com.telbera.meshequ.ROBOT_SERVICE_NEW_ACTIVITY";
        } else if ((content.contains("写")||content.contains("发")||content.contains("建"))&&content.contains("VR") || content.contains("分享VR")) {
            serviceType = "com.telbera.meshequ.ROBOT_SERVICE_NEW_VR";
        } else if (((content.contains("发布")||content.contains("建"))&&content.contains("群组") ||content.contains("分享群组"))) {
            serviceType = "com.telbera.meshequ.ROBOT_SERVICE_NEW_GROUP";
        }
        return serviceType;
    }

    /**
     * Unknown or empty types return an empty string, and a null type throws on equals.
     */
    public static String getReplyByServiceType(String serviceType) {
        String content = "";
        if(serviceType.equals("com.telbera.meshequ.ROBOT_SERVICE_PUBLISH")){
            content = "正在发布，请稍后";
        }else if (serviceType.equals("com.telbera.meshequ.ROBOT_SERVICE_NEW_ARTICLE")) {
            content = "正在为您打开图文发布页面";
        } else if (serviceType.equals("com.telbera.meshequ.ROBOT_SERVICE_NEW_VIDEO")) {
            content = "正在为您打开视频发布页面";
        } else if (serviceType.equals("com.telbera.meshequ.ROBOT_SERVICE_NEW_LIVE")) {
            content = "正在为您打开直播发布页面";
        } else if (serviceType.equals("com.telbera.meshequ.ROBOT_SERVICE_NEW_ACTIVITY")) {
            content = "正在为您打开新建活动页面";
        } else if (serviceType.equals("com.telbera.meshequ.ROBOT_SERVICE_NEW_VR")) {
            content = "正在为您打开发布VR页面";
        } else if (serviceType.equals("com.telbera.meshequ.ROBOT_SERVICE_NEW_GROUP")) {
            content = "正在为您打开新建群组页面";
        }
        return content;
    }


}
