/*
 * Classifies chat text into an in-app service (map, route planning, web search, task list) by
 * keyword. It also extracts a route-planning keyword and maps a service type to its reply text.
 * getShareTypeByContent and getResultKeyWord share the same route trigger phrases, and
 * getReplyByServiceType turns the service type into the reply shown.
 */
package com.seldania.chat.util.robot.util;

import com.seldania.chat.bean.CMResultKeyWordBean;
import com.seldania.chat.util.robot.lib.CMRobotServiceType;

/**
 * @ClassName: CMRobotViewUtil
 */
public class CMRobotViewUtil {

    /**
     * 通过聊天内容，判断命中什么分享服务
     */
    public static String getShareTypeByContent(String content) {
        String serviceType = "";
        // Map is tested first, so "现在在哪里" hits map even though it contains the route phrase 在哪里.
        // This text is not filtered for symbols first.
        if (content.contains("地图") || ((content.contains("当前") || content.contains("现在")) && (content.contains("位置") || content.contains("在哪里") || content.contains("在哪个地方")
                || content.contains("在什么地方"))) || content.contains("这是什么地方") || content.contains("这是哪里") || content.contains("现在在哪里")) {
            serviceType = CMRobotServiceType.ROBOT_SERVICE_MAP;
        } else if ((content.contains("我要找") || content.contains("我要去") || content.contains("在哪里") || content.contains("在哪个地方") || content.contains("在什么地方"))) {
            serviceType = CMRobotServiceType.ROBOT_SERVICE_FIND_ROUTE;
        } else if ((content.contains("网页搜索") || content.contains("百度搜索"))) {
            serviceType = CMRobotServiceType.ROBOT_SERVICE_WEBVIEW_SHOW;
        } else if ((content.contains("事务清单"))) {
            serviceType = CMRobotServiceType.ROBOT_SERVICE_EVENT_LIST;
        }
        return serviceType;
    }

    /**
     * 通过聊天内容，解析获取关键字
     */
    public static CMResultKeyWordBean getResultKeyWord(String content) {
        CMResultKeyWordBean mCMResultKeyWordBean = new CMResultKeyWordBean();
        // The keyword is the filtered text with all five trigger phrases removed. For example,
        // "我要去火车站。" gives "火车站" with type 路线规划. Without a trigger phrase the bean is returned as
        // constructed.
        content = CMIFlyRobotUtil.filterSymbol(content);
        if (content.contains("我要找") || content.contains("我要去") || content.contains("在哪里") || content.contains("在哪个地方") || content.contains("在什么地方")) {
            mCMResultKeyWordBean.keyword = content.replace("我要找", "").replace("我要去", "").replace("在哪里", "").replace("在哪个地方", "").replace("在什么地方", "");
            mCMResultKeyWordBean.type = "路线规划";
        }
        return mCMResultKeyWordBean;
    }

    /**
     * serviceType must be non-null. "" or an unknown type gives an empty reply.
     */
    public static String getReplyByServiceType(String serviceType) {
        String content = "";
        if (serviceType.equals(CMRobotServiceType.ROBOT_SERVICE_MAP)) {
            content = "打开地图页面";
        } else if (serviceType.equals(CMRobotServiceType.ROBOT_SERVICE_FIND_ROUTE)) {
            content = "打开路线规划页面";
        } else if (serviceType.equals(CMRobotServiceType.ROBOT_SERVICE_WEBVIEW_SHOW)) {
            content = "打开网页搜索服务";
        } else if (serviceType.equals(CMRobotServiceType.ROBOT_SERVICE_EVENT_LIST)) {
            content = "打开事务清单界面";
        }
        return content;
    }


}
