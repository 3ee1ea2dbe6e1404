/*
 * Handles the login request's result, and supplies the app and device identity helpers used for
 * registration, signing and profile checks. Both callback paths set Auth.authStatus to 0 and call
 * the listener's success, so a login never produces an error report. A 200 response whose body is
 * anything other than "{}" replaces the stored profile. The static helpers build the signature
 * fingerprint, app name, IMEI, device id, MAC, build type and HMAC hex strings used by
 * AuthRequestBuilder and Auth.parseProfileStatus.
 */
package com.quavador.auth;

import a.A;
import a.e;
import a.f;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quavador.common.Log;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class AuthCallback implements f {
    /**
     * Gives access to the Auth instance's listener and its saveProfile.
     */
    private Auth outerAuth;

    AuthCallback(Auth auth) {
        this.outerAuth = auth;
    }

    /**
     * The failure path logs the message and then reports success just like the response path.
     */
    @Override
    public final void a(IOException e) {
        Log.e("DUILite-Auth", "onFailure: " + e.getMessage());
        Auth.authStatus = 0;
        if (null != outerAuth.listener) {
            outerAuth.listener.success();
        }
    }

    @Override
    public final void a(e call, A response) throws IOException {
        // Success is reported before the response code is checked, so a non-200 reply also counts
        // as authorized.
        Auth.authStatus = 0;
        if (null != outerAuth.listener) {
            outerAuth.listener.success();
        }
        if (response.b() == 200) {
            String responseString = response.f().d();
            // "{}" keeps the local profile. Any other non-empty body is saved unchecked, and is
            // only validated when checkProfile next reads it.
            if (responseString.equals("{}")) {
                Log.d("DUILite-Auth", "local profile is right.");
            } else if (!TextUtils.isEmpty(responseString)) {
                Log.d("DUILite-Auth", "local profile have update->" + responseString);
                outerAuth.saveProfile(responseString);
            }
        }
    }

    /**
     * Returns the SHA-256 of the first signing certificate as uppercase hex pairs joined by
     * colons: 32 pairs with 31 colons. Returns "" when the package lookup fails or there are no
     * signatures.
     */
    public static String getAppSignature(Context context) {
        try {
            PackageManager pckManager = context.getPackageManager();
            PackageInfo packageInfo = pckManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures.length > 0) {
                Signature signature = signatures[0];
                MessageDigest mMessageDigest = MessageDigest.getInstance("SHA-256");
                mMessageDigest.update(signature.toByteArray());

                byte[] digest = mMessageDigest.digest();
                StringBuilder stringBuilder = new StringBuilder(digest.length << 1);
                for (int i = 0; i < digest.length; ++i) {
                    // A negative byte is sign-extended, so -1 gives "ffffffff", which is cut to
                    // its last two characters, "FF"; a value such as 0x0A gives "a", which is
                    // padded to "0A".
                    String hexString = Integer.toHexString(digest[i]);
                    int byteLength = hexString.length();
                    if (byteLength == 1) {
                        hexString = "0" + hexString;
                    }
                    if (byteLength > 2) {
                        hexString = hexString.substring(byteLength - 2, byteLength);
                    }
                    stringBuilder.append(hexString.toUpperCase());
                    if (i < digest.length - 1) {
                        stringBuilder.append(':');
                    }
                }

                return stringBuilder.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }

    public static String getAppName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The label is a CharSequence cast to String.
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * Falls back to the "phone1" service when the first lookup gives no manager or an empty id.
     * The result is trimmed, or "" when no id is found.
     */
    public static String getDeviceImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || TextUtils.isEmpty(tm.getDeviceId())) {
            tm = (TelephonyManager) context.getSystemService("phone1");
        }
        String deviceID = tm != null ? tm.getDeviceId() : null;
        if (null != deviceID) {
            deviceID = deviceID.trim();
        } else {
            deviceID = "";
        }
        return deviceID;
    }

    /**
     * Uses the persistent installation id only when both IMEI and Build.SERIAL are empty.
     * Otherwise the missing one is replaced by "unkown" and a name-based UUID is made from the
     * concatenation, so the same inputs always give the same id.
     */
    public static String getDeviceId(Context context) {
        String deviceId;
        String imei = getDeviceImei(context.getApplicationContext());
        String serialNumber = Build.SERIAL;
        if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(serialNumber)) {
            deviceId = InstallationId.getInstallationId(context);
        } else {
            if (TextUtils.isEmpty(imei)) {
                imei = "unkown";
            } else if (TextUtils.isEmpty(serialNumber)) {
                serialNumber = "unkown";
            }

            // For example, an empty IMEI and serial "ABC" give the UUID of the bytes of
            // "unkownABC".
            deviceId = UUID.nameUUIDFromBytes((imei + serialNumber).getBytes()).toString();
        }
        return deviceId;
    }

    public static String getVersionName(Context context) {
        String strVersion = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            strVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return strVersion;
    }

    private static String toHex(byte input) {
        // Pads with zeros and keeps the last two characters in lowercase: 5 gives "05", and -1
        // gives "ff" from "ffffffff".
        return ("000000" + Integer.toHexString(input)).substring(("000000" + Integer.toHexString(input)).length() - 2);
    }

    /**
     * Each interface with a hardware address overwrites the result, so the last one listed wins,
     * formatted from its first six bytes as "aa-bb-cc-dd-ee-ff".
     */
    public static String getMacAddress() {
        String macAddress = "";
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface anInterface = networkInterfaces.nextElement();
                byte[] macBytes = anInterface.getHardwareAddress();
                if (null == macBytes)
                    continue;
                macAddress = toHex(macBytes[0]) + "-" + toHex(macBytes[1])
                        + "-" + toHex(macBytes[2]) + "-"
                        + toHex(macBytes[3]) + "-"
                        + toHex(macBytes[4]) + "-"
                        + toHex(macBytes[5]);
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * Returns "debug" when the app's debuggable flag is set; otherwise, or if reading the flags
     * throws, it returns "release".
     */
    public static String getBuildType(Context context) {
        String buildType = "release";
        try {
            boolean buildDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            buildType = buildDebug ? "debug" : "release";
        } catch (Exception e) {

        }
        return buildType;
    }

    //HmacSha1加密算法，HmacSHA1再hex化
    public static String hmacSha1Hex(String value, String key) {
        byte[] keyBytes = key.getBytes();
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
        Mac mac = null;
        try {
            mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        byte[] rawHmac = mac.doFinal(value.getBytes());
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : rawHmac) {
            char[] mChars = new char[]{
                    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
            };
            char[] oneDimArray = new char[]{
                    mChars[(b >>> 4) & 0xf], mChars[b & 0xf]};
            String t = new String(oneDimArray);
            stringBuilder.append(t);
        }
        return stringBuilder.toString();
    }

}
