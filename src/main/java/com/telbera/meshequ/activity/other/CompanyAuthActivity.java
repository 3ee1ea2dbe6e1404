/*
 * Runs the merchant certification form. On start it fetches any existing application and pre-fills
 * the form. The user picks a four-level region through JilianFourActivity and takes or picks two
 * photos, and each photo is scaled, saved to a file and uploaded straight away. Upload callbacks
 * store the server's download path in file1_id or file2_id, and submit() later sends those paths
 * with the text fields. The marker "UploadIng", set while an upload reports progress, blocks
 * submission until the upload finishes. flag records which photo slot the picker was opened for,
 * and it is saved with the camera output Uri so a recreated activity still routes the result to
 * the right slot.
 */
package com.telbera.meshequ.activity.other;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.CompanyAuthInfo;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.WheelBean;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.popupwindow.SelectImagePopupWindow;
import com.telbera.meshequ.util.BitmapUtils;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.UploadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家认证界面
 */
public class CompanyAuthActivity extends SwipeBackActivity implements OnClickListener {
    /**
     * MIME type given with ACTION_PICK so the picker lists only images.
     */
    private static final String IMAGE_UNSPECIFIED = "image/*";
    private TextView tv_area;
    private EditText et_company_name, et_workAddr, et_mainWork;
    /**
     * A new popup is built each time a photo slot is tapped, with this activity as its second
     * argument; the takephoto and selectfromalbum cases handled in onClick are not registered
     * anywhere else in this class.
     */
    private SelectImagePopupWindow popupWindow_photo;
    /**
     * The existing application from getInfoData; it stays null until that request succeeds, and
     * initData does nothing while it is null.
     */
    private CompanyAuthInfo companyAuthInfo;

    private TextView auth_tips_01;
    private TextView auth_tips_02;
    private String companyName;//公司名称
    /**
     * Province, city, area and street levels, in that order. Each is null until loaded or picked;
     * submit requires only address1 and address2 to be non-null.
     */
    private WheelBean address1;
    private WheelBean address2;
    private WheelBean address3;
    private WheelBean address4;
    private String workAddr;//经营地址
    private String mainWork;//主营范围
    /**
     * A new progress dialog is created for each submission and hidden in both request callbacks.
     */
    private CommitProgress cp;

    /**
     * Status panel showing the review result and remark; initView sets it from type, and initData
     * later sets it from hasRes.
     */
    private LinearLayout layout_ststus;

