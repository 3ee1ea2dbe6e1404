/*
 * Runs device authorization during init: it checks the inputs, checks the API key against the app
 * identity in native code, and then either logs in with a stored encrypted profile or registers to
 * get a new one. The profile is read through checkProfile, then readProfile (native decryption),
 * then parseProfileStatus. That last step also fills the static deviceName and deviceSecret that
 * the login signature needs, so checkProfile must run before buildLoginUrl. A register response is
 * written by saveProfile, checked again and followed by a login. Login results go to AuthCallback,
 * and every outcome reaches the caller only through the listener.
 */
package com.quavador.auth;

import a.A;
import a.e;
import a.f;
import a.u;
import a.v;
import a.y;
import a.z;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.AuthUtils;
import com.quavador.DUILiteSDK;
import com.quavador.common.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权管理类
 */
public class Auth {
    //授权获取profile过程中加密的CA库相关接口。
    private static native boolean CheckApikey(String apikey, String appInfo);
    /**
     * readProfile calls this with a 2048-byte output buffer, treats a return of 0 as a decrypted
     * profile and any other value as unreadable.
     */
    private static native int DecryptProfile(String encodeJson, byte[] decodeJson);

    /**
     * Static, so each init overwrites it. parseProfileStatus compares the profile's productId
     * against this value, and it is stored even when empty.
     */
    private static String productId;
    /**
     * deviceName and deviceSecret are filled by parseProfileStatus as soon as both keys exist,
     * before the device, product, allow and expiry checks, so they can hold values from a profile
     * that is later rejected.
     */
    private static String deviceName;
    private static String deviceSecret;
    private String profilePath;
    private String registerUrl;
    private String loginUrl;
    private String deviceInfoJson;
    /**
     * init applies this to the builder only when it is non-empty, and before setup, so every URL
     * built afterwards uses it.
     */
    private static String serverUrlOverride = "";

    private static String appInfo;

    private static u jsonMediaType = u.a("application/json; charset=utf-8");
    private Context context;
    private AuthRequestBuilder requestBuilder;
    /**
     * Package-private so AuthCallback can report through the same listener.
     */
    DUILiteSDK.InitListener listener;

