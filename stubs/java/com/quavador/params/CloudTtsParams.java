// Stand-in for the DUI-lite speech SDK (not served): its CloudTtsParams, with the members the code calls.
package com.quavador.params;

import android.content.Context;
import android.media.AudioManager;

import com.quavador.AuthUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One cloud TTS request: who asks (product, device, sdk), what to say and how. toString() is the server address
 * the request is posted to; toJson() is the body.
 */
public class CloudTtsParams {
    protected String server = "";
    protected String productId = "";
    protected String deviceName = "";
    protected String sdkVersion = "";
    protected String requestType = "";
    protected String text = "";
    protected String textType = "text";
    protected String speaker = "";
    protected String speed = "1";
    protected String volume = "50";
    protected String saveAudioPath = "";
    protected int streamType = AudioManager.STREAM_MUSIC;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** MD5 of the text as lower-case hex; names the cached audio file. */
    public String getTextMd5() {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getStreamType() {
        return streamType;
    }

    public String getSaveAudioPath() {
        return saveAudioPath;
    }

    /** The app's external cache folder "ttsCache" (the temp folder before the SDK has a context). */
    public String getCachePath() {
        Context context = AuthUtils.getAppContext();
        File base = context != null && context.getExternalCacheDir() != null
                ? context.getExternalCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        return base + File.separator + "ttsCache";
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("productId", productId);
            json.put("deviceName", deviceName);
            json.put("sdkVersion", sdkVersion);
            json.put("requestType", requestType);
            json.put("text", text);
            json.put("textType", textType);
            json.put("speaker", speaker);
            json.put("speed", speed);
            json.put("volume", volume);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return server;
    }
}