    /**
     * 开启这个Activity
     *
     * @param ctx
     * @param type    认证类型，3 时显示审核状态
     * @param isGuide 是否是引导
     */
    public static void launche(Context ctx, int type, boolean isGuide) {
        // initView reads these two extras back, defaulting to 0 and false when they are absent.
        Intent intent = new Intent();
        intent.setClass(ctx, CompanyAuthActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("isGuide", isGuide);
        ctx.startActivity(intent);
    }

    /**
     * Scaled copies of the chosen photos (file1 for the sealed copy, file2 for the ID card);
     * onUploadProcess reads their size to detect a finished upload.
     */
    private File file1;
    private File file2;

    private ImageView imageView1, imageView2;
    /**
     * Output location handed to the camera and read back in onActivityResult. The name is
     * timestamped once per instance and restored from saved state, so after recreation the
     * activity still reads the file the camera actually wrote.
     */
    private Uri fileUri = Tools.getUriFromFile(new File(Tools.createImagePath("camera_temp_img_" + System.currentTimeMillis() + ".jpg")));

    /**
     * Photo slot the picker was opened for: 1 is the sealed copy, 2 is the ID card, and 0 means
     * neither, so a result arriving with 0 updates no slot.
     */
    private int flag = 0;
    /**
     * Launch type from the intent; 3 shows the status panel and loads the existing photos into the
     * image views.
     */
    private int type = 0;
    /**
     * Holds the server path from the loaded application, the download path from a finished upload,
     * or "UploadIng" while an upload is reporting progress.
     */
    private String file1_id;//加盖公章的副本
    private String file2_id;//法人身份证

    /**
     * Request codes tell activity results apart; the two permission codes tell permission results
     * apart in onRequestPermissionsResult.
     */
    public static int SELECT_AREA = 201;//选择地址
    public static int REQUEST_TO_CAMERA = 101;//拍照
    public static int REQUEST_TO_IMAGE = 102;//从相册选择
    public static int MY_PERMISSIONS_REQUEST_CAMERA = 1;//相机权限
    public static int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2;//存储权限

    private boolean isGuide = false;//是否是引导页面

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume in guide mode, including returns from the camera, the gallery or
        // the region picker.
        if (isGuide) {
            checkHasSafePwd();//检查是否有安全密码
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both values must survive a recreation that can happen while the camera or gallery is in
        // front, or the result could not be matched to its slot and file.
        super.onSaveInstanceState(outState);
        outState.putInt("flag", flag);
        outState.putParcelable("fileUri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // If nothing was saved, this falls back to 0, meaning no slot.
        flag = savedInstanceState.getInt("flag", 0);
        Uri savedUri = savedInstanceState.getParcelable("fileUri");
        // Without a saved Uri, the Uri created with this instance is kept.
        if (savedUri != null) {
            fileUri = savedUri;
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_company_auth);
        initSwipeBackView();
        // The extras are read before anything uses type or isGuide.
        type = getIntent().getIntExtra("type", 0);
        isGuide = getIntent().getBooleanExtra("isGuide", false);

        titleText("商家认证");

        layout_ststus = (LinearLayout) findViewById(R.id.layout_ststus);
        tv_result = (TextView) findViewById(R.id.tv_result);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        et_company_name = (EditText) generateFindViewById(R.id.et_company_name);
        tv_area = (TextView) generateFindViewById(R.id.tv_area);
        et_workAddr = (EditText) generateFindViewById(R.id.et_workAddr);

        et_mainWork = (EditText) generateFindViewById(R.id.et_mainWork);

        imageView1 = (ImageView) generateFindViewById(R.id.img1);
        imageView2 = (ImageView) generateFindViewById(R.id.img2);
        // The request is answered asynchronously; its handler calls initData, which can override
        // the type-based visibility set just below.
        getInfoData();

        if(type==3){
            layout_ststus.setVisibility(View.VISIBLE);
        }else{
            layout_ststus.setVisibility(View.GONE);
        }

        generateFindViewById(R.id.rl_area).setOnClickListener(this);
        generateFindViewById(R.id.upload_img1).setOnClickListener(this);
        generateFindViewById(R.id.upload_img2).setOnClickListener(this);
        auth_tips_01 = (TextView) findViewById(R.id.auth_tips_01);
        auth_tips_02 = (TextView) findViewById(R.id.auth_tips_02);
        auth_tips_01.setOnClickListener(this);
        auth_tips_02.setOnClickListener(this);
        generateFindViewById(R.id.submit).setOnClickListener(this);

    }

    private void getInfoData() {
        // No parameters are added, since buildParams is empty.
        new MyHttpRequest(MyUrl.IP + "userCertificateController.do?getCorporateCertification") {
            @Override
            public void onSuccess(String resultStr) {
                // obj is itself a JSON string carrying "user", "hasRes" and, optionally, "result"
                // and "remark".
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                    try {
                        // A missing "user" or "hasRes" key throws JSONException, which skips
                        // initData and leaves the form empty.
                        JSONObject jsonObject = new JSONObject(result.obj);
                        companyAuthInfo = MyFunc.jsonParce(jsonObject.getString("user"), CompanyAuthInfo.class);
                        hasRes = jsonObject.getBoolean("hasRes");

                        // result and remark are read only when the raw body contains the key and
                        // not the single-quoted null form. For a body with 'result':null,
                        // checkResult stays "" and initData shows the default text.
                        if (resultStr.indexOf("result") != -1) {
                            if(resultStr.indexOf("'result':null")==-1){
                                checkResult = jsonObject.getString("result");
                            }
                        }
                        if (resultStr.indexOf("remark") != -1) {
                            if(resultStr.indexOf("'remark':null")==-1){
                                checkRemark = jsonObject.getString("remark");
                            }
                        }
                        initData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }

            @Override
            public void onFailure(String msg) {
                // On failure, companyAuthInfo stays null and the form stays blank.
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
            }
        };
    }

    private boolean hasRes = false;
    private TextView tv_result,tv_remark;//审核结果
    private String checkResult = "";
    private String checkRemark = "";
    /**
     * Copies the loaded application into the fields that submit sends, so resubmitting without
     * edits keeps the same region ids and image paths.
     */
    private void initData() {
        if (companyAuthInfo != null) {
            // All four levels are created here, so address1 and address2 are non-null after a load
            // and pass submit's region check even if their ids are empty.
            address1 = new WheelBean();
            address2 = new WheelBean();
            address3 = new WheelBean();
            address4 = new WheelBean();
            workAddr = companyAuthInfo.workAddr;
            mainWork = companyAuthInfo.mainWork;

            address1.id = companyAuthInfo.industryProvince;
            address1.text = companyAuthInfo.industryProvinceName;
            address2.id = companyAuthInfo.industryCity;
            address2.text = companyAuthInfo.industryCityName;
            address3.id = companyAuthInfo.industryArea;
            address3.text = companyAuthInfo.industryAreaName;
            address4.id = companyAuthInfo.industryStreet;
            address4.text = companyAuthInfo.industryStreetName;

            file1_id = companyAuthInfo.commonSealAttachment;
            file2_id = companyAuthInfo.fronCardImg;

            et_company_name.setText(companyAuthInfo.company);
            // The region label is filled only when a province id exists; the four names are joined
            // with "/", for example "P/C/A/S".
            if(!TextUtils.isEmpty(companyAuthInfo.industryProvince)){
                tv_area.setText(address1.text+"/"+address2.text+"/"+address3.text+"/"+address4.text);
            }
            et_workAddr.setText(workAddr);
            et_mainWork.setText(mainWork);

            // The server's hasRes flag takes over the panel's visibility from the type-based
            // setting in initView.
            if (hasRes) {
                layout_ststus.setVisibility(View.VISIBLE);
                // These defaults are shown when the server sends no usable result or remark.
                String resultString = "审核不通过";
                String remarkString = "请重新进行认证";
                if(companyAuthInfo!=null){
                    if(!TextUtils.isEmpty(checkResult)){
                        resultString = checkResult;
                    }
                    if(!TextUtils.isEmpty(checkRemark)){
                        remarkString = checkRemark;
                    }
                }
                tv_result.setText(resultString);
                tv_remark.setText(remarkString);

            } else {
                layout_ststus.setVisibility(View.GONE);
            }

            // The existing photos are displayed only for type 3, but the ids are kept either way,
            // so submit accepts them without a new upload.
            if (!TextUtils.isEmpty(file1_id)&&type ==3) {
                // The stored id is treated as a path relative to the file server root.
                String file1_url = "http://203.0.113.10:8080/" + file1_id;
                MyFunc.displayImage(file1_url, imageView1);
            }
            if (!TextUtils.isEmpty(file2_id)&&type ==3) {
                String file2_url = "http://203.0.113.10:8080/" + file2_id;
                MyFunc.displayImage(file2_url, imageView2);
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_area:
                // The picker returns "wheel1" to "wheel4", which onActivityResult handles under
                // SELECT_AREA.
                startActivityForResult(createIntent(JilianFourActivity.class)
                        .putExtra("url", MyUrl.IP + "areaController.do?queryAreaCombobox"), SELECT_AREA);
                break;
            case R.id.auth_tips_01:
                /**
                 * 加盖公章的副本照片
                 */
                showPhotoDialog(R.drawable.auth_company_tips_img_01,1);
                break;
            case R.id.upload_img1:
                // The slot is recorded before the popup opens, because the camera or gallery
                // result reports only its request code.
                flag = 1;
                popupWindow_photo = new SelectImagePopupWindow(this, this);
                popupWindow_photo.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.auth_tips_02:
                /**
                 * 法人身份证正面照片
                 */
                showPhotoDialog(R.drawable.auth_company_tips_img_02,2);
                break;
            case R.id.upload_img2:
                flag = 2;
                popupWindow_photo = new SelectImagePopupWindow(this, this);
                popupWindow_photo.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.submit:
                submit();
                break;
            case R.id.takephoto://拍照按钮
                // Without the permission, a TipDialog asks first, and the system request is made
                // only when the user confirms; onRequestPermissionsResult then repeats the
                // capture.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        new TipDialog(CompanyAuthActivity.this, new TipDialog.TipInterface() {
                            @Override
                            public void okClick() {
                                ActivityCompat.requestPermissions(CompanyAuthActivity.this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                            }
                            @Override
                            public void cancelClick() {
                                showToast("你没有授予照相机权限，请求失败！");
                            }
                        }).setTip("您没有授予照相机权限喔，进入设置？").show();
                } else {
                    // With EXTRA_OUTPUT set, the photo is written to fileUri, so onActivityResult
                    // reads fileUri instead of the returned intent.
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    startActivityForResult(intent, REQUEST_TO_CAMERA);
                }
                break;
            case R.id.selectfromalbum://从相册选择
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    new TipDialog(CompanyAuthActivity.this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            ActivityCompat.requestPermissions(CompanyAuthActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                        }
                        @Override
                        public void cancelClick() {
                            showToast("你没有授予存储权限，请求失败！");
                        }
                    }).setTip("您没有授予存储权限喔，进入设置？").show();
                } else {
                    // The picked item's content Uri comes back in data.getData().
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                    startActivityForResult(intent, REQUEST_TO_IMAGE);
                }
                break;
        }
    }
    /**
     * The parameter type shadows the field of the same name; tapping either the image or the close
     * button dismisses the dialog.
     */
    private void showPhotoDialog(int id,int type) {
        final Dialog dialog = new Dialog(this, R.style.dialog_auth_tips_style);
        dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_bg);
        View view = null;
        if(type==1){
            view = View.inflate(this, R.layout.dialog_auth_tips_01, null);
        }else {
            view = View.inflate(this, R.layout.dialog_auth_tips_02, null);
        }
        ImageView img = (ImageView) view.findViewById(R.id.img);
        img.setBackgroundDrawable(getResources().getDrawable(id));
        img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView close = (ImageView) view.findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
    /**
     * Both the close button and the confirm button dismiss the dialog and finish the activity.
     */
    private void showTipsDialog(int id) {
        final Dialog dialog = new Dialog(this, R.style.dialog_complete_info_style);
        dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_bg);
        View view = View.inflate(this, R.layout.dialog_complete_info, null);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        img.setBackgroundDrawable(getResources().getDrawable(id));

