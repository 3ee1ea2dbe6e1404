/*
 * Dispatches the text-only services openQA, datetime, baike, calc and faq to the server's answer
 * text. websearch and restaurant queries open the system web-search activity. Any other service
 * name returns "".
 */
package com.telbera.meshequ.util.robot.util;

import android.content.Intent;

import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答,计算,百科,日期时间,网络搜索,餐馆
 *
 */
public class IFlyCommonUtil {

    public static String commonServiceEvent(String serviceStr, JSONObject jsonObject) throws JSONException {
        String strAnswer = "";
        // 文本回答
        if ("openQA".equals(serviceStr)) {
            // The text services throw JSONException to the caller when "answer" is absent.
            strAnswer = jsonObject.getJSONObject("answer").optString("text");
        } else if ("datetime".equals(serviceStr)) {
            strAnswer = jsonObject.getJSONObject("answer").optString("text");
        } else if ("baike".equals(serviceStr)) {
            strAnswer = jsonObject.getJSONObject("answer").optString("text");
        } else if ("calc".equals(serviceStr)) {
            strAnswer = jsonObject.getJSONObject("answer").optString("text");
        } else if ("faq".equals(serviceStr)) {
            strAnswer = jsonObject.getJSONObject("answer").optString("text");
        }
        // 网络搜索
        else if ("websearch".equals(serviceStr)) {
            // This expects "semantic" to be an object that holds a "slots" object; any other shape
            // throws JSONException to the caller before any activity starts.
            JSONObject slots = jsonObject.getJSONObject("semantic").getJSONObject(
                    "slots");
            String keyword = slots.optString("keywords");
            // 使用系统搜索
            Intent intent = new Intent("android.intent.action.WEB_SEARCH");
            intent.putExtra("query", "" + keyword);
            // NEW_TASK is needed because the activity is started from the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.applicationContext.startActivity(intent);
            strAnswer = "正在为您搜索" + keyword;
        }
        // 餐馆
        else if ("restaurant".equals(serviceStr)) {
            // optString yields "" when "operation" is missing, so the equals check below cannot
            // throw.
            String operation = jsonObject.optString("operation");
            String category = "";
            String keyword = "";
            // Each lookup is guarded on its own, so a missing semantic or slots object only leaves
            // that value empty.
            try {
                category = jsonObject.getJSONObject("semantic")
                        .getJSONObject("slots").optString("category");
            } catch (Exception ex) {
            }
            try {
                keyword = jsonObject.getJSONObject("semantic")
                        .getJSONObject("slots").optString("keyword");
            } catch (Exception ex) {
            }

            if (operation.equals("QUERY")) {
                String searchStr = "";
                if (!StringUtil.isEmpty(category)) {
                    // For example, category "火锅" and keyword "附近" give the query "火锅 附近".
                    // Restaurant requests whose operation is not QUERY return "".
                    searchStr = category + " " + keyword;
                } else {
                    searchStr = keyword;
                }
                // 使用系统搜索
                Intent intent = new Intent("android.intent.action.WEB_SEARCH");
                intent.putExtra("query", "" + searchStr);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.applicationContext.startActivity(intent);
                strAnswer = "正在为您搜索" + searchStr;
            }
        }

        return strAnswer;
    }

}
