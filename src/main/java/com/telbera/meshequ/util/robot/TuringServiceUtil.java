/*
 * Turns a JSON text reply into a RobotChatBean for display, through a single shared instance. When
 * the reply is empty, unparsable or has no text, a fallback from getRandomReply is shown instead.
 * A url field makes a link reply. A list field refills the application-wide
 * MyApplication.mRobotMoreDatas with RobotMoreBean items, which other code can then read.
 */
package com.telbera.meshequ.util.robot;

import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.bean.RobotChatBean;
import com.telbera.meshequ.bean.RobotMoreBean;
import com.telbera.meshequ.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class TuringServiceUtil extends BaseServiceLib {

    private static TuringServiceUtil mInstance;

    /**
     * The instance is created on the first call, and later calls return that same instance.
     */
    public static TuringServiceUtil getInstance(){
        if(mInstance == null){
            mInstance = new TuringServiceUtil();
        }
        return mInstance;
    }

    /**
     * 语义理解
     */
    public RobotChatBean handleText2Action(String content){
        RobotChatBean data = new RobotChatBean();
        data.setFromMe(false);
        data.setiFlyType(0);
        String ansContent = getRandomReply();
        if(StringUtil.isEmpty(content)){
            // An empty input gets a second getRandomReply call rather than reusing ansContent.
            data.setContentShow(getRandomReply());
        }else{
            JSONObject jsonObj=null;
            try{
                jsonObj = new JSONObject(content);
                ansContent = jsonObj.optString("text");

            }catch (Exception e){
                e.printStackTrace();
            }
            if(jsonObj == null || StringUtil.isEmpty(ansContent)){
                data.setContentShow(getRandomReply());
            }else {
                if (jsonObj.has("url")) {
                    String webUrl = jsonObj.optString("url");
                    if (webUrl.contains("m.image.so.com")) {
                        int pos = webUrl.indexOf("?q=");
                        String keyword = webUrl.substring(pos+3);
                        webUrl = "http://image.baidu.com/search/index?tn=baiduimage&ps=1&ct=201326592&lm=-1&cl=2&nc=1&ie=utf-8&word="+keyword;
                    }
                    data.setiFlyType(6);
                    data.setWebUrl(webUrl);
                    data.setContentShow(ansContent);
                } else if (jsonObj.has("list")) {
                    JSONArray valArr = jsonObj.optJSONArray("list");
                    if (valArr != null && valArr.length() > 0) {
                        // The shared list is cleared only when the array has entries, so an empty
                        // list leaves earlier items in place. Null entries are skipped.
                        MyApplication.mRobotMoreDatas.clear();
                        for (int i = 0; i < valArr.length(); i++) {
                            JSONObject valObj = valArr.optJSONObject(i);
                            if (valObj != null) {
                                RobotMoreBean moreData = new RobotMoreBean();
                                moreData.setTitle(valObj.optString("name"));
                                moreData.setWebUrl(valObj.optString("detailurl"));
                                moreData.setBannerUrl(valObj.optString("icon"));
                                moreData.setType(2);
                                MyApplication.mRobotMoreDatas.add(moreData);
                            }
                        }
                    }
                    data.setiFlyType(0);
                    data.setContentShow(ansContent);
                } else {
                    data.setContentShow(ansContent);
                }
            }
        }
        return data;
    }
}
