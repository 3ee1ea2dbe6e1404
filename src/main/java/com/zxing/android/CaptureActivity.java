package com.zxing.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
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
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 二维码扫描. The screen reads the code from a picture: the file named by the "imagePath" extra,
 * an image uri given as the intent data, or a picture picked from the album. Callers start it
 * without waiting for a result, so the decoded text is acted on here:
 * <ul>
 * <li>the app's own codes, {"type":..,"url":IP + "xxxController.do?method&k=v"} or such a url
 * alone (order confirm codes, join a group, add a friend), are posted to the server;</li>
 * <li>{"videoUrl":..} opens ScanVideoPlayActivity, {"content"/"imageUrl"/"weburl":..} opens
 * ScanWebViewActivity;</li>
 * <li>any other web address opens CommonWebViewActivity, and plain text is shown (and read
 * aloud) by ScanWebViewActivity.</li>
 * </ul>
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener {

    /** Intent extra: path of an image file to decode at once. */
    public static final String EXTRA_IMAGE_PATH = "imagePath";

    private static final int REQUEST_ALBUM = 1;
    /** Longest side a picture is scaled down to before decoding. */
    private static final int MAX_SIDE = 1600;

    private ImageView iv_scan_image;
    private TextView tv_scan_tips;

    public static void launche(Context ctx) {
        Intent intent = new Intent();
        intent.setClass(ctx, CaptureActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_capture);
        titleText(getScanTitle());
        iv_scan_image = (ImageView) findViewById(R.id.iv_scan_image);
        tv_scan_tips = (TextView) findViewById(R.id.tv_scan_tips);
        findViewById(R.id.btn_scan_album).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        if (!TextUtils.isEmpty(path)) {
            scanBitmap(decodeFile(path));
        } else if (getIntent().getData() != null) {
            scanBitmap(decodeUri(getIntent().getData()));
        }
    }

    /** Title of the screen; ARScanActivity shows its own. */
    protected String getScanTitle() {
        return "二维码扫描";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_scan_album) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_ALBUM);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
            scanBitmap(decodeUri(data.getData()));
        }
    }

    /** Shows the picture and acts on the code found in it. */
    private void scanBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            tv_scan_tips.setText("图片读取失败，请重新选择");
            return;
        }
        iv_scan_image.setImageBitmap(bitmap);
        String text = decode(bitmap);
        if (TextUtils.isEmpty(text)) {
            tv_scan_tips.setText("未识别到二维码，请重新选择");
            showToast("未识别到二维码");
        } else {
            handleResult(text);
        }
    }

    /**
     * Reads a QR code (or another barcode zxing knows) from the bitmap; null when none is found.
     */
    public static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (NotFoundException e) {
            try {
                return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints).getText();
            } catch (NotFoundException e2) {
                return null;
            }
        }
    }

    private static Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private Bitmap decodeUri(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = sampleSize(options);
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static int sampleSize(BitmapFactory.Options options) {
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        return sample;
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
            ScanVideoPlayActivity.launche(this, videoUrl);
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
                    tv_scan_tips.setText("操作未成功，可重新选择图片");
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }
        };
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