    /**
     * @param context   上下文
     * @param apiKey    apikey
     * @param productId 产品id
     * @param listener  授权监听
     */
    public final void init(Context context,
                           String apiKey,
                           String productId,
                           DUILiteSDK.InitListener listener) {
        this.listener = listener;
        this.context = context;
        // A missing context or listener throws, while every later problem is reported through
        // listener.error and init returns.
        if (null == this.context) {
            Log.e("DUILiteSDK", "context is null, please check");
            throw new RuntimeException("DUILiteSDK init Context == null");
        } else if (null == this.listener) {
            Log.e("DUILiteSDK", "AuthListener is null, please check");
            throw new RuntimeException("DUILiteSDK init AuthListener == null");
        }
        Auth.productId = productId;
        requestBuilder = new AuthRequestBuilder();
        if (!TextUtils.isEmpty(serverUrlOverride)) {
            requestBuilder.setServerUrl(serverUrlOverride);
        }
        requestBuilder.setup(context, apiKey, productId);
        // Built once per init and reused as the body of every registration request from this
        // instance.
        deviceInfoJson = requestBuilder.buildDeviceInfoJson();
        // saveProfile writes to this path, so it must not be called before init has set it.
        profilePath = this.context.getFilesDir() + File.separator + ".profile";

        // 检查productId是否为空
        if (TextUtils.isEmpty(productId)) {
            if (null != this.listener) {
                this.listener.error("070604", "ErrorInfo:" + AuthUtils.getErrorMessage("070604"));
            }
            return;
        }
        // 检查apiKey是否为空
        if (TextUtils.isEmpty(apiKey)) {
            if (null != this.listener) {
                this.listener.error("070603", "ErrorInfo:" + AuthUtils.getErrorMessage("070603"));
            }
            return;
        }
        // 检查密钥是否可用
        appInfo = requestBuilder.getAppInfo();
        // appInfo is "packageName:signatureFingerprint" from setup, so the key is checked against
        // this app's identity as well as the key itself.
        if (CheckApikey(apiKey, appInfo)) {
            Log.d("DUILite-Auth", "apikey productid is ok");
        } else {
            Log.d("DUILite-Auth", "apikey productid is not ok");
            if (null != this.listener) {
                this.listener.error("070603", "ErrorInfo:" + AuthUtils.getErrorMessage("070603"));
            }
            return;
        }
        // checkProfile returns 0 to log in and -1 to register. Any other value (1 to 6) deletes
        // the stale profile and registers again; for example, an expired profile gives 3, so the
        // file is removed and a fresh registration follows.
        int ret = checkProfile();
        if (ret == 0) {
            loginUrl = requestBuilder.buildLoginUrl();
            Log.d("DUILite-Auth", "LOGIN URL: " + loginUrl);
            requestLogin();
        } else if (ret == -1) {
            registerUrl = requestBuilder.buildRegisterUrl();
            Log.d("DUILite-Auth", "first register url: " + registerUrl);
            requestRegister();
        } else {
            // Resolves the same ".profile" file name under the files directory, through
            // AuthUtils.getAppContext instead of this.context.
            String profilePath = AuthUtils.getAppContext().getFilesDir() + File.separator + ".profile";
            File fp = new File(profilePath);
            if (fp.exists()) {
                fp.delete();
            }
            Log.d("DUILite-Auth", "error=" + ret + ",delete profile and register");
            registerUrl = requestBuilder.buildRegisterUrl();
            requestRegister();
        }
    }

    public static String getProductId() {
        return productId;
    }

    /**
     * Sends to loginUrl with an empty body. AuthCallback handles the result and reports success to
     * the listener in every case.
     */
    private void requestLogin() {
        v client = new v();
        y request = new y.a_2()
                .a(loginUrl)
                .b("Content-Type", "application/json")
                .a(z.a(jsonMediaType, ""))
                .a();
        e call = client.a(request);
        call.a(new AuthCallback(this));
    }

    /**
     * 读本地的profile
     */
    private static String readProfile() {
        // Returns null when the file cannot be created, when reading fails or when decryption
        // returns nonzero. A missing file is first created empty, so a first run reaches
        // DecryptProfile with an empty string.
        String profileText = null;
        String profilePath = AuthUtils.getAppContext().getFilesDir()
                + File.separator + ".profile";
        File profileFile = new File(profilePath);
        if (!profileFile.exists()) {
            try {
                boolean ret = profileFile.createNewFile();
                if (!ret) {
                    return profileText;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return profileText;
            }
        }
        StringBuilder building = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(profileFile));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separator, so line breaks in the stored text are
                // dropped before decryption.
                building.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return profileText;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        // 解密profile
        byte[] dataJson = new byte[2048];
        // The text is built from the whole 2048-byte buffer, so unused trailing zero bytes remain.
        // checkProfile's trim removes them, because trim drops characters at or below U+0020,
        // which includes NUL.
        int ret = DecryptProfile(building.toString(), dataJson);
        Log.d("DUILite-Auth", "DecryptProfile: " + ret);
        if (ret == 0) {
            profileText = new String(dataJson);
        }

        return profileText;
    }

    /** 授权状态: 0 once Auth's own flow reports success (AuthCallback); -1 until then. */
    static int authStatus = -1;

    /**
     * Stays -1 until AuthCallback sets it to 0, which happens on both of its paths.
     */
    public static int getAuthStatus() {
        return authStatus;
    }

