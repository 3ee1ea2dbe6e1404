/*
 * Lets the user take one local photo, run face detection on it, pick one of nine preset looks and
 * get a merged portrait from the face service. The result can then be saved by uploading both the
 * original and the merged picture and returning their URLs to the caller. launche starts the
 * screen for a result. initView binds the views, fills the look grid and decodes and crops the
 * photo, then starts detection, which fills in age, beauty and gender. The create button runs
 * MyAsyncTask with the chosen look's code. A decoded result goes to createSuccess, and the save
 * action in nextStep runs two uploads in sequence through sendPotrait. Both network tasks share
 * the cached base64 image, and the look type set in clickItem picks the endpoint and parameters.
 */
package com.seldania.xiaome.ui.compound;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telbera.meshequ.bean.FeatureBean;
import com.telbera.meshequ.bean.JsonResult;
import com.seldania.xiaome.util.RBHttpUtils;
import com.seldania.xiaome.util.RBImg2Base64Util;
import com.seldania.xiaome.util.RBTecentUtil;
import com.seldania.xiaome.view.other.CoreImageView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.BitmapUtils;
import com.telbera.meshequ.util.LogUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 脸部特征
 */
public class FacePersonActivity extends BaseActivity {

    private static final String TAG = FacePersonActivity.class.getSimpleName();

    private TextView tv_desc;

    /**
     * iv_header_tmp shows the cropped local photo before merging; iv_header shows the merged
     * result. createSuccess and clearCreate swap which one is visible.
     */
    private ImageView iv_header, iv_header_tmp, iv_img;

    /**
     * Read from the "picPath" extra. When it is empty, findView only shows a toast, and setView
     * finds no file to decode.
     */
    private String path = "";

    /**
     * Filled once by initFaceEffect. The adapter holds this same list instance, and clickItem
     * indexes into it.
     */
    private List<FeatureBean> fbList = new ArrayList<FeatureBean>();
    /**
     * Index into fbList of the look whose checkbox is ticked, or -1 when none is. The adapter sets
     * it, and clearCreate resets it.
     */
    private int currentSelect = -1;

    private GridView gv_features;

    private Button btn_create;

    /**
     * localBitmap is the decoded, cropped original that gets base64-encoded for requests. A
     * non-null returnBitmap means a merged result is on screen, and nextStep requires that.
     */
    private Bitmap localBitmap = null, returnBitmap = null;//图片

    /**
     * Encoded from localBitmap on first use in getHttpParams and then reused, so detection and
     * every merge request send the same string.
     */
    private String bitmapBase64 = "";

    private FaceEffectAdapter faceEffectAdapter;

    /**
     * Request code used by launche. The caller gets the age, gender, imgUrl and imgStr extras when
     * the two uploads finish.
     */
    public static final int REQUEST_COMPOUND = 100;

    /**
     * imgUrl is the download URL of the uploaded original and imgStr that of the uploaded merged
     * image. age comes from detection, and gender is "0" or "1", set by detection or by tapping a
     * radio label.
     */
    public String imgUrl = "", imgStr = "",
            age = "", gender = "";
    private TextView tv_male, tv_famale, tv_age, tv_beauty;

    /**
     * Created anew for each operation and hidden in MyAsyncTask.onPostExecute or in the upload
     * callback.
     */
    private CommitProgress cp;//loading

    /**
     * Copied from the selected bean in clickItem. getRequestUrl and getHttpParams read it on the
     * background thread to pick the endpoint and the parameter key.
     */
    private int currentType;//当前类型

    /**
     * @param path 图片路径
     */
    public static void launche(Context ctx, String path) {
        // The cast below requires ctx to be an Activity; any other Context throws
        // ClassCastException.
        Intent intent = new Intent();
        intent.setClass(ctx, FacePersonActivity.class);
        intent.putExtra("picPath", path);
        ((Activity) ctx).startActivityForResult(intent, REQUEST_COMPOUND);
    }

    @Override
    protected void initView() {
        // findView must run before setView, because setView uses the label views and the path that
        // findView reads.
        setContentView(R.layout.cm_activity_face_person);
        titleText("选择形象合成");
        findView();
        setView();
    }

