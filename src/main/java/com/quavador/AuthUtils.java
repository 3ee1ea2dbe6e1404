/*
 * Static helpers for an authentication client: spotting error markers in JSON responses, mapping
 * six-digit error codes to messages, writing JSON values without checked exceptions, checking
 * connectivity, sorting HTTP method names and joining a url's path and query. A single Context is
 * held in a static field, so setAppContext must run before getAppContext, or
 * RequestConfig.getAppContext, returns anything but null.
 */
package com.quavador;

import http.RequestUrl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthUtils {

    /**
     * Shared by every caller in the process; it stays null until setAppContext stores a context.
     */
    private static Context appContext = null;

    /**
     * Checks whether the JSON text carries an error id, either at the top level
     * or inside its "result" object.
     */
    public static boolean isErrorJson(String json){
        boolean isError = false;
        if(!TextUtils.isEmpty(json)){
            // Lowercasing the whole text makes key matching case-insensitive, so "errId" or
            // "ERROR" both count; values are lowercased too, but no check here reads them.
            String lowerJson = json.toLowerCase(Locale.ENGLISH);
            try {
                if (!TextUtils.isEmpty(lowerJson)) {
                    JSONObject object = new JSONObject(lowerJson);
                    // Top-level keys "errid" or "error" count, while inside "result" the keys are
                    // "errid" or "errorid"; e.g. {"result":{"errorId":1}} gives true.
                    if(!object.has("errid")&& !object.has("error")){
                        JSONObject result = object.optJSONObject("result");
                        if(result != null){
                            isError = result.has("errid") || result.has("errorid");
                        }
                    }else{
                        return true;
                    }

                }
            }catch (Exception e) {
                // Text that is not a JSON object ends up here, and the method returns false.
                e.printStackTrace();
            }
        }
        return isError;
    }

    /**
     * 包装errorId
     *
     * @param error id
     * @return error message
     */
    public static String getErrorMessage(String error) {
        String errorMessage;
        // A null code throws NullPointerException, since a switch on a String dereferences it;
        // codes must match exactly, leading zeros included.
        switch (error) {
            case "070601":
                errorMessage = "network abnormal, can not connect to auth server";
                break;
            case "070602":
                errorMessage = "can not get valid profile";
                break;
            case "070603":
                errorMessage = "invalid api key";
                break;
            case "070604":
                errorMessage = "Invalid product id";
                break;
            case "070605":
                errorMessage = "read provision file failed";
                break;
            case "070606":
                errorMessage = "profile file is disabled";
                break;
            case "070607":
                errorMessage = "profile file is expired";
                break;
            case "070608":
                errorMessage = "profile file is illegal for this device";
                break;
            case "070609":
                errorMessage = "can not save profile";
                break;
            case "070610":
                errorMessage = "profile file is illegal for this productId";
                break;
            case "070611":
                errorMessage = "invalid api key or the runtime SHA256 does not match the SHA256 when configuring apikey information";
                break;
            case "070612":
                errorMessage = "invalid certification";
                break;
            // Any code outside 070601 to 070612 gets this fixed fallback message.
            default:
                errorMessage = "无法预知的错误发生了，请在www.vendor.example上联系我们.";
        }
        return errorMessage;
    }

    public static void putJsonValue(JSONObject object, String key, Object value) {
        try {
            // A JSONException from put, e.g. a NaN double, is printed and swallowed, leaving the
            // object as it was.
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static boolean isNetworkAvailable(Context context) {
        // Returns false for a null context or when there is no active network; otherwise it
        // reports the active network's isAvailable flag.
        boolean available = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                available = activeNetworkInfo.isAvailable();
            }
        }

        return available;
    }

    public static boolean isBodyMethod(String method){
        // Matching is exact and case-sensitive, so "post" is false; a null method throws
        // NullPointerException.
        return method.equals("POST") || method.equals("PUT") || method.equals("PATCH") || method.equals("PROPPATCH") || method.equals("REPORT");
    }

    public static boolean isRequestMethod(String method){
        // Accepts every body method plus OPTIONS, DELETE, PROPFIND, MKCOL and LOCK; GET and HEAD
        // give false.
        return isBodyMethod(method) || method.equals("OPTIONS") || method.equals("DELETE") || method.equals("PROPFIND") || method.equals("MKCOL") || method.equals("LOCK");
    }

    /**
     * Returns the url's path, followed by "?" and its query when it has one.
     */
    public static String buildUrl(RequestUrl requestUrl){
        String path = requestUrl.getPath();
        String query = requestUrl.getQuery();
        // An empty query still adds "?", so path "/a" with query "" gives "/a?"; only a null query
        // leaves the "?" out.
        return query != null?path + "?" + query:path;
    }


    /**
     * Always returns 0; the new context replaces any earlier one for all callers.
     */
    public static int setAppContext(Context context){
        appContext = context;
        return 0;
    }
    public static Context getAppContext(){
        return appContext;
    }

}