    /**
     * ret starts at 5, so a parse result with no case of its own (only 5) passes through
     * unchanged. -1 means no decrypted text was available.
     */
    public static int checkProfile() {
        int ret = 5;

        String profileText = readProfile();
        if (null == profileText) {
            Log.d("DUILite-Auth", "isProfileValid: null");
            ret = -1;
        } else {
            Log.d("DUILite-Auth", "isProfileValid: not null");
            // 检查文件格式
            int errorCode = parseProfileStatus(profileText.trim());
            switch (errorCode) {
                case 0:
                    ret = 0;
                    break;
                case 1:
                    ret = 1;
                    break;
                case 2:
                    ret = 2;
                    break;
                case 3:
                    ret = 3;
                    break;
                case 4:
                    ret = 4;
                    break;
                case 6:
                    ret = 6;
                    break;
            }
        }
        return ret;
    }

    /**
     * @param profileContent profile 内容
     * @return int error code
     * 0: 成功
     * 1: deviceid不匹配
     * 2: allow false
     * 3: 过期
     * 4: 没有deviceName和deviceSecret
     * 5: 解析失败
     * 6: productId 不匹配
     */
    private static int parseProfileStatus(String profileContent) {
        // Checks run in a fixed order and the first failure decides the code. A missing or wrongly
        // typed deviceInfo, or any other JSON error, ends in 5.
        int errorCode = 0;
        try {
            JSONObject jsonObject = new JSONObject(profileContent);
            if (jsonObject.isNull("deviceName")
                    || jsonObject.isNull("deviceSecret")) {
                errorCode = 4;
                return errorCode;
            }
            deviceName = jsonObject.getString("deviceName");
            deviceSecret = jsonObject.getString("deviceSecret");
            JSONObject deviceInfoObject = jsonObject.getJSONObject("deviceInfo");
            if (deviceInfoObject.isNull("deviceId")
                    || !deviceInfoObject.get("deviceId").equals(
                    AuthCallback.getDeviceId(AuthUtils.getAppContext()))) {
                errorCode = 1;
                return errorCode;
            }
            if (jsonObject.isNull("productId")
                    || !jsonObject.getString("productId").equals(Auth.productId)) {
                errorCode = 6;
                return errorCode;
            }
            // A missing allow is treated as allowed, and a missing expire below as never expiring.
            if (!jsonObject.isNull("allow")) {
                boolean allow = jsonObject.getBoolean("allow");
                if (!allow) {
                    errorCode = 2;
                    return errorCode;
                }
            }
            if (!jsonObject.isNull("expire")) {
                String expire = jsonObject.getString("expire");
                // A date-only value parses to the start of that day in the default time zone, so
                // an expire equal to today's date is already earlier than now and gives 3. A value
                // that fails to parse is ignored and does not count as expired.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                try {
                    Date expireDate = format.parse(expire);
                    Date today = new Date();
                    if (expireDate.getTime() < today.getTime()) {
                        errorCode = 3;
                        return errorCode;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            errorCode = 5;
            e.printStackTrace();
        }
        return errorCode;
    }

    public static String getDeviceName() {
        return deviceName;
    }

    public static String getDeviceSecret() {
        return deviceSecret;
    }

    /**
     * 授权注册，成功后存储profile
     */
    private void requestRegister() {
        v client = new v();
        y request = new y.a_2()
                .a(registerUrl)
                .b("Content-Type", "application/json")
                .a(z.a(jsonMediaType, deviceInfoJson))
                .a();
        e call = client.a(request);
        call.a(new f() {
            @Override
            public final void a(IOException e) {
                String message = e.getMessage();
                Log.d("DUILite-Auth", "onFailure: " + message);
                if (null != listener) {
                    // A failure message containing "certi" in any case selects 070612; every other
                    // failure gives 070601.
                    if (message.toLowerCase().contains("certi".toLowerCase())) {
                        listener.error("070612", AuthUtils.getErrorMessage("070612"));
                    } else {
                        listener.error("070601", AuthUtils.getErrorMessage("070601"));
                    }
                }
            }

            @Override
            public final void a(e call, A response) throws IOException {
                int code = response.b();
                Log.d("DUILite-Auth", "http response code: " + code);
                // A 200 with a body is saved and checked; a 200 with an empty body gives 070602, a
                // 500 gives 070611, and any other code gives 070601.
                if (code == 200) {
                    String responseString = response.f().d();
                    if (!TextUtils.isEmpty(responseString)) {
                        Log.d("DUILite-Auth", "response->" + responseString);
                        // When saving fails, saveProfile has already reported 070609, so nothing
                        // more is reported here.
                        if (saveProfile(responseString)) {
                            // Rereads and decrypts the file just written, which also refreshes
                            // deviceName and deviceSecret before buildLoginUrl signs with them.
                            int error = checkProfile();
                            switch (error) {
                                case -1:
                                    if (null != listener) {
                                        // 读取或解密profile失败
                                        listener.error("070605", AuthUtils.getErrorMessage("070605"));
                                    }
                                    break;
                                case 0:
                                    // profile有效，登录
                                    loginUrl = requestBuilder.buildLoginUrl();
                                    requestLogin();
                                    break;
                                case 1:
                                    // deviceId与本地不一致
                                    if (null != listener) {
                                        listener.error("070608", AuthUtils.getErrorMessage("070608"));
                                    }
                                    break;
                                case 2:
                                    // allow为false，停用/禁用
                                    if (null != listener) {
                                        listener.error("070606", AuthUtils.getErrorMessage("070606"));
                                    }
                                    break;
                                case 3:
                                    // 过期
                                    if (null != listener) {
                                        listener.error("070607", AuthUtils.getErrorMessage("070607"));
                                    }
                                    break;
                                case 6:
                                    if (null != listener) {
                                        listener.error("070610", AuthUtils.getErrorMessage("070610"));
                                    }
                                    break;
                                // A profile without credentials (4) and an unparsable one (5) are
                                // both reported as 070602.
                                case 4:
                                case 5:
                                    if (null != listener) {
                                        listener.error("070602", AuthUtils.getErrorMessage("070602"));
                                    }
                                    break;
                            }
                        }
                    } else {
                        if (null != listener) {
                            listener.error("070602", AuthUtils.getErrorMessage("070602"));
                        }
                    }
                } else if (code == 500) {
                    if (null != listener) {
                        listener.error("070611", AuthUtils.getErrorMessage("070611"));
                    }
                } else {
                    if (null != listener) {
                        listener.error("070601", AuthUtils.getErrorMessage("070601"));
                    }
                }
            }
        });
    }

    /**
     * 把profile写入指定文件
     */
    final boolean saveProfile(String profileContent) {
        boolean saveSuccess = false;
        File profileFile = new File(profilePath);
        if (!profileFile.exists()) {
            try {
                boolean ret = profileFile.createNewFile();
                if (!ret) {
                    if (null != listener) {
                        listener.error("070609", AuthUtils.getErrorMessage("070609"));
                    }
                    return saveSuccess;
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (null != listener) {
                    listener.error("070609", AuthUtils.getErrorMessage("070609"));
                }
                return saveSuccess;
            }

        }
        FileWriter writer = null;
        try {
            // FileWriter without append truncates the file, so the new profile fully replaces the
            // old one.
            writer = new FileWriter(profileFile);
            writer.write(profileContent);
            saveSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
            if (null != listener) {
                listener.error("070609", AuthUtils.getErrorMessage("070609"));
            }
        } finally {
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return saveSuccess;
    }

    static {
        // Runs when the class is loaded, before any native method can be called. A load failure is
        // only logged, so the class still loads.
        try {
            Log.d("DUILite-Auth", "before load ca library");
            System.loadLibrary("ca");
            Log.d("DUILite-Auth", "after load ca library");
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("DUILite-Auth", "load libca.so failed, please check jniLibs folder");
        }
    }

}
