/*
 * Handles the voice intent to open a local app. appServiceEvent takes the app name from the first
 * slot of the first semantic entry when the intent is "appX", then asks getAppPackageByName for a
 * launch Intent. It starts that Intent and returns a spoken reply. getAppPackageByName scans every
 * installed package and compares its visible label with the requested name.
 */
package com.telbera.meshequ.util.robot.util;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.util.StringUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP事件操作:打开本地应用程序
 *
 */
public class IFlyAppUtil {

    /**
     * 处理应用程序
     *
     * @param jsonObject
     * @return
     * @throws org.json.JSONException
     */
    public static String appServiceEvent(JSONObject jsonObject
    ) throws JSONException {
        // Stays "" when there is no app name or when the JSON is missing parts; for example, an
        // absent "semantic" array throws a NullPointerException that the catch swallows.
        String strAnswer = "";
        try {
            String appName = "";
            // 获取意图语义
            JSONObject semanticObj = jsonObject.optJSONArray("semantic")
                    .optJSONObject(0);
            // 获取意图intent意图
            String intentStr = semanticObj.optString("intent");
            // 获取语义
            if ("appX".equals(intentStr)) {
                // 获取槽
                JSONArray slotsArr = semanticObj.optJSONArray("slots");
                JSONObject slotsObj = slotsArr.optJSONObject(0);
                appName = slotsObj.optString("normValue");
            }
            // 打开本地应用程序
            if (StringUtil.isEmpty(appName)) {
            } else {
                Intent packageIntent = getAppPackageByName(appName);
                if (packageIntent != null) {
                    strAnswer = "正在为您打开：" + appName;
                    // The activity is started from the application context rather than an
                    // Activity, which requires NEW_TASK.
                    packageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.applicationContext.startActivity(packageIntent);
                } else {
                    strAnswer = "应用 " + appName + " 未安装,无法打开";
                }
            }
        } catch (Exception ex) {
        }
        return strAnswer;
    }


    /**
     * 根据应用名称(可以模糊匹配),获取开启应用意图
     *
     * @param appShowName
     * @return
     */
    public static Intent getAppPackageByName(String appShowName) {
        Intent intent = null;
        if (StringUtil.isEmpty(appShowName)) {
        } else {
            try {
                PackageManager packageManager = MyApplication.applicationContext.getPackageManager();
                List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
                // An exact, case-insensitive label match stops the scan at once. A fuzzy match,
                // where either string contains the other (case-sensitive), is stored but the scan
                // goes on, so a later exact match wins, or else the last fuzzy match found. For
                // example, "微信" fuzzily matches the label "微信读书".
                for (int i = 0; i < packageInfos.size(); i++) {
                    PackageInfo packageInfo = packageInfos.get(i);
                    // 获取应用包名
                    String pkgName = packageInfo.applicationInfo.packageName;
                    // 获取应用名称
                    String appLabel = packageManager.getApplicationLabel(
                            packageInfo.applicationInfo).toString();
                    if (StringUtil.isEmpty(appLabel)) {
                    } else {
                        if (appLabel.equalsIgnoreCase(appShowName)) {
                            intent = packageManager
                                    .getLaunchIntentForPackage(pkgName);
                            break;
                        } else if (appLabel.equalsIgnoreCase(appShowName)
                                || appLabel.contains(appShowName)
                                || appShowName.contains(appLabel)) {
                            intent = packageManager
                                    .getLaunchIntentForPackage(pkgName);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure during the scan, such as a package without applicationInfo, makes
                // the method report "not installed" to the caller instead of throwing.
                intent = null;
            }
        }
        return intent;
    }

}