    private void findView() {
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        iv_header = (ImageView) findViewById(R.id.iv_header);
        iv_header_tmp = (ImageView) findViewById(R.id.iv_header_tmp);
        tv_male = (TextView) findViewById(R.id.tv_male);
        tv_famale = (TextView) findViewById(R.id.tv_famale);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_beauty = (TextView) findViewById(R.id.tv_beauty);
        path = getIntent().getStringExtra("picPath");
        if (TextUtils.isEmpty(path)) {
            showToast("合成图片失败，请重新操作");
        } else {
            // These views and the adapter are only bound when a path exists; otherwise they stay
            // null.
            gv_features = (GridView) findViewById(R.id.gv_features);
            iv_img = (ImageView) findViewById(R.id.iv_img);
            btn_create = (Button) findViewById(R.id.btn_create);
            // The list must be filled before the adapter reads its size.
            initFaceEffect();
            faceEffectAdapter = new FaceEffectAdapter(FacePersonActivity.this, fbList);
            gv_features.setAdapter(faceEffectAdapter);
            // A transparent selector removes the grid's press highlight, since the checkbox in
            // each cell shows the selection.
            gv_features.setSelector(new ColorDrawable(Color.TRANSPARENT));
            btn_create.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // -1 means no look is ticked, so no request is sent.
                    if (currentSelect == -1) {
                        showToast("请选择形象进行合成");
                    } else {
                        clickItem(currentSelect);
                    }
                }
            });
        }
    }

    /**
     * @param index 选中项位置
     * @Title: clickItem
     * @Description: 根据type选择接口
     */
    private void clickItem(int index) {
        cp = new CommitProgress(FacePersonActivity.this, "正在连接");
        // currentType has to be set before the task starts, because the background thread reads it
        // while building the URL and parameters.
        currentType = fbList.get(index).type;
        new MyAsyncTask().execute(fbList.get(index).code);
    }

    private void initFaceEffect() {
        // Builds nine beans for i from 1 to 9. Each bean's code matches its drawable's suffix, and
        // every type is 2, so every pick takes the "model" parameter path.
        FeatureBean fb;
        for (int i = 1; i < 10; i++) {
            fb = new FeatureBean();
            switch (i) {
                case 1:
                    fb.srcDrawable = R.drawable.rb_facemerge_7472;
                    fb.code = "7472";
                    fb.type = 2;
                    break;
                case 2:
                    fb.srcDrawable = R.drawable.rb_facemerge_7473;
                    fb.code = "7473";
                    fb.type = 2;
                    break;
                case 3:
                    fb.srcDrawable = R.drawable.rb_facemerge_7474;
                    fb.code = "7474";
                    fb.type = 2;
                    break;
                case 4:
                    fb.srcDrawable = R.drawable.rb_facemerge_7475;
                    fb.code = "7475";
                    fb.type = 2;
                    break;
                case 5:
                    fb.srcDrawable = R.drawable.rb_facemerge_7476;
                    fb.code = "7476";
                    fb.type = 2;
                    break;
                case 6:
                    fb.srcDrawable = R.drawable.rb_facemerge_7477;
                    fb.code = "7477";
                    fb.type = 2;
                    break;
                case 7:
                    fb.srcDrawable = R.drawable.rb_facemerge_7478;
                    fb.code = "7478";
                    fb.type = 2;
                    break;
                case 8:
                    fb.srcDrawable = R.drawable.rb_facemerge_7479;
                    fb.code = "7479";
                    fb.type = 2;
                    break;
                case 9:
                    fb.srcDrawable = R.drawable.rb_facemerge_7480;
                    fb.code = "7480";
                    fb.type = 2;
                    break;
            }
            fbList.add(fb);
        }
    }

    private void setView() {
        View.OnClickListener onClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts as a two-choice radio built from TextViews. Tapping a label sets gender and
                // moves the selected drawable onto that label and the normal drawable onto the
                // other.
                Drawable rb_radio_selected, rb_radio_normal;
                switch (v.getId()) {
                    case R.id.tv_male:
                        gender = "0";
                        rb_radio_selected = getResources().getDrawable(R.drawable.cm_radio_selected);
                        // setCompoundDrawables draws nothing unless bounds are set, so each
                        // drawable gets bounds from its minimum size.
                        rb_radio_selected.setBounds(0, 0, rb_radio_selected.getMinimumWidth(), rb_radio_selected.getMinimumHeight());
                        tv_male.setCompoundDrawables(null, null, rb_radio_selected, null);
                        rb_radio_normal = getResources().getDrawable(R.drawable.cm_radio_normal);
                        // The normal drawable takes the selected drawable's size, so both markers
                        // render at the same size.
                        rb_radio_normal.setBounds(0, 0, rb_radio_selected.getMinimumWidth(), rb_radio_selected.getMinimumHeight());
                        tv_famale.setCompoundDrawables(null, null, rb_radio_normal, null);
                        break;
                    case R.id.tv_famale:
                        gender = "1";
                        rb_radio_selected = getResources().getDrawable(R.drawable.cm_radio_selected);
                        rb_radio_selected.setBounds(0, 0, rb_radio_selected.getMinimumWidth(), rb_radio_selected.getMinimumHeight());
                        tv_famale.setCompoundDrawables(null, null, rb_radio_selected, null);
                        rb_radio_normal = getResources().getDrawable(R.drawable.cm_radio_normal);
                        rb_radio_normal.setBounds(0, 0, rb_radio_selected.getMinimumWidth(), rb_radio_selected.getMinimumHeight());
                        tv_male.setCompoundDrawables(null, null, rb_radio_normal, null);
                        break;
                }
            }
        };
        tv_famale.setOnClickListener(onClick);
        tv_male.setOnClickListener(onClick);
        // Maps a null path to "" because the File constructor throws on null; an empty path then
        // simply fails exists().
        File file = new File(path == null ? "" : path);
        if (file.exists()) {
            iv_header.setVisibility(View.GONE);
            iv_header_tmp.setVisibility(View.VISIBLE);
            // localBitmap has to be ready before detection starts, because getHttpParams encodes
            // it into bitmapBase64.
            localBitmap = BitmapFactory.decodeFile(path);
            localBitmap = BitmapCut.ImageCrop(localBitmap, false);
            iv_header_tmp.setImageBitmap(localBitmap);
            //检测年龄
            new DetactAgeAsyncTask().execute();
        }

    }

    /**
     * Sends the photo to the detection endpoint in mode 0. It fills tv_age, tv_beauty, age and
     * gender from the first face in the reply.
     */
    class DetactAgeAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                // An empty model code is passed, and isAgeTest=true selects the detection URL and
                // the "mode" parameter regardless of currentType.
                result = RBHttpUtils.submitPostData(getRequestUrl(true), getHttpParams("", true));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Empty bodies, unparsable JSON and a non-zero ret all end in the same toast. Any
                // other exception while reading the reply is only printed.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject checkJson = null;
                    try {
                        checkJson = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (checkJson != null) {
                        // optInt returns 0 when "ret" is absent, so a reply without it takes the
                        // success branch.
                        int ret = checkJson.optInt("ret");
                        if (ret == 0) {//成功
                            JSONObject dataJson = checkJson.optJSONObject("data");
                            JSONArray faceArr = dataJson.optJSONArray("face_list");
                            // Only the first entry of face_list is used.
                            JSONObject faceObj = faceArr.optJSONObject(0);
                            int genderTemp = faceObj.optInt("gender");//性别
                            int ageTemp = faceObj.optInt("age");//年龄
                            int beautyTemp = faceObj.optInt("beauty");//魅力值
                            age = ageTemp + "";
                            tv_age.setText(ageTemp + "");
                            tv_beauty.setText(beautyTemp + "");
                            String sexStr = "女";
                            // A gender score below 50 selects female ("1"), and 50 or more selects
                            // male ("0"). For example, 30 ticks the female label, and 50 ticks the
                            // male one.
                            if (genderTemp < 50) {
                                gender = "1";
                                Drawable rb_radio_selected = getResources().getDrawable(R.drawable.cm_radio_selected);
                                rb_radio_selected.setBounds(0, 0, rb_radio_selected.getMinimumWidth(), rb_radio_selected.getMinimumHeight());
                                tv_famale.setCompoundDrawables(null, null, rb_radio_selected, null);
                                Drawable rb_radio_normal = getResources().getDrawable(R.drawable.cm_radio_normal);
                                rb_radio_normal.setBounds(0, 0, rb_radio_selected.getMinimumWidth(), rb_radio_selected.getMinimumHeight());
                                tv_male.setCompoundDrawables(null, null, rb_radio_normal, null);
                            } else {
                                sexStr = "男";
                                gender = "0";
                                Drawable rb_radio_selected = getResources().getDrawable(R.drawable.cm_radio_selected);
                                rb_radio_selected.setBounds(0, 0, rb_radio_selected.getMinimumWidth(), rb_radio_selected.getMinimumHeight());
                                tv_male.setCompoundDrawables(null, null, rb_radio_selected, null);
                                Drawable rb_radio_normal = getResources().getDrawable(R.drawable.cm_radio_normal);
                                rb_radio_normal.setBounds(0, 0, rb_radio_selected.getMinimumWidth(), rb_radio_selected.getMinimumHeight());
                                tv_famale.setCompoundDrawables(null, null, rb_radio_normal, null);
                            }
                            // This summary is only logged, not shown.
                            String speakText = "性别" + sexStr + "  年龄" + age + "  魅力值" + beautyTemp;
                            LogUtil.d(TAG, speakText);
                        } else {
                            Toast.makeText(FacePersonActivity.this, "分析图片失败，请稍后重试", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(FacePersonActivity.this, "分析图片失败，请稍后重试", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(FacePersonActivity.this, "分析图片失败，请稍后重试", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends the merge request using the code of the picked look and shows the decoded result image
     * through createSuccess.
     */
    class MyAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                // params[0] is the FeatureBean code passed from clickItem.
                result = RBHttpUtils.submitPostData(getRequestUrl(false), getHttpParams(params[0], false));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog is hidden before parsing, so every outcome clears it.
            cp.hide();
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject checkJson = null;
                    try {
                        checkJson = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (checkJson != null) {
                        int ret = checkJson.optInt("ret");
                        if (ret == 0) {//成功
                            JSONObject dataJson = checkJson.optJSONObject("data");
                            String imageStr = dataJson.optString("image");
                            if (!TextUtils.isEmpty(imageStr)) {
                                // A decode that returns null produces neither a result nor a
                                // toast.
                                Bitmap bitmap = RBImg2Base64Util.stringtoBitmap(imageStr);
                                if (bitmap != null) {
                                    createSuccess(bitmap);
                                }
                            } else {
                                Toast.makeText(FacePersonActivity.this, "合成失败，请稍后重试", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(FacePersonActivity.this, "合成失败，请稍后重试", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(FacePersonActivity.this, "合成失败，请稍后重试", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(FacePersonActivity.this, "合成失败，请稍后重试", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the signed form for both services. It sends a fresh second-resolution timestamp and
     * nonce, the fixed app id, one parameter chosen by mode or currentType, the base64 image and a
     * signature computed from those same values.
     */
    private Map<String, String> getHttpParams(String modleCode, boolean isAgeTest) {
        Map<String, String> params = new HashMap<>();
        String timeStamp = "" + RBTecentUtil.getSecondTimestamp();
        String nonceStr = RBTecentUtil.getNonstr();
        // The encoding happens only once per screen, so a later merge reuses the string made for
        // detection.
        if (TextUtils.isEmpty(bitmapBase64)) {
            //bitmap转base64
            bitmapBase64 = RBImg2Base64Util.bitmaptoString(localBitmap);
        }
        try {
            params.put("app_id", "YOUR_APP_ID");
            params.put("time_stamp", timeStamp);
            params.put("nonce_str", nonceStr);
            if (isAgeTest) {
                params.put("mode", "0");
            } else {
                // Type 1 sends "cosmetic", 2 sends "model" and 3 sends "decoration". Any other
                // value, including the initial 0, falls back to "mode"=1.
                switch (currentType) {
                    case 1://美妆接口
                        params.put("cosmetic", modleCode);
                        break;
                    case 2://形象合成接口
                        params.put("model", modleCode);
                        break;
                    case 3://叠加接口
                        params.put("decoration", modleCode);
                        break;
                    default://人脸识别
                        params.put("mode", "1");
                        break;
                }
            }
            params.put("image", bitmapBase64);
            String signStr = "";
            // Detection signs without the type, while merge requests pass currentType so the
            // signature covers the same key that was added above.
            if (isAgeTest) {
                signStr = RBTecentUtil.getSignStr(nonceStr, timeStamp, modleCode, bitmapBase64);
            } else {
                //拿到签名
                signStr = RBTecentUtil.getSignStr(nonceStr, timeStamp, modleCode, bitmapBase64, currentType);
            }
            params.put("sign", signStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    private String getRequestUrl(boolean isAgeTest) {
        // Detection is the default URL. It is used when isAgeTest is set, and also when
        // currentType is not 1, 2 or 3.
        String requestR = "https://api.ai.qq.com/fcgi-bin/face/face_detectface";
        if (!isAgeTest) {
            switch (currentType) {
                case 1:
                    requestR = "https://api.ai.qq.com/fcgi-bin/ptu/ptu_facecosmetic";
                    break;
                case 2:
                    requestR = "https://api.ai.qq.com/fcgi-bin/ptu/ptu_facemerge";
                    break;
                case 3:
                    requestR = "https://api.ai.qq.com/fcgi-bin/ptu/ptu_facedecoration";
                    break;
            }
        }
        Log.d(TAG, "getRequestUrl:" + requestR);
        return requestR;
    }

    /**
     * 下一步
     */
    private void nextStep() {
        // A merged result must exist before saving, because the upload chain sends returnBitmap
        // second.
        if (returnBitmap == null) {
            showToast("请先选择你喜欢的形象");
        } else {
            // With an empty path nothing happens: no toast and no progress dialog.
            if (!TextUtils.isEmpty(path)) {
                File localFile = new File(path);
                cp = new CommitProgress(this, "正在连接...");
                // Starts the two-step upload. The original goes first, and its callback then
                // uploads the merged image.
                sendPotrait(localFile, "uploadLocalFile");
            }
        }
    }

    private void createSuccess(Bitmap bitmap) {
        // Switches to result mode by hiding the grid and create button and showing the merged
        // image in both result views.
        iv_header_tmp.setVisibility(View.GONE);
        iv_header.setVisibility(View.VISIBLE);
        gv_features.setVisibility(View.GONE);
        btn_create.setVisibility(View.GONE);
        iv_img.setVisibility(View.VISIBLE);
        iv_header.setImageBitmap(bitmap);
        iv_img.setImageBitmap(bitmap);
        tv_desc.setText("您的形象已合成，请保存");
        // The right title action becomes "保存" and runs nextStep.
        setRightText("保存").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextStep();
            }
        });
        // While a result is shown, back returns to the picker instead of closing, matching
        // dispatchKeyEvent.
        setLeftBtnImg(R.drawable.icon_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_img.getVisibility() == View.VISIBLE) {
                    clearCreate();
                } else {
                    finish();
                }
            }
        });
        // Stored last; nextStep and the upload callback test it.
        returnBitmap = bitmap;
    }

    /**
     * Undoes createSuccess and clears the selection. bitmapBase64, age and gender are kept, so a
     * new merge reuses the encoded photo and the detected values.
     */
    private void clearCreate() {
        iv_header_tmp.setVisibility(View.VISIBLE);
        iv_header.setVisibility(View.GONE);
        gv_features.setVisibility(View.VISIBLE);
        btn_create.setVisibility(View.VISIBLE);
        iv_img.setVisibility(View.GONE);
        tv_desc.setText("选择你喜欢的形象合成");
        //重置右边导航
        setRightText("保存").setVisibility(View.GONE);
        returnBitmap = null;
        currentSelect = -1;
        // Redraws the grid so the previously ticked checkbox is cleared.
        faceEffectAdapter.notifyDataSetChanged();
    }

    /**
     * @param tempFile 上传文件
     * @param type     上传文件类型(uploadLocalFile:原图,uploadReturnFile:合成图)
     * @Title: sendPotrait
     * @Description: 上传头像
     */
    private void sendPotrait(File tempFile, final String type) {
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
            @Override
            public void initUpload(int fileSize) {

            }

            @Override
            public void onUploadProcess(int uploadSize) {

            }

            @Override
            public void onUploadDone(int responseCode, final String message) {
                // The upload reply is handled on the UI thread because it touches views and
                // finishes the activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replies that arrive after the screen started finishing are ignored.
                        if (!FacePersonActivity.this.isFinishing()) {
                            if (cp != null)
                                cp.hide();
                            // A reply that does not start with "{" gets a toast. A JSON reply with
                            // success false, or with a null obj, ends silently.
                            if (message.trim().startsWith("{")) {
                                JsonResult jsonResult = JSON.parseObject(message, JsonResult.class);
                                if (jsonResult.success) {
                                    if (jsonResult.obj != null) {
                                        // obj holds a JSON array string, and the first element's
                                        // downloadUrl is taken as the file's address.
                                        com.alibaba.fastjson.JSONArray jsonArr = JSON.parseArray(jsonResult.obj);
                                        com.alibaba.fastjson.JSONObject jsonObj = jsonArr.getJSONObject(0);
                                        String file_id = jsonObj.getString("downloadUrl");
                                        // For the first step, the original's URL is stored, and
                                        // the merged bitmap is written to a timestamped jpg in
                                        // MyConstant.IMAGE_DIR and uploaded as "uploadReturnFile".
                                        if (type.equals("uploadLocalFile")) {
                                            imgUrl = file_id;
                                            if (returnBitmap != null) {//合成图片
                                                String filename = "upload_file_" + System.currentTimeMillis() + ".jpg";
                                                File returnFile = BitmapUtils.BitmapToFile(returnBitmap, MyConstant.IMAGE_DIR, filename);
                                                sendPotrait(returnFile, "uploadReturnFile");
                                            }
                                        } else if (type.equals("uploadReturnFile")) {
                                            // The second step stores the merged image's URL and
                                            // returns all four values to the caller.
                                            imgStr = file_id;
                                            Intent intent = new Intent();
                                            intent.putExtra("age", age);//年龄
                                            intent.putExtra("gender", gender);//性别
                                            intent.putExtra("imgUrl", imgUrl);//本地头像地址
                                            intent.putExtra("imgStr", imgStr);//形象地址

                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    }
                                }
                            } else if (!FacePersonActivity.this.isFinishing()) {
                                FacePersonActivity.this.showToast("连接服务器失败，请稍后重试！");
                            }
                        }
                    }
                });
            }
        });
        // No extra form fields go with the upload.
        Map<String, String> params = new HashMap<String, String>();
        uploadUtil.uploadFile(tempFile, "AIRoomIn", "http://203.0.113.1:8080/attachController.do?uploadFiles", params);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of a back press is handled, so holding the key does not repeat
        // the action. Returning true consumes it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            // iv_img is null when no path was given, so the check falls through to finish.
            if (iv_img != null && iv_img.getVisibility() == View.VISIBLE) {
                clearCreate();
            } else {
                finish();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Shows each FeatureBean as an image with a checkbox. The activity's currentSelect is the
     * single source of truth for which cell is ticked.
     */
    private class FaceEffectAdapter extends BaseAdapter {
        private Context ctx;
        private List<FeatureBean> datas;

        /**
         * Stores both fields only when data is non-null. A null list leaves datas null, and
         * getCount then reports 0.
         */
        public FaceEffectAdapter(Context ctx, List<FeatureBean> data) {
            if (data != null) {
                this.ctx = ctx;
                if (data == null) {
                    datas = new ArrayList<FeatureBean>();
                } else {
                    this.datas = data;
                }
            }
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas == null ? null : datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id because the list is never reordered.
            return position;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup parent) {
            Holder mHolder;
            // Uses the view-holder pattern: a new cell is inflated only when no recycled view is
            // passed in, and the holder is kept in its tag.
            if (view == null) {
                view = View.inflate(ctx, R.layout.cm_item_robot_feature, null);
                mHolder = new Holder();
                mHolder.tv_item = (TextView) view.findViewById(R.id.tv_item);
                mHolder.iv_item = (CoreImageView) view.findViewById(R.id.iv_item);
                mHolder.ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
                mHolder.cb_select = (CheckBox) view.findViewById(R.id.cb_select);
                view.setTag(mHolder);
            } else {
                mHolder = (Holder) view.getTag();
            }
            FeatureBean dataItem = datas.get(pos);
            mHolder.tv_item.setText(dataItem.title + "");
            mHolder.iv_item.setImageResource(dataItem.srcDrawable);
            // The checked state is reset on every bind, because a recycled cell still carries the
            // state of the item it showed before.
            if (currentSelect == pos) {
                mHolder.cb_select.setChecked(true);
            } else {
                mHolder.cb_select.setChecked(false);
            }
            final CheckBox cb_select_temp = mHolder.cb_select;
            // The listener is replaced on every bind so that it captures this cell's current
            // position.
            cb_select_temp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // CheckBox toggles itself before onClick runs, so isChecked shows the new
                    // state. If 2 is ticked and the user taps 5, currentSelect becomes 5 and the
                    // refresh unticks 2. Tapping 5 again unticks it and leaves -1.
                    currentSelect = -1;
                    if (cb_select_temp.isChecked()) {
                        currentSelect = pos;
                    }
                    notifyDataSetChanged();
                }
            });
            return view;
        }

        /**
         * Caches the cell's child views so getView does not look them up on every bind.
         */
        class Holder {
            LinearLayout ll_item;
            TextView tv_item;
            CoreImageView iv_item;
            CheckBox cb_select;
        }
    }

}