        ImageView close = (ImageView) view.findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        TextView btn_next = (TextView) view.findViewById(R.id.btn_next);
        btn_next.setText("确 定");
        btn_next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * The checks run in order, and only the first failure shows a toast; nothing is sent unless
     * all of them pass.
     */
    private void submit() {
        companyName = et_company_name.getText().toString().trim();
        workAddr = et_workAddr.getText().toString();
        mainWork = et_mainWork.getText().toString();
        if (TextUtils.isEmpty(companyName)) {
            showToast("公司名称不能为空");
        } else if (address1 == null || address2 == null) {
            showToast("所在地区不能为空");
        } else if (TextUtils.isEmpty(workAddr)) {
            showToast("经营地址不能为空");
        } else if (TextUtils.isEmpty(mainWork)) {
            showToast("经营范围不能为空");
        } else if (TextUtils.isEmpty(file1_id)) {
            showToast("必须上传加盖公章的副本");
        } else if (TextUtils.isEmpty(file2_id)) {
            showToast("必须上传法人身份证正面");
        } else if(file1_id.equals("UploadIng")){
            showToast("加盖公章的副本正在上传中");
        }else if(file2_id.equals("UploadIng")){
            showToast("法人身份证正面正在上传中");
        } else {
            // The progress dialog stays up until onSuccess or onFailure hides it.
            cp = new CommitProgress(CompanyAuthActivity.this, "正在连接");
            new MyHttpRequest(MyUrl.IP + "userCertificateController.do?doCorporateCertificationApply") {
                @Override
                public void onSuccess(String resultStr) {
                    cp.hide();
                    JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                    jsonShowMsg(result);
                    // jsonShowMsg shows the server message first; on success the activity finishes
                    // whatever the type.
                    if (jsonIsSuccess(result)) {
                        if (type != 0) {
                            finish();
                        } else {
                            finish();
                        }
                    }
                }

                @Override
                public void onFailure(String msg) {
                    cp.hide();
                    showToast(R.string.toast_connect_fail);
                }

                @Override
                public void buildParams() {
                    // The company name is read again and trimmed, while workAddr and mainWork go
                    // out untrimmed, as submit read them.
                    addParam("company", et_company_name.getText().toString().trim());
                    // A null level or an empty id or name is sent as "" so that every parameter is
                    // always present.
                    addParam("industryProvince", address1 != null && !TextUtils.isEmpty(address1.id) ? address1.id : "");
                    addParam("industryCity", address2 != null && !TextUtils.isEmpty(address2.id) ? address2.id : "");
                    addParam("industryArea", address3 != null && !TextUtils.isEmpty(address3.id) ? address3.id : "");
                    addParam("industryStreet", address4 != null && !TextUtils.isEmpty(address4.id) ? address4.id : "");

                    addParam("industryProvinceName", address1 != null && !TextUtils.isEmpty(address1.text) ? address1.text : "");
                    addParam("industryCityName", address2 != null && !TextUtils.isEmpty(address2.text) ? address2.text : "");
                    addParam("industryAreaName", address3 != null && !TextUtils.isEmpty(address3.text) ? address3.text : "");
                    addParam("industryStreetName", address4 != null && !TextUtils.isEmpty(address4.text) ? address4.text : "");

                    addParam("workAddr", workAddr);
                    addParam("mainWork", mainWork);
                    addParam("commonSealAttachment", file1_id);
                    addParam("fronCardImg", file2_id);
                }
            };
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A level replaces the stored one only when it is non-null and has text. If only "P" and
        // "C" come back, the label becomes "P/C/" while address3 and address4 keep their earlier
        // values and are still submitted.
        if (requestCode == SELECT_AREA && resultCode == RESULT_OK) {
            WheelBean wheelBean1 = (WheelBean) data.getSerializableExtra("wheel1");
            WheelBean wheelBean2 = (WheelBean) data.getSerializableExtra("wheel2");
            WheelBean wheelBean3 = (WheelBean) data.getSerializableExtra("wheel3");
            WheelBean wheelBean4 = (WheelBean) data.getSerializableExtra("wheel4");

            String text = "";
            if (wheelBean1 != null && !TextUtils.isEmpty(wheelBean1.text)){
                text += wheelBean1.text + "/";
                address1 = wheelBean1;
            }

            if (wheelBean2 != null && !TextUtils.isEmpty(wheelBean2.text)){
                text += wheelBean2.text + "/";
                address2 = wheelBean2;
            }

            if (wheelBean3 != null && !TextUtils.isEmpty(wheelBean3.text)){
                text += wheelBean3.text + "/";
                address3 = wheelBean3;
            }

            if (wheelBean4 != null && !TextUtils.isEmpty(wheelBean4.text)){
                text += wheelBean4.text + "/";
                address4 = wheelBean4;
            }
            tv_area.setText(text);

        }
        if (requestCode == REQUEST_TO_CAMERA && resultCode == RESULT_OK) {
            // The scaled bitmap is both shown in the slot and written to a new timestamped file,
            // and that file is what gets uploaded.
            Bitmap bmNew = BitmapUtils.scaleBitmap(this, fileUri, 250, 100);
            File tmpFile = BitmapUtils.BitmapToFile(bmNew, MyConstant.IMAGE_DIR, "upload_file_" + System.currentTimeMillis() + "_idcard.jpg");
            // With flag 0, the file is still written but no slot or upload is updated.
            if (flag == 1) {
                file1 = tmpFile;
                imageView1.setImageBitmap(bmNew);
                sendPotrait(file1, "commonSealAttachment");
            } else if (flag == 2) {
                file2 = tmpFile;
                imageView2.setImageBitmap(bmNew);
                sendPotrait(file2, "fronCardImg");
            }
            // The popup is closed whichever slot was handled.
            if (popupWindow_photo != null) {
                popupWindow_photo.dismiss();
            }
        } else if (requestCode == REQUEST_TO_IMAGE && resultCode == RESULT_OK) {
            // Gallery picks return their content Uri in data, unlike camera results, which use
            // fileUri.
            Uri uri = data.getData();
            Bitmap bmNew = BitmapUtils.scaleBitmap(this, uri, 250, 100);
            File tmpFile = BitmapUtils.BitmapToFile(bmNew, MyConstant.IMAGE_DIR, "upload_file_" + System.currentTimeMillis() + "_idcard.jpg");
            if (flag == 1) {
                file1 = tmpFile;
                imageView1.setImageBitmap(bmNew);
                sendPotrait(file1, "commonSealAttachment");
            } else if (flag == 2) {
                file2 = tmpFile;
                imageView2.setImageBitmap(bmNew);
                sendPotrait(file2, "fronCardImg");
            }
            if (popupWindow_photo != null) {
                popupWindow_photo.dismiss();
            }
        }
    }

    /**
     * type is the server field name; it is sent as the upload's part name and also picks whether
     * file1_id or file2_id receives the result.
     */
    private void sendPotrait(final File tempFile, final String type) {
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
            @Override
            public void onUploadDone(int responseCode, final String message) {
                // A reply that does not start with "{" counts as a failed upload, and a toast is
                // posted to the UI thread.
                if (message.trim().startsWith(("{"))) {
                    final JsonResult jsonResult = JSON.parseObject(message, JsonResult.class);
                    // On session expiry, autoLogin runs first; if it succeeds, the same file and
                    // field are uploaded again, which registers a new listener.
                    if (jsonResult.status != null && jsonResult.status.equals("sessionTimeOut")) {//如果sessionid已过期
                        MyHttpRequest.autoLogin(new MyHttpRequest.LoginCallBack() {
                            @Override
                            public void onSuccess(String resultStr) {
                                sendPotrait(tempFile, type);
                            }

                            @Override
                            public void onFailure(String msg) {
                                showToast(R.string.toast_connect_fail);
                            }
                        });
                    } else {
                        // obj is parsed as an array, and its first element's downloadUrl becomes
                        // the id. An empty array shows a failure toast and leaves the id as
                        // progress set it, so submit stays blocked on "UploadIng" until a later
                        // upload succeeds.
                        if (jsonObjNotNull(jsonResult) && JSON.parseArray(jsonResult.obj).size() != 0) {
                            if (type.equals("commonSealAttachment")) {
                                file1_id = JSON.parseArray(jsonResult.obj).getJSONObject(0).getString("downloadUrl");
                            } else if (type.equals("fronCardImg")) {
                                file2_id = JSON.parseArray(jsonResult.obj).getJSONObject(0).getString("downloadUrl");
                            }
                            // The server message is shown on the UI thread through runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    jsonShowMsg(jsonResult);
                                }
                            });
                        } else {
                            showToast(R.string.toast_connect_fail);
                        }
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(R.string.toast_connect_fail);
                        }
                    });
                }
            }

            @Override
            public void onUploadProcess(int uploadSize) {
                // Each progress event marks the slot as uploading, then compares uploadSize with
                // the byte count from available(), showing the success toast when they match. For
                // a 48000-byte file, the toast appears once the reported size reaches 48000; if
                // the file cannot be read, the count stays 0.
                if (type.equals("commonSealAttachment")) {
                    file1_id = "UploadIng";

                    FileInputStream fis = null;
                    int b = 0;
                    try {
                        // The size comes from the file1 field, not tempFile, so it reflects
                        // whichever photo was last assigned to the slot.
                        fis = new FileInputStream(file1);
                        b = fis.available();
                        fis.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (uploadSize == b) {
                        showToast("加盖公章的副本照片上传成功");
                    }
                }
                if (type.equals("fronCardImg")) {
                    file2_id = "UploadIng";
                    FileInputStream fis = null;
                    int b = 0;
                    try {
                        fis = new FileInputStream(file2);
                        b = fis.available();
                        fis.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (uploadSize == b) {
                        showToast("法人身份证正面照片上传成功");
                    }
                }
            }

            @Override
            public void initUpload(int fileSize) {
            }
        });
        // The upload sends no form fields besides the file.
        Map<String, String> params = new HashMap<>();
        uploadUtil.uploadFile(tempFile, type, "http://203.0.113.10:8080/attachController.do?uploadFiles", params);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When granted, the action that was blocked is repeated; a cancelled request gives empty
        // arrays and ends in the refusal toast.
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intent, REQUEST_TO_CAMERA);
            } else {
                showToast("你没有授予照相机权限，请求失败！");
            }
        } else if(requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // This repeats the gallery pick that was waiting for storage permission, with the
                // same request code, so the result takes the normal path.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                startActivityForResult(intent, REQUEST_TO_IMAGE);
            } else {
                showToast("你没有授予存储权限，请求失败！");
            }
        }
    }
}
