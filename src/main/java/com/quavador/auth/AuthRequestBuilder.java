/*
 * Builds the signed register and login URLs and the device-info JSON body. setup must run first,
 * since it stores the context, key, product id and appInfo (package name plus signature
 * fingerprint) that these use. Each URL is built once per instance and cached, so its timestamp,
 * nonce and signature stay fixed on later calls. Register URLs are signed with appInfo as the HMAC
 * key, and login URLs with the profile's deviceSecret, read through Auth.
 */
package com.quavador.auth;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Date;
import java.util.UUID;

/**
 * 构建注册、登录的请求URL和设备信息
 */
public final class AuthRequestBuilder {
    private String productId;
    /**
     * Shared by both builders, so these hold the values from whichever URL was built last.
     */
    private String timestamp;
    private String nonce;
    private String signature;

    private String apiKey;
    private String appInfo;
    private String registerPath;
    private StringBuilder registerUrlBuilder;

    private String loginPath;
    private StringBuilder loginUrlBuilder;
    private Context context;
    private String serverUrl;

    public AuthRequestBuilder() {
        // setServerUrl replaces this default, and has effect only if called before a URL is built
        // and cached.
        serverUrl = "https://auth.voice-service.example";
        registerPath = "/auth/device/register";
        loginPath = "/auth/device/login";
    }

    public void setup(Context context, String apiKey, String productId) {
        this.context = context;
        // For example "com.app:AB:CD:…". An empty fingerprint leaves just "com.app:".
        appInfo = this.context.getPackageName() + ":" + AuthCallback.getAppSignature(this.context);
        this.apiKey = apiKey;
        this.productId = productId;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public String buildRegisterUrl() {
        // isEmpty accepts the StringBuilder as a CharSequence and is true while it is null, so
        // only the first call builds the URL.
        if (!TextUtils.isEmpty(registerUrlBuilder)) {
            return registerUrlBuilder.toString();
        }
        timestamp = "" + new Date().getTime();
        nonce = "" + UUID.randomUUID();
        // The signed message is apiKey + nonce + productId + timestamp, with the timestamp in
        // epoch milliseconds and the nonce a random UUID.
        signature = AuthCallback.hmacSha1Hex(apiKey + nonce + productId + timestamp, appInfo);
        registerUrlBuilder = new StringBuilder();
        registerUrlBuilder.append(serverUrl).append(registerPath).append("?apikey=").append(apiKey).append("&productId=")
                .append(productId).append("&timestamp=").append(timestamp).append("&nonce=").append(nonce).append("&sig=").append(signature);
        return registerUrlBuilder.toString();
    }

    public String buildLoginUrl() {
        if (!TextUtils.isEmpty(loginUrlBuilder)) {
            return loginUrlBuilder.toString();
        }
        timestamp = "" + new Date().getTime();
        nonce = "" + UUID.randomUUID();
        // Reads deviceName and deviceSecret, which parseProfileStatus fills, so a profile must
        // already have been checked.
        signature = AuthCallback.hmacSha1Hex(Auth.getDeviceName()
                + nonce + productId + timestamp, Auth.getDeviceSecret());
        loginUrlBuilder = new StringBuilder();
        loginUrlBuilder.append(serverUrl).append(loginPath).append("?productId=").append(productId).append("&deviceName=")
                .append(Auth.getDeviceName()).append("&timestamp=").append(timestamp).append("&nonce=")
                .append(nonce).append("&sig=").append(signature);
        return loginUrlBuilder.toString();
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String buildDeviceInfoJson() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.applicationLabel = AuthCallback.getAppName(context);
        deviceInfo.applicationVersion = AuthCallback.getVersionName(context);
        deviceInfo.buildDevice = Build.DEVICE;
        deviceInfo.buildManufacturer = Build.MANUFACTURER;
        deviceInfo.buildModel = Build.MODEL;
        deviceInfo.buildSdkInt = String.valueOf(Build.VERSION.SDK_INT);
        // Stored as "width*height", for example "1080*1920".
        int[] arrayOfInt = {context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels};
        deviceInfo.displayMatrix = arrayOfInt[0] + "*" + arrayOfInt[1];
        deviceInfo.packageName = context.getPackageName();
        deviceInfo.deviceId = AuthCallback.getDeviceId(context);
        deviceInfo.platform = "android";
        deviceInfo.buildVariant = AuthCallback.getBuildType(context);
        deviceInfo.imei = AuthCallback.getDeviceImei(context);
        deviceInfo.mac = AuthCallback.getMacAddress();
        deviceInfo.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceInfo.toString();
    }
}
