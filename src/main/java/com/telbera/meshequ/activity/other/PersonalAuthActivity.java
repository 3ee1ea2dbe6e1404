/*
 * Lets the user submit a real-name certification with their name and one hand-held ID photo.
 * initView reads the launch mode, optionally loads the audit status and earlier data, and wires
 * the clicks. Tapping the image area opens a camera/album chooser; the picked image is scaled,
 * written to a file and uploaded at once through UploadUtil. While the upload runs, file_id holds
 * the marker "UploadIng"; when it finishes, file_id holds the server's downloadUrl. Submit checks
 * the inputs in order and posts trueName and that file_id, so the upload has to finish first.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.JsonResult;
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

public class PersonalAuthActivity extends SwipeBackActivity implements
        View.OnClickListener {
    /**
     * Request codes used to tell results apart: the first two are checked in onActivityResult, the
     * permission codes in onRequestPermissionsResult.
     */
    public static int REQUEST_TO_CAMERA = 101;
    public static int REQUEST_TO_IMAGE = 102;
    public static int MY_PERMISSIONS_REQUEST_CAMERA = 0x01;
    public static int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 0x02;
    private EditText et_zsxm;
    private ImageView auth_img_01;
    private LinearLayout auth_img_layout_01;
    private TextView auth_tips_01;
    private CheckBox agree_checkbox;
    private Button btn_submit;
    private CommitProgress cp;
    private TextView tv_result,tv_remark;
    private LinearLayout layout_ststus;

    /**
     * Resized image file last sent for upload. sendPotrait's progress callback reads its size, so
     * it must be assigned before sendPotrait is called.
     */
    private File file;
    /**
     * Value sent as inHandCardImg on submit. It is null until a photo is chosen, "UploadIng" while
     * an upload is in progress, and a server downloadUrl once the upload is done or earlier data
     * is loaded.
     */
    private String file_id;
    /**
     * The camera app writes the full-size photo to this path. The timestamp in the name makes each
     * new instance use a fresh path, which is why onSaveInstanceState keeps the old one across
     * recreation.
     */
    private Uri fileUri = Tools.getUriFromFile(new File(Tools
            .createImagePath("camera_temp_img_"
                    + System.currentTimeMillis() + ".jpg")));

    /**
     * Image slot the chooser was opened for. Only 1 is ever set, and onActivityResult ignores a
     * picked image unless flag is 1.
     */
    private int flag = 0;
    /**
     * Launch mode from the intent. Any non-zero value pre-fills the name from the server; 3 also
     * shows the audit status and the earlier ID photo.
     */
    private int type = 0;

    private boolean isGuide = false;//是否为引导认证

    /**
     * Starts the screen with the mode and guide flag that initView reads back from the extras.
     */
    public static void launche(Context ctx, int type, boolean isGuide) {
        Intent intent = new Intent();
        intent.setClass(ctx, PersonalAuthActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("isGuide", isGuide);
        ctx.startActivity(intent);
    }

    @Override
    public void onResume() {
        // isGuide is read from the intent in initView, so in guide mode checkHasSafePwd runs again
        // on every resume, including after returning from the camera or album.
        super.onResume();
        if (isGuide) {
            checkHasSafePwd();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The camera app may run while this activity is destroyed. Saving flag and fileUri lets
        // onActivityResult read the photo from the same path and still treat it as slot 1.
        super.onSaveInstanceState(outState);
        outState.putInt("flag", flag);
        outState.putParcelable("fileUri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The current flag is the fallback, and fileUri is replaced only when a saved value
        // exists. Otherwise the initializer's fresh path stays.
        flag = savedInstanceState.getInt("flag", flag);
        Uri savedUri = savedInstanceState.getParcelable("fileUri");
        if (savedUri != null) {
            fileUri = savedUri;
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_personal_auth);

        initSwipeBackView();

        titleText("达人认证");

        type = getIntent().getIntExtra("type", 0);
        isGuide = getIntent().getBooleanExtra("isGuide", false);

        layout_ststus = (LinearLayout) findViewById(R.id.layout_ststus);
        tv_result = (TextView) findViewById(R.id.tv_result);
        tv_remark = (TextView) findViewById(R.id.tv_remark);

        // Only mode 3 shows the status block and asks the server for the latest audit result;
        // other modes hide it and make no status request.
        if (type == 3){
            layout_ststus.setVisibility(View.VISIBLE);
            getStatus();
        }else {
            layout_ststus.setVisibility(View.GONE);
        }


        et_zsxm = (EditText) findViewById(R.id.et_zsxm);

        auth_img_layout_01 = (LinearLayout) findViewById(R.id.auth_img_layout_01);
        auth_img_layout_01.setOnClickListener(this);
        auth_img_01 = (ImageView) findViewById(R.id.auth_img_01);
        auth_tips_01 = (TextView) findViewById(R.id.auth_tips_01);
        auth_tips_01.setOnClickListener(this);

        agree_checkbox = (CheckBox) generateFindViewById(R.id.agree_checkbox);
        setClickListenerWithNetCheck(findViewById(R.id.tv_agreement), new BaseActivity.MyClickListener() {
            @Override
            public void onClick() {
                //用户协议
                CommonWebViewActivity.launche(PersonalAuthActivity.this, "您好小me认证协议", MyUrl.IP + "loginController.do?darenAgree");
            }
        });

        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        // Runs in every mode. What it fills in depends on type (see getData).
        getData();
    }

    /**
     * Constructing the anonymous MyHttpRequest is all this code does to send the request;
     * buildParams supplies type=realName. If result.obj lacks either key, the JSONException is
     * logged and the texts keep the defaults, which report a failed audit and ask to certify
     * again.
     */
    private void getStatus() {
        new MyHttpRequest(MyUrl.IP + "userCertificateController.do?checkAuditState") {
            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // Stops when the activity is finishing or the response has no usable payload, so
                // no view is updated after the screen closes.
                if (isFinishing() || !jsonObjNotNull(result)) {
                    showToast(R.string.toast_connect_fail);
                    return;
                }

                String resultString = "审核不通过" ;
                String remarkString = "请重新进行认证";
                try {
                     resultString = new JSONObject(result.obj).getString("result");
                     remarkString = new JSONObject(result.obj).getString("remark");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                tv_result.setText(resultString);
                tv_remark.setText(remarkString);
            }

            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("type", "realName");
            }
        };
    }

    /**
     * Fetches the member's stored real-name info with no parameters. With a non-zero type the name
     * is pre-filled. With type 3 and a stored image, that image is shown and its path is put in
     * file_id, so the user can resubmit without uploading again.
     */
    private void getData() {
        new MyHttpRequest(MyUrl.IP + "userCertificateController.do?memberRealNameInfoForApp") {
            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (isFinishing() || !jsonObjNotNull(result)) {
                    return;
                }
                JsonData data = MyFunc.jsonParce(result.obj, JsonData.class);
                // A payload that does not parse as JsonData leaves the form empty; no toast is
                // shown.
                if (data == null) {
                    return;
                }
                if(type != 0){
                    et_zsxm.setText(data.trueName);
                }

                if (!TextUtils.isEmpty(data.inHandCardImg) && type == 3) {
                    MyFunc.displayImage("http://203.0.113.10:8080/" + data.inHandCardImg, auth_img_01);
                    file_id = data.inHandCardImg;
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {

            }
        };
    }

    /**
     * Parsed by field name from result.obj in getData. userName is parsed but never read here.
     */
    static class JsonData {
        public String trueName;
        public String inHandCardImg;
        public String userName;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Checks run in order and the first one that fails shows its toast and stops.
                // Example: the user picked a photo whose upload is still running. file_id is
                // "UploadIng", which is not empty, so the second check passes and the fourth one
                // catches it.
                if(TextUtils.isEmpty(et_zsxm.getText().toString().trim())){
                    showToast("请输入你的真实姓名");
                    break;
                }
                if (TextUtils.isEmpty(file_id)) {
                    showToast("请选择手持身份证照片");
                    break;
                }

                if (!agree_checkbox.isChecked()) {
                    showToast("请先已阅读并同意您好小me认证协议！");
                    break;
                }

                if (file_id.equals("UploadIng")) {
                    showToast("手持身份证照片正在上传中");
                    break;
                }

                // The progress dialog is hidden in both callbacks. The screen closes only when
                // jsonIsSuccess accepts the result; otherwise jsonShowMsg shows the server's
                // message and the form stays open.
                cp = new CommitProgress(this, "正在连接");
                new MyHttpRequest(MyUrl.IP + "userCertificateController.do?realName") {

                    @Override
                    public void onSuccess(String resultStr) {
                        cp.hide();
                        JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                        jsonShowMsg(result);
                        if (jsonIsSuccess(result)) {
                            // Both branches finish the activity, so the mode makes no difference
                            // after a successful submit.
                            if(type != 0){
                                finish();
                            }else {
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
                        // The name is trimmed the same way as in the empty check, so whitespace
                        // around it is never sent.
                        addParam("trueName", et_zsxm.getText().toString().trim());
                        addParam("inHandCardImg", file_id);
                    }
                };
                break;
            case R.id.auth_tips_01:
                // The second argument picks dialog_auth_tips_01 in showPhotoDialog.
                showPhotoDialog(R.drawable.auth_person_tips_img_01, 1);
                break;
            case R.id.auth_img_layout_01:
                // Must be set before the chooser opens, because onActivityResult only uses an
                // image when flag is 1.
                flag = 1;
                popupWindow_photo = new SelectImagePopupWindow(
                        PersonalAuthActivity.this, PersonalAuthActivity.this);
                popupWindow_photo.showAtLocation(findViewById(R.id.root),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            // takephoto and selectfromalbum are views in SelectImagePopupWindow, which routes its
            // clicks here because this activity is passed as its listener.
            case R.id.takephoto:
                // Without the permission, a TipDialog asks first. Only its OK button starts the
                // system request, and onRequestPermissionsResult then launches the camera itself.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // 申请权限
                    new TipDialog(this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            ActivityCompat.requestPermissions(
                                    PersonalAuthActivity.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    MY_PERMISSIONS_REQUEST_CAMERA);
                        }

                        @Override
                        public void cancelClick() {
                            showToast("你没有授予照相机权限，请求失败！");
                        }
                    }).setTip("您没有授予照相机权限喔，进入设置？").show();
                } else {
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // EXTRA_OUTPUT makes the camera write to fileUri, so onActivityResult reads
                    // the image from there and not from the result intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    startActivityForResult(intent, REQUEST_TO_CAMERA);
                }
                break;
            case R.id.selectfromalbum:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // 申请权限
                    new TipDialog(this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            ActivityCompat.requestPermissions(
                                    PersonalAuthActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                        }

                        @Override
                        public void cancelClick() {
                            showToast("你没有授予存储权限，请求失败！");
                        }
                    }).setTip("您没有授予存储权限喔，进入设置？").show();
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            IMAGE_UNSPECIFIED);
                    startActivityForResult(intent, REQUEST_TO_IMAGE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The type parameter hides the field of the same name: 1 selects layout 01 and any other value
     * selects 02. Tapping either the image or the close icon dismisses the dialog.
     */
    private void showPhotoDialog(int id, int type) {
        final Dialog dialog = new Dialog(this, R.style.dialog_auth_tips_style);
        dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_bg);

        View view = null;
        if (type == 1) {
            view = View.inflate(this,
                    R.layout.dialog_auth_tips_01, null);

        } else {
            view = View.inflate(this,
                    R.layout.dialog_auth_tips_02, null);
        }

        ImageView img = (ImageView) view.findViewById(R.id.img);
        img.setBackgroundDrawable(getResources().getDrawable(id));
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        ImageView close = (ImageView) view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Both the close icon and the confirm button dismiss the dialog and then finish the activity.
     */
    private void showTipsDialog(int id) {
        final Dialog dialog = new Dialog(this,
                R.style.dialog_complete_info_style);
        dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_bg);

        View view = View.inflate(this,
                R.layout.dialog_complete_info, null);

        ImageView img = (ImageView) view.findViewById(R.id.img);
        img.setBackgroundDrawable(getResources().getDrawable(id));

        ImageView close = (ImageView) view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                finish();
            }
        });

        TextView btn_next = (TextView) view.findViewById(R.id.btn_next);
        btn_next.setText("确 定");
        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * type is the upload field name, passed to uploadFile, and also decides which result field to
     * fill; only "inHandCardImg" is handled. On a sessionTimeOut reply it logs in again through
     * autoLogin and then calls itself with the same file and type.
     */
    private void sendPotrait(final File tempFile, final String type) {
        final String urlString = "http://203.0.113.10:8080/attachController.do?uploadFiles";

        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil
                .setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {

                    @Override
                    public void onUploadProcess(int uploadSize) {
                        if (type.equals("inHandCardImg")) {
                            // Marking the upload as running here is what makes submit refuse while
                            // the upload has not finished.
                            file_id = "UploadIng";
                            int size = 0;
                            FileInputStream fis;
                            try {
                                // The size comes from the file field, not tempFile; both are the
                                // same file because onActivityResult assigns file just before
                                // calling this. Example: for a 48000-byte file, the toast appears
                                // when the callback reports 48000 bytes uploaded.
                                fis = new FileInputStream(file);
                                size = fis.available();
                                fis.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (uploadSize == size) {
                                showToast("手持身份证照片上传成功");
                            }
                        }
                    }

                    @Override
                    public void onUploadDone(int responseCode, String message) {
                        // A reply that does not start with "{" counts as a failure and shows the
                        // failure toast on the UI thread.
                        if (message.trim().startsWith("{")) {
                            final JsonResult jsonResult = JSON.parseObject(message, JsonResult.class);
                            if (jsonResult.status != null && jsonResult.status.equals("sessionTimeOut")) {
                                // 重新登录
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
                                return;
                            }
                            // obj is parsed as a JSON array. If it is empty, file_id stays
                            // "UploadIng" and submit keeps refusing until a new upload succeeds.
                            if (!jsonObjNotNull(jsonResult) || JSON.parseArray(jsonResult.obj).size() == 0) {
                                showToast(R.string.toast_connect_fail);
                            } else {
                                if (type.equals("inHandCardImg")) {
                                    // The first uploaded entry's downloadUrl becomes the value
                                    // submit later sends as inHandCardImg.
                                    file_id = JSON.parseArray(jsonResult.obj).getJSONObject(0).getString("downloadUrl");
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        jsonShowMsg(jsonResult);
                                    }
                                });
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
                    public void initUpload(int fileSize) {
                    }
                });
        // No extra form fields are sent; the field name travels in type.
        Map<String, String> params = new HashMap<String, String>();
        uploadUtil.uploadFile(tempFile, type, urlString, params);

    }

    /*
     * 拍照或者从相册选取完照片后返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera and album results go through the same steps: scale the image, write it under a
        // timestamped name in IMAGE_DIR, upload it, preview it and close the chooser. A cancelled
        // result (not RESULT_OK) does nothing.
        if (requestCode == REQUEST_TO_CAMERA && resultCode == RESULT_OK) {
            Bitmap bmNew = BitmapUtils.scaleBitmap(
                    PersonalAuthActivity.this, fileUri, 250, 100);
            File tmpFile = BitmapUtils.BitmapToFile(bmNew,
                    MyConstant.IMAGE_DIR, "upload_file_"
                            + System.currentTimeMillis() + "_idcard.jpg");
            if (flag == 1) {
                file = tmpFile;
                sendPotrait(file, "inHandCardImg");
                auth_img_01.setImageBitmap(bmNew);
            }
            if (popupWindow_photo != null) {
                popupWindow_photo.dismiss();
            }
        } else if (requestCode == REQUEST_TO_IMAGE && resultCode == RESULT_OK) {
            // For the album, the image URI comes from the result intent, while the camera's image
            // sits at fileUri.
            Uri uri = data.getData();
            Bitmap bmNew = BitmapUtils.scaleBitmap(
                    PersonalAuthActivity.this, uri, 250, 100);
            File tmpFile = BitmapUtils.BitmapToFile(bmNew,
                    MyConstant.IMAGE_DIR, "upload_file_"
                            + System.currentTimeMillis() + "_idcard.jpg");
            if (flag == 1) {
                file = tmpFile;
                sendPotrait(file, "inHandCardImg");
                auth_img_01.setImageBitmap(bmNew);
            }
            if (popupWindow_photo != null) {
                popupWindow_photo.dismiss();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The two branches repeat the camera and album launches from onClick. A denied or empty
        // grantResults only shows the same toast as cancelling the TipDialog.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // grantResults can be empty when the request is interrupted, so its length is checked
            // before index 0 is read.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intent, REQUEST_TO_CAMERA);
            } else {
                // Permission Denied
                showToast("你没有授予照相机权限，请求失败！");
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_UNSPECIFIED);
                startActivityForResult(intent, REQUEST_TO_IMAGE);
            } else {
                // Permission Denied
                showToast("你没有授予存储权限，请求失败！");
            }
        }
    }

    /**
     * MIME filter for ACTION_PICK, so only images can be picked from the gallery.
     */
    private static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Created again on each tap of the image area and dismissed after a successful result. It is
     * still null if no chooser has been opened yet, hence the null checks.
     */
    private SelectImagePopupWindow popupWindow_photo;
}
