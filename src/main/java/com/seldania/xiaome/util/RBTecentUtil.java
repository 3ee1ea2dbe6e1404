/*
 * Builds request signatures for an image service: parameters are URL-encoded, joined as key=value
 * pairs in ascending key order with app_key last, and hashed with MD5 into 32 uppercase hex
 * characters. The three-argument form covers calls with no model field. The four-argument form
 * chooses the model field's name by type, and that name decides where it sorts. getSecondTimestamp
 * and getNonstr produce values in the form the nonce_str and time_stamp arguments take. All
 * methods are static and share only the two constants.
 */
package com.seldania.xiaome.util;

import com.telbera.meshequ.util.LogUtil;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Date;

public class RBTecentUtil {

    /**
     * appId goes in as app_id, first in every signed string, and appKey goes in last as app_key.
     * Changing either one changes every signature.
     */
    public static final String appId = "YOUR_APP_ID";
    public static final String appKey = "YOUR_APP_KEY";


    /**
     * Builds the request signature: MD5 of the URL-encoded parameters in key order,
     * followed by app_key. The type selects the name of the model parameter.
     */
    public static String getSignStr(String nonce_str, String time_stamp, String model, String image, int type) {
        // Parameters are appended in ascending key order, with app_key always last. The signature
        // changes if this order changes.
        StringBuffer paramStr = new StringBuffer();
        try {

            // Any type other than 1–3 leaves paramStr empty, so only the key differs.
            switch (type){
                case 1:
                    // URLEncoder uses form encoding, so the "+", "/" and "=" of a Base64 image
                    // become %2B, %2F and %3D. The hashed text holds the encoded image, not the
                    // raw one.
                    paramStr.append("app_id=" + URLEncoder.encode(appId, "UTF-8"));
                    // The model goes under the name "decoration", placed before image because "d"
                    // sorts before "i".
                    paramStr.append("&decoration=" + URLEncoder.encode(model, "UTF-8"));
                    paramStr.append("&image=" + URLEncoder.encode(image, "UTF-8"));
                    paramStr.append("&nonce_str=" + URLEncoder.encode(nonce_str, "UTF-8"));
                    paramStr.append("&time_stamp=" + URLEncoder.encode(time_stamp, "UTF-8"));
                    paramStr.append("&app_key=" + URLEncoder.encode(appKey, "UTF-8"));
                    break;
                case 2:
                    paramStr.append("app_id=" + URLEncoder.encode(appId, "UTF-8"));
                    paramStr.append("&image=" + URLEncoder.encode(image, "UTF-8"));
                    // For type 2 the name is "model", which sorts after "image", so here it
                    // follows the image.
                    paramStr.append("&model=" + URLEncoder.encode(model, "UTF-8"));
                    paramStr.append("&nonce_str=" + URLEncoder.encode(nonce_str, "UTF-8"));
                    paramStr.append("&time_stamp=" + URLEncoder.encode(time_stamp, "UTF-8"));
                    paramStr.append("&app_key=" + URLEncoder.encode(appKey, "UTF-8"));
                    break;
                case 3:
                    paramStr.append("app_id=" + URLEncoder.encode(appId, "UTF-8"));
                    // For type 3 the name is "cosmetic", which sorts before "image" like type 1.
                    paramStr.append("&cosmetic=" + URLEncoder.encode(model, "UTF-8"));
                    paramStr.append("&image=" + URLEncoder.encode(image, "UTF-8"));
                    paramStr.append("&nonce_str=" + URLEncoder.encode(nonce_str, "UTF-8"));
                    paramStr.append("&time_stamp=" + URLEncoder.encode(time_stamp, "UTF-8"));
                    paramStr.append("&app_key=" + URLEncoder.encode(appKey, "UTF-8"));
                    break;
            }
        } catch (Exception e) {
            // URLEncoder throws on a null argument. Any failure stops the appending, and the part
            // built so far is still hashed below.
            e.printStackTrace();
        }
        // An empty paramStr is hashed as well, so an unknown type still yields a 32-character
        // value.
        String sign = RBTecentUtil.MD5(paramStr.toString());
        // Appending "" turns a null sign into the text "null" instead of throwing.
        LogUtil.i("4--------->>paramStr", sign + "");
        return sign;
    }

    /**
     * Same scheme for calls without a model parameter: app_id, image, nonce_str, time_stamp, then
     * app_key.
     */
    public static String getSignStr(String nonce_str, String time_stamp, String model, String image) {
        StringBuffer paramStr = new StringBuffer();
        try {

                    paramStr.append("app_id=" + URLEncoder.encode(appId, "UTF-8"));
                    paramStr.append("&image=" + URLEncoder.encode(image, "UTF-8"));
                    paramStr.append("&nonce_str=" + URLEncoder.encode(nonce_str, "UTF-8"));
                    paramStr.append("&time_stamp=" + URLEncoder.encode(time_stamp, "UTF-8"));
                    paramStr.append("&app_key=" + URLEncoder.encode(appKey, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String sign = RBTecentUtil.MD5(paramStr.toString());
        LogUtil.i("4--------->>paramStr", sign + "");
        return sign;
    }

    /**
     * Drops the last three digits of the millisecond time, e.g. "12345678" becomes 12345. Under
     * 1000 ms gives 0.
     */
    public static int getSecondTimestamp() {
        Date date = new Date();
        // Cutting the decimal text gives the same result as dividing a non-negative millisecond
        // count by 1000 and rounding down.
        String timestamp = String.valueOf(date.getTime());
        int length = timestamp.length();
        if (length > 3) {
            return Integer.valueOf(timestamp.substring(0, length - 3));
        } else {
            return 0;
        }
    }

    public static String getNonstr() {
        // The same nonce is returned on every call.
        return "fa577ce340859f9fe";
    }

    /**
     * Hashes the string with MD5 and writes the 16 digest bytes as hex, two characters per byte.
     */
    public static String MD5(String s) {
        final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            // getBytes() uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            byte[] btInput = s.getBytes();

            // Every Java platform must provide MD5, so this lookup does not fail in practice. A
            // null s makes getBytes throw inside the try, which ends in the null return.
            MessageDigest mdInst = MessageDigest.getInstance("MD5");

            mdInst.update(btInput);

            byte[] md = mdInst.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to int; the & 0xf keeps only the high nibble, e.g.
                // 0xAB gives 'A' then 'B'. Output is 32 uppercase hex chars.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                // The low nibble follows, so each byte gives its high digit first.
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            // A null return here makes getSignStr return null too.
            return null;
        }
    }
}
