/*
 * Turns a map intent into a three-element array: the reply text, a JSON string holding "poi" and
 * "city", and the operation name. ROUTE fills the JSON from the destination slot, and POSITION
 * fills it from the location slot. Any other operation keeps the default reply and an empty object
 * "{}".
 */
package com.telbera.meshequ.util.robot.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图服务
 *
 */
public class IFlyMapUtil {
    /**
     * 地图导航服务
     *
     * @param jsonObject
     * @return
     * @throws org.json.JSONException
     */
    public static String[] mapServiceEvent(JSONObject jsonObject) throws JSONException {
        // 获取意图操作类型
        String strAnswer = "正在为您规划导航路线";
        // Stays "" when the field is missing, which leads to the default branch.
        String operationStr = jsonObject.optString("operation");
        JSONObject jsonObj = new JSONObject();
        if ("ROUTE".equals(operationStr)) {
            // 获取起始点
            JSONObject startLoc = jsonObject.getJSONObject("semantic")
                    .getJSONObject("slots").optJSONObject("startLoc");
            String start_lat = startLoc != null ? startLoc.optString("poi") : "";
            String start_lng = startLoc != null ? startLoc.optString("city") : "";
            // 获取目的地信息
            String dentnitude_lat = jsonObject.getJSONObject("semantic")
                    .getJSONObject("slots").getJSONObject("endLoc")
                    .optString("poi");
            // The destination is required: without "endLoc", getJSONObject throws JSONException to
            // the caller.
            String dentnitude_lng = jsonObject.getJSONObject("semantic")
                    .getJSONObject("slots").getJSONObject("endLoc")
                    .optString("city");
            jsonObj.put("poi", dentnitude_lat);
            jsonObj.put("city", dentnitude_lng);
            // The reply names only the poi, e.g. poi "天安门" gives "正在为您规划去天安门导航路线".
            strAnswer = "正在为您规划去" + dentnitude_lat + "导航路线";
        } else if ("POSITION".equals(operationStr)) {
            // 获取位置信息
            String loacl_lat = jsonObject.getJSONObject("semantic")
                    .getJSONObject("slots").getJSONObject("location")
                    .optString("poi");
            String loacl_lng = jsonObject.getJSONObject("semantic")
                    .getJSONObject("slots").getJSONObject("location")
                    .optString("city");
            jsonObj.put("poi", loacl_lat);
            jsonObj.put("city", loacl_lng);
            // The poi value "CURRENT_POI" marks a request for the user's own position. Otherwise
            // poi "天安门" and city "北京" give "正在为您定位到 北京 天安门".
            if (loacl_lat.equals("CURRENT_POI")) {
                strAnswer = "正在查询您当前的位置";
            } else {
                strAnswer = "正在为您定位到 " + loacl_lng + " " + loacl_lat;
            }
        }
        return new String[]{strAnswer, jsonObj.toString(), operationStr};
    }


}
