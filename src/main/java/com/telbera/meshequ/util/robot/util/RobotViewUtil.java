/*
 * Maps a spoken command to a content-list service type by keyword matching, and maps that type to
 * a spoken reply, mirroring the creation mapping but for browsing pages. No match gives empty
 * strings.
 */
package com.telbera.meshequ.util.robot.util;

public class RobotViewUtil {
    /**
     * Checks run in order and the first match wins: 看视频直播 contains both 看 and 视频, so it becomes
     * the video list rather than live. A null content throws on contains.
     */
    public static String getShareTypeByContent(String content) {
        String serviceType = "";
        if (content.contains("看")&&content.contains("图文")) {
            serviceType = "com.telbera.meshequ.ROBOT_SERVICE_LIST_ARTICLE";
        } else if (content.contains("看")&&content.contains("视频")) {
            serviceType = "com.telbera.meshequ.ROBOT_SERVICE_LIST_VIDEO";
        } else if ((content.contains("看")||content.contains("有")||content.contains("玩"))&&content.contains("直播")) {
            serviceType = "com.telbera.meshequ.ROBOT_SERVICE_LIST_LIVE";
        } else if (content.contains("附近")&&content.contains("活动")) {
            serviceType = "com.telbera.meshequ.ROBOT_SERVICE_LIST_ACTIVITY";
        } else if (content.contains("看")&&content.contains("VR")) {
            serviceType = "com.telbera.meshequ.ROBOT_SERVICE_LIST_VR";
        } else if ((content.contains("附近")&&content.contains("群组") )) {
            serviceType = "com.telbera.meshequ.ROBOT_SERVICE_LIST_GROUP";
        }else if (((content.contains("附近")||content.contains("看")||content.contains("想")||content.contains("要")||content.contains("找"))&&(content.contains("达人")||content.contains("约会")||content.contains("导游")))) {
            serviceType = "com.telbera.meshequ.ROBOT_SERVICE_LIST_TALENT";
        }  else if (content.equals("约会")) {
            serviceType = "com.telbera.meshequ.ROBOT_SERVICE_LIST_TALENT";
        }
        return serviceType;
    }

    /**
     * Unknown or empty types return an empty string, and the talent type gets a reply about the
     * platform's talents rather than a page-opening notice.
     */
    public static String getReplyByServiceType(String serviceType) {
        String content = "";
        if (serviceType.equals("com.telbera.meshequ.ROBOT_SERVICE_LIST_ARTICLE")) {
            content = "正在为您打开图文列表页面";
        } else if (serviceType.equals("com.telbera.meshequ.ROBOT_SERVICE_LIST_VIDEO")) {
            content = "正在为您打开视频列表页面";
        } else if (serviceType.equals("com.telbera.meshequ.ROBOT_SERVICE_LIST_LIVE")) {
            content = "正在为您打开直播列表页面";
        } else if (serviceType.equals("com.telbera.meshequ.ROBOT_SERVICE_LIST_ACTIVITY")) {
            content = "正在为您打开新建列表页面";
        } else if (serviceType.equals("com.telbera.meshequ.ROBOT_SERVICE_LIST_VR")) {
            content = "正在为您打开VR列表页面";
        } else if (serviceType.equals("com.telbera.meshequ.ROBOT_SERVICE_LIST_GROUP")) {
            content = "正在为您打开群组列表页面";
        } else if (serviceType.equals("com.telbera.meshequ.ROBOT_SERVICE_LIST_TALENT")) {
            content = "我们平台上有很多达人，一起了解一下吧";
        }
        return content;
    }


}
