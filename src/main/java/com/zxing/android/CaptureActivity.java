package com.zxing.android;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.other.CommonWebViewActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 二维码扫描. The screen shows the camera's preview and reads each frame the camera hands it
 * (one at a time, on a worker thread) with zxing until a code is found. Callers start it without
 * extras and without waiting for a result, so the decoded text is acted on here:
 * <ul>
 * <li>the app's own codes, {"type":..,"url":IP + "xxxController.do?method&k=v"} or such a url
 * alone (order confirm codes, join a group, add a friend), are posted to the server;</li>
 * <li>{"videoUrl":..} opens the video (ScanVideoPlayActivity; the AR scan shows it with the
 * robot's shape page, ScanDemoActivity), {"content"/"imageUrl"/"weburl":..} opens
 * ScanWebViewActivity;</li>
 * <li>any other web address opens CommonWebViewActivity, and plain text is shown (and read
 * aloud) by ScanWebViewActivity.</li>
 * </ul>
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private TextView tv_scan_tips;
    private SurfaceHolder holder;
    private boolean surfaceReady;

    private Camera camera;
    private Camera.Size previewSize;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final Handler mainHandler = new Handler();
    /** Set once a code was read: no more frames are asked for. */
    private boolean found;
    private boolean resumed;

    public static void launche(Context ctx) {
        Intent intent = new Intent();
        intent.setClass(ctx, CaptureActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_capture);
        titleText(getScanTitle());
        tv_scan_tips = (TextView) findViewById(R.id.tv_scan_tips);
        holder = ((SurfaceView) findViewById(R.id.sv_preview)).getHolder();
        holder.addCallback(this);
    }

    /** Title of the screen; ARScanActivity shows its own. */
    protected String getScanTitle() {
        return "二维码扫描";
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (!found) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        closeCamera();
        super.onPause();
    }

    private void openCamera() {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            tv_scan_tips.setText("无法打开相机，请允许使用相机后重试");
            return;
        }
        previewSize = camera.getParameters().getPreviewSize();
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        if (surfaceReady) {
            startPreview();
        }
        camera.setOneShotPreviewCallback(this);
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceReady = false;
    }

    /** A preview frame (NV21: its luminance first) is decoded on the worker; the next one is asked for when it holds no code. */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (decodeHandler == null || data == null) {
            return;
        }
        final int width = previewSize.width;
        final int height = previewSize.height;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDecoded(text);
                    }
                });
            }
        });
    }

    private void onDecoded(String text) {
        if (camera == null || found) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            camera.setOneShotPreviewCallback(this);
        } else {
            found = true;
            closeCamera();
            handleResult(text);
        }
    }

    /**
     * Reads a QR code (or another barcode zxing knows) from a frame's luminance; null when none is
     * found.
     */
    static String decode(byte[] yuv, int width, int height) {
        if (yuv.length < width * height) {
            return null;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    /**
     * Acts on the text of a scanned code (see the class comment).
     */
    public void handleResult(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        text = text.trim();
        if (text.startsWith("{")) {
            try {
                handleJson(new JSONObject(text));
                return;
            } catch (JSONException e) {
                // not a code of the app; handled as text below
            }
        }
        if (isServerUrl(text)) {
            requestServer(text);
        } else if (isWebUrl(text)) {
            openWeb(text);
        } else {
            ScanWebViewActivity.launche(this, text, null, null);
            finish();
        }
    }

    private void handleJson(JSONObject obj) {
        String url = optString(obj, "url");
        if (isServerUrl(url)) {
            requestServer(url);
            return;
        }
        String videoUrl = optString(obj, "videoUrl");
        String content = optString(obj, "content");
        String imageUrl = optString(obj, "imageUrl");
        String weburl = optString(obj, "weburl");
        if (!TextUtils.isEmpty(videoUrl)) {
            openVideo(videoUrl);
        } else if (!TextUtils.isEmpty(content) || !TextUtils.isEmpty(imageUrl) || !TextUtils.isEmpty(weburl)) {
            ScanWebViewActivity.launche(this, content, imageUrl, weburl);
        } else if (isWebUrl(url)) {
            openWeb(url);
            return;
        } else {
            ScanWebViewActivity.launche(this, obj.toString(), null, null);
        }
        finish();
    }

    /** Plays the video or sound of a scanned code. */
    protected void openVideo(String videoUrl) {
        ScanVideoPlayActivity.launche(this, videoUrl);
    }

    private static String optString(JSONObject obj, String key) {
        return obj.isNull(key) ? "" : obj.optString(key, "");
    }

    private static boolean isServerUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith(MyUrl.IP) && url.contains("Controller.do?");
    }

    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("www.");
    }

    private void openWeb(String url) {
        CommonWebViewActivity.launche(this, "扫描结果", url.toLowerCase().startsWith("www.") ? "http://" + url : url);
        finish();
    }

    /**
     * Posts a code of the app to its endpoint: the part before the first "&amp;" is the request
     * and the rest are its parameters. On success the screens that list what changed are told,
     * and the scanner closes.
     */
    private void requestServer(String url) {
        if (!checkLogin(false)) {
            found = false;
            return;
        }
        int amp = url.indexOf('&');
        final String requestUrl = amp < 0 ? url : url.substring(0, amp);
        final Map<String, String> query = parseQuery(amp < 0 ? "" : url.substring(amp + 1));
        // Joining a group adds the signed-in user, as JudgeAddToGroupUtil does.
        if (requestUrl.endsWith("addUserFromGroup") && !query.containsKey("userIds")) {
            query.put("userIds", PrefereUtil.getString(PrefereUtil.USERID));
        }
        final CommitProgress cp = new CommitProgress(this, "正在连接");
        new MyHttpRequest(requestUrl) {
            @Override
            public void buildParams() {
                for (Map.Entry<String, String> entry : query.entrySet()) {
                    addParam(entry.getKey(), entry.getValue());
                }
            }

            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                jsonShowMsg(result);
                if (jsonIsSuccess(result)) {
                    notifyChanged(requestUrl);
                    finish();
                } else {
                    scanAgain("操作未成功，请重新扫描");
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
                scanAgain("网络连接失败，请重新扫描");
            }
        };
    }

    private void scanAgain(String tip) {
        tv_scan_tips.setText(tip);
        if (!isFinishing()) {
            found = false;
            if (resumed) {
                openCamera();
            }
        }
    }

    private void notifyChanged(String requestUrl) {
        String action = null;
        if (requestUrl.endsWith("confirmConsumerCode")) {
            action = BroadcastConstant.Update_Order;
        } else if (requestUrl.endsWith("confirmServiceConsumerCode")) {
            action = "com.telbera.meshequ.update.order";
        } else if (requestUrl.endsWith("addUserFromGroup")) {
            action = BroadcastConstant.Main_Update_Group;
        } else if (requestUrl.endsWith("saveFriend")) {
            action = BroadcastConstant.Update_Contacts;
        }
        if (action != null) {
            Intent intent = new Intent();
            intent.setAction(action);
            sendBroadcast(intent);
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (TextUtils.isEmpty(query)) {
            return map;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                map.put(key, value);
            }
        }
        return map;
    }
}
