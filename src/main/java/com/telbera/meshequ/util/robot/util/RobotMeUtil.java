/*
 * Turns chat text into a personal-center action string, then turns that string into the spoken
 * reply. getMeTypeByContent tests keyword groups in order and returns "" when none match.
 * getReplyByServiceType needs a non-null string and uses Tools.isUnLogin to choose between a login
 * prompt and a page-opening message.
 */
package com.telbera.meshequ.util.robot.util;

import com.telbera.meshequ.util.Tools;

public class RobotMeUtil {


    /**
     * 判断应该打开的个人中心的页面
     * @param content
     * @return
     */
    public static String getMeTypeByContent(String content) {

        String serviceType = "";

        // Settings is tested first, so "进入我的收藏设置" yields PERSON_SET rather than PERSON_COLLECT.
        if ((content.contains("打开") || content.contains("进入")) && (content.contains("设置") || content.contains("后台"))) {
            serviceType = "com.telbera.meshequ.ROBOT_SERVICE_PERSON_SET";
        } else if (content.contains("登录") && !content.contains("取消") && !content.contains("退出")) {
            serviceType = "com.telbera.meshequ.ROBOT_SERVICE_PERSON_LOGON";
        } else if (((content.contains("打开") || content.contains("进入")) || content.contains("看")) && (content.contains("我的分享") || content.contains("我发布的") || content.contains("我分享"))) {
            serviceType = "com.telbera.meshequ.ROBOT_SERVICE_PERSON_SHARE";
        } else if (((content.contains("打开") || content.contains("进入")) || content.contains("看")) && (content.contains("我的收藏") || content.contains("我收藏的") || content.contains("我收藏"))) {
            serviceType = "com.telbera.meshequ.ROBOT_SERVICE_PERSON_COLLECT";
        } else if (((content.contains("打开") || content.contains("进入")) || content.contains("看")) && (content.contains("我的关注") || content.contains("我关注的") || content.contains("我关注"))) {
            serviceType = "com.telbera.meshequ.ROBOT_SERVICE_PERSON_CARE";
        } else if (((content.contains("打开") || content.contains("进入")) || content.contains("看")) && (content.contains("我的钱包") || content.contains("钱包"))) {
            serviceType = "com.telbera.meshequ.ROBOT_SERVICE_PERSON_MONEY";
        }
        return serviceType;
    }


    /**
     * 根据服务类型，获取相意当前的回复内容
     * @param serviceType
     * @return
     */
    public static String getReplyByServiceType(String serviceType) {

        String content = "";

        if (serviceType.equals("com.telbera.meshequ.ROBOT_SERVICE_PERSON_LOGON")) {
            content = "正在进入登录界面";
        }

        // When the user is logged out, this line replaces the reply for every type, including the
        // login reply above and an empty type. The login reply survives only when the user is
        // logged in, because no branch below matches it.
        if (Tools.isUnLogin()) {
            content = "你还没有登录，请先登录";
        } else {
            if (serviceType.equals("com.telbera.meshequ.ROBOT_SERVICE_PERSON_SET")) {
                content = "正在为您打开个人设置界面";
            } else if (serviceType.equals("com.telbera.meshequ.ROBOT_SERVICE_PERSON_SHARE")) {
                content = "正在为您打开我的分享界面";
            } else if (serviceType.equals("com.telbera.meshequ.ROBOT_SERVICE_PERSON_COLLECT")) {
                content = "正在为您打开我的收藏界面";
            } else if (serviceType.equals("com.telbera.meshequ.ROBOT_SERVICE_PERSON_CARE")) {
                content = "正在为您打开我的关注界面";
            } else if (serviceType.equals("com.telbera.meshequ.ROBOT_SERVICE_PERSON_MONEY")) {
                content = "正在为您打开我的钱包界面";
            }
        }
        // A type with no match while the user is logged in returns "".
        return content;
    }
}
