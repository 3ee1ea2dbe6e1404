// Stand-in for the Pgyer update SDK's UpdateManagerListener: the app subclasses it to hear whether
// an update exists, and turns the update text into an AppBean with getAppBeanFromString.
package com.pgyersdk.update;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONObject;

public abstract class UpdateManagerListener {
    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    /**
     * Reads {"versionName":..,"versionCode":..,"downloadURL":..,"releaseNote":..}, also when it is
     * wrapped as {"data":{..}}. Missing or unreadable fields come back as "".
     */
    public static AppBean getAppBeanFromString(String result) {
        JSONObject json;
        try {
            json = new JSONObject(result);
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                json = data;
            }
        } catch (Exception e) {
            json = new JSONObject();
        }
        return new AppBean(json.optString("versionName", ""), json.optString("versionCode", ""),
                json.optString("downloadURL", ""), json.optString("releaseNote", ""));
    }
}
