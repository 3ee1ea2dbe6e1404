/*
 * Turns a JSON reply from the chat robot service into a CMRobotChatBean for display, using one
 * lazily created shared instance. handleText2Action reads the reply's "text" field and picks one
 * of four results: a web-view service request when the text is empty, a web page when a "url" is
 * present, a list when a non-empty "list" parses, and plain text otherwise.
 */
package com.seldania.chat.util.robot.util;

import android.text.TextUtils;

import com.seldania.chat.bean.CMRobotChatBean;
import com.seldania.chat.bean.CMTuringResult;
import com.seldania.chat.util.robot.lib.CMRobotServiceType;
import com.telbera.meshequ.util.MyFunc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class CMTuringServiceUtil {


    private static CMTuringServiceUtil mInstance;

    /**
     * Creates the instance on the first call and returns that same one afterwards; no locking is
     * done.
     */
    public static CMTuringServiceUtil getInstance() {

        if (mInstance == null) {
            mInstance = new CMTuringServiceUtil();
        }
        return mInstance;
    }

    /**
     * 处理文字动作
     */
    public CMRobotChatBean handleText2Action(String content) {
        CMRobotChatBean data = new CMRobotChatBean();
        data.setFromMe(false);
        data.setiFlyType(0);
        data.setiFlyTypeSub(1);
        // This stays empty when parsing fails, which sends the reply down the web-view branch, so
        // jsonObj is only read in the later branches where parsing succeeded.
        String ansContent = "";
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(content);
            ansContent = jsonObj.optString("text");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(ansContent)) {
            data.setShowJson(ansContent);
            data.setContentShow("正在为您启动网页查询");
            data.setServiceType(CMRobotServiceType.ROBOT_SERVICE_WEBVIEW_SHOW);
        } else if (jsonObj.has("url")) {
            /**
             * 网页模式
             */
            String webUrl = jsonObj.optString("url");

            if (webUrl.contains("m.image.so.com")) {
                // Everything after the first "?q=" becomes the keyword. For a URL ending in
                // "?q=cat" the keyword is "cat", and it is appended unchanged to the replacement
                // search URL.
                int pos = webUrl.indexOf("?q=");
                String keyword = webUrl.substring(pos + 3);
                webUrl = "http://image.baidu.com/search/index?tn=baiduimage&ps=1&ct=201326592&lm=-1&cl=2&nc=1&ie=utf-8&word=" + keyword;
            } else if (webUrl.contains("http://m.wangpiao.com/WpTouch/touch/index")) {
                webUrl = "http://m.wangpiao.com/WpTouch"; //网票网
            }
            data.setiFlyType(101);
            data.setWebUrl(webUrl);
            data.setContentShow(ansContent);
        } else {
            if (jsonObj.has("list")) {
                String list = jsonObj.optString("list");
                CMTuringResult[] datas = MyFunc.jsonParce(list, CMTuringResult[].class);
                // The list result is kept only when at least one entry parses. The raw list
                // string, not the parsed array, is stored as the bean's JSON, and an empty or
                // unparseable list falls through to plain text.
                if (datas != null && datas.length > 0) {
                    List<CMTuringResult> mCMTuringResultListTemp = new ArrayList<>();
                    mCMTuringResultListTemp.addAll(Arrays.asList(datas));
                    data.setiFlyType(10);
                    data.setiFlyTypeSub(1);
                    data.setContentShow(ansContent);
                    data.setShowJson(list);
                    return data;
                }
            }
            data.setContentShow(ansContent);
        }

        return data;
    }
}
