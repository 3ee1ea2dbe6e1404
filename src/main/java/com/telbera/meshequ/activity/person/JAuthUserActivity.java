/*
 * Runs the real-name verification screen: the user types a name and ID number, picks a photo of
 * themselves holding the ID card from the camera or the gallery, and submits. The chosen photo is
 * scaled, written to a file and uploaded. The upload response fills file_id, and the submit
 * request then sends it with the name and ID number. When launched with type 3, the screen also
 * fetches and shows the current audit result, and reuses the stored photo path. file_id links the
 * upload callbacks to the submit handler, while flag and fileUri are saved across recreation so a
 * camera result can still be handled by a rebuilt activity.
 */
package com.telbera.meshequ.activity.person;

import android.Manifest;
import android.app.Dialog;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.other.CommonWebViewActivity;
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
import com.telbera.meshequ.util.UploadUtil.OnUploadProcessListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JAuthUserActivity extends BaseActivity implements OnClickListener {
    private EditText et_name, et_idcode;
    private LinearLayout auth_img_layout_01;
    private ImageView auth_img_01;
    private TextView auth_tips_01, tv_result, tv_remark;
    private Button btn_submit;
    /**
     * Photo path sent on submit: empty until a photo is uploaded or the stored one is loaded for
     * type 3, set to the marker "UploadIng" while upload progress is reported, then replaced by
     * the downloadUrl from the upload response.
     */
    private String file_id;
    private CheckBox agree_checkbox;
    private LinearLayout layout_ststus;

    private CommitProgress cp;

    /**
     * The camera writes its full-size image to this location; the timestamp makes the name differ
     * per instance, which is why the value is saved and restored rather than recomputed.
     */
    private Uri fileUri = Uri.fromFile(new File(Tools.createImagePath("camera_temp_img_" + System.currentTimeMillis() + ".jpg")));
    /**
     * The scaled copy currently being uploaded; onUploadProcess reads its size to tell when the
     * whole file has been sent.
     */
    private File file;// 上传的文件

    private static final String IMAGE_UNSPECIFIED = "image/*";// 相册返回的数据类型
    /**
     * Request codes that let onActivityResult tell a camera result from a gallery pick.
     */
    public static int REQUEST_TO_CAMERA = 101, REQUEST_TO_IMAGE = 102;
    private SelectImagePopupWindow popupWindow_photo;
    /**
     * Set to 1 when the photo area is tapped; onActivityResult only uploads and previews the image
     * when it is 1.
     */
    private int flag = 0;
    private int type = 0; // 为3时显示认证状态

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so that if the activity is rebuilt while the camera or gallery is open, the result
        // still finds the right slot and the image the camera wrote.
        outState.putInt("flag", flag);
        outState.putParcelable("fileUri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Falls back to 0 when nothing was saved; a null saved Uri leaves the freshly built
        // fileUri in place.
        flag = savedInstanceState.getInt("flag", 0);
        Uri savedUri = savedInstanceState.getParcelable("fileUri");
        if (savedUri != null) {
            fileUri = savedUri;
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_jauth_user);
        // Read before any view setup because it decides both whether the status panel shows and
        // how getData fills the form.
        type = getIntent().getIntExtra("type", 0);
        titleText("实名认证");
        layout_ststus = (LinearLayout) findViewById(R.id.layout_ststus);
        tv_result = (TextView) findViewById(R.id.tv_result);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        // Only type 3 shows the audit panel and asks the server for the audit state; other types
        // hide it and send no status request.
        if (type == 3) {
            layout_ststus.setVisibility(View.VISIBLE);
            getStatus();
        } else {
            layout_ststus.setVisibility(View.GONE);
        }

        et_idcode = (EditText) findViewById(R.id.et_idcode);
        et_name = (EditText) findViewById(R.id.et_name);

        auth_img_layout_01 = (LinearLayout) findViewById(R.id.auth_img_layout_01);
        auth_img_layout_01.setOnClickListener(this);
        auth_img_01 = (ImageView) findViewById(R.id.auth_img_01);


        auth_tips_01 = (TextView) findViewById(R.id.auth_tips_01);
        auth_tips_01.setOnClickListener(this);

        agree_checkbox = generateFindViewById(R.id.agree_checkbox);

        // The agreement link opens the agreement page in the shared web view screen; the user must
        // still tick agree_checkbox before submit is accepted.
        setClickListenerWithNetCheck(findViewById(R.id.tv_agreement), new MyClickListener() {

            @Override
            public void onClick() {
                CommonWebViewActivity.launche(JAuthUserActivity.this, "ME社区认证协议", MyUrl.IP + "loginController.do?darenAgree");
            }
        });

        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        // Prefills the form from the server's stored verification info, so it runs after every
        // view it writes to has been found.
        getData();
    }

    /**
     * Asks for the audit state with type=realName, then reads "result" and "remark" from the JSON
     * object in result.obj. Both reads share one try block, so if "result" is present but "remark"
     * is missing, the real result is shown with the default remark text.
     */
    private void getStatus() {
        new MyHttpRequest(MyUrl.IP + "userCertificateController.do?checkAuditState") {
            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // The isFinishing check keeps a late response from writing to views of an activity
                // that is already closing.
                if (!isFinishing() && jsonObjNotNull(result)) {
                    String resultString = "审核不通过";
                    String remarkString = "请重新进行认证";
                    try {
                        resultString = new JSONObject(result.obj).getString("result");
                        remarkString = new JSONObject(result.obj).getString("remark");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    tv_result.setText(resultString);
                    tv_remark.setText(remarkString);
                } else {
                    showToast(R.string.toast_connect_fail);
                }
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
     * Target for parsing result.obj in getData; fields are matched by name, and only trueName and
     * inHandCardImg are read.
     */
    static class JsonData {
        public String inHandCardImg, userName, trueName;
    }


    /**
     * Sends no parameters. Any nonzero type prefills the name. Only type 3 with a non-empty image
     * path shows the stored photo and copies the path into file_id, so the user can resubmit
     * without uploading again.
     */
    private void getData() {
        new MyHttpRequest(MyUrl.IP + "userCertificateController.do?memberRealNameInfoForApp") {
            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (!isFinishing() && jsonObjNotNull(result)) {
                    JsonData data = MyFunc.jsonParce(result.obj, JsonData.class);
                    if (data != null) {
                        if (type != 0) {
                            et_name.setText(data.trueName);
                        }
                        if (!TextUtils.isEmpty(data.inHandCardImg) && type == 3) {
                            MyFunc.displayImage("http://203.0.113.10:8081/" + data.inHandCardImg, auth_img_01);
                            file_id = data.inHandCardImg;
                        }
                    }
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

    @Override
    public void onClick(View v) {
        // Serves both the form's own views and the popup's takephoto and selectfromalbum buttons,
        // because SelectImagePopupWindow is built with this activity as its listener.
        switch (v.getId()) {
            case R.id.btn_submit:
                // Checks run in order: name, ID number, photo, agreement, upload in progress. For
                // example, while an upload is running file_id holds "UploadIng", so it passes the
                // empty check here and is stopped by the marker check further down.
                if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                    showToast("请输入你的真实姓名");
                    return;
                }
                if (TextUtils.isEmpty(et_idcode.getText().toString().trim())) {
                    showToast("请输入你的身份证号");
                    return;
                }
                if (TextUtils.isEmpty(file_id)) {
                    showToast("请选择手持身份证照片");
                    return;
                }
                if (!agree_checkbox.isChecked()) {
                    showToast("请先已阅读并同意ME社区认证协议！");
                    return;
                }
                if (file_id.equals("UploadIng")) {
                    showToast("手持身份证照片正在上传中");
                    return;
                }

                // The progress dialog created here is hidden in both the success and failure
                // callbacks of the request that follows.
                cp = new CommitProgress(JAuthUserActivity.this, "正在连接");
                new MyHttpRequest(MyUrl.IP + "userCertificateController.do?realUserName") {
                    @Override
                    public void onSuccess(String resultStr) {
                        cp.hide();
                        JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                        jsonShowMsg(result);
                        // On success the screen closes whatever the type; jsonShowMsg has already
                        // shown the server's message either way.
                        if (JAuthUserActivity.this.jsonIsSuccess(result)) {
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
                        // Values are read again and trimmed when the request builds its
                        // parameters, matching what the validation above checked.
                        addParam("trueName", et_name.getText().toString().trim());
                        addParam("IDCode", et_idcode.getText().toString().trim());
                        addParam("inHandCardImg", file_id);
                    }
                };
                break;
            case R.id.auth_tips_01:
                // Shows the example image for the hand-held ID photo, using the type 1 dialog
                // layout.
                showPhotoDialog(R.drawable.auth_person_tips_img_01, 1);
                break;
            case R.id.auth_img_layout_01:
                // Marks the hand-held photo as the slot the coming camera or gallery result
                // belongs to.
                flag = 1;
                popupWindow_photo = new SelectImagePopupWindow(this, this);
                popupWindow_photo.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.takephoto:
                // Without camera permission, a TipDialog asks first; choosing OK requests the
                // permission, and onRequestPermissionsResult then launches the camera if it is
                // granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    new TipDialog(this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            ActivityCompat.requestPermissions(JAuthUserActivity.this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                        }

                        @Override
                        public void cancelClick() {
                            showToast("你没有授予照相机权限，请求失败！");
                        }
                    }).setTip("您没有授予照相机权限喔，进入设置？").show();
                } else {
                    //用户同意使用照相机
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT set, the camera writes the image to fileUri, so
                    // onActivityResult reads the picture from fileUri rather than from the
                    // returned Intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    startActivityForResult(intent, REQUEST_TO_CAMERA);
                }
                break;

            case R.id.selectfromalbum:
                // Same flow as the camera branch, but for storage read permission before opening
                // the gallery.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    new TipDialog(this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            ActivityCompat.requestPermissions(JAuthUserActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                        }

                        @Override
                        public void cancelClick() {
                            showToast("你没有授予存储权限，请求失败！");
                        }
                    }).setTip("您没有授予存储权限喔，进入设置？").show();
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);

                    // Picks from the external image store; the chosen item's Uri comes back
                    // through data.getData() in onActivityResult.
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                    startActivityForResult(intent, REQUEST_TO_IMAGE);
                }
                break;
        }
    }


    /**
     * The type parameter hides the field of the same name: 1 selects the first tips layout, and
     * any other value selects the second. Tapping the image or the close icon dismisses the
     * dialog.
     */
    private void showPhotoDialog(final int id, int type) {
        final Dialog dialog = new Dialog(this, R.style.dialog_auth_tips_style);
        dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_bg);
        View view;

        if (type == 1) {
            view = View.inflate(this, R.layout.dialog_auth_tips_01, null);

        } else {
            view = View.inflate(this, R.layout.dialog_auth_tips_02, null);
        }

        ImageView img = (ImageView) view.findViewById(R.id.img);
        img.setBackgroundDrawable(getResources().getDrawable(id));
        img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        ImageView close = (ImageView) view.findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener() {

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
    private void showTipsDialog(final int id) {
        final Dialog dialog = new Dialog(this, R.style.dialog_complete_info_style);
        dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_bg);

        View view = View.inflate(this, R.layout.dialog_complete_info, null);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        img.setBackgroundDrawable(getResources().getDrawable(id));
        ImageView close = (ImageView) view.findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                finish();
            }
        });
        TextView btn_next = (TextView) view.findViewById(R.id.btn_next);
        btn_next.setText("确 定");
        btn_next.setOnClickListener(new OnClickListener() {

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
     * Registers a new upload listener on the UploadUtil instance and then uploads tempFile, with
     * type as the upload field name. Progress marks file_id as uploading, and completion parses
     * the response into a new file_id or shows an error.
     */
    private void sendPotrait(final File tempFile, final String type) {
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(new OnUploadProcessListener() {

            @Override
            public void initUpload(int fileSize) {
            }

            @Override
            public void onUploadProcess(int uploadSize) {
                // Only the "inHandCardImg" field affects file_id. Completion is detected when the
                // reported uploadSize equals the byte count available() returns for the file
                // field. For a 40000-byte file, the toast appears on the callback that reports
                // 40000.
                if (type.equals("inHandCardImg")) {
                    file_id = "UploadIng";
                    int size = 0;
                    try {
                        FileInputStream fis = new FileInputStream(file);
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
            public void onUploadDone(int responseCode, final String message) {
                // Only a body starting with "{" is parsed as JSON; any other body is treated as a
                // failed connection.
                if (message.trim().startsWith("{")) {
                    final JsonResult jsonResult = JSON.parseObject(message, JsonResult.class);
                    // On a session timeout, the code logs in again and then calls sendPotrait with
                    // the same file and field, so the upload is repeated from the start.
                    if (jsonResult.status != null && jsonResult.status.equals("sessionTimeOut")) {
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
                    } else if (jsonObjNotNull(jsonResult) && JSON.parseArray(jsonResult.obj).size() != 0) {
                        if (type.equals("inHandCardImg")) {
                            file_id = JSON.parseArray(jsonResult.obj).getJSONObject(0).getString("downloadUrl");
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                jsonShowMsg(jsonResult);
                            }
                        });
                    } else {
                        showToast(R.string.toast_connect_fail);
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
        });

        // No extra form fields are sent with the upload; only the file goes under the field name
        // given by type.
        Map<String, String> params = new HashMap<String, String>();
        uploadUtil.uploadFile(tempFile, type, "http://files.example:8080/attachController.do?uploadFiles", params);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera image is read back from fileUri, scaled by BitmapUtils.scaleBitmap with the
        // arguments 250 and 100, and saved under IMAGE_DIR with a timestamped name so each pick
        // gets its own upload file.
        if (requestCode == REQUEST_TO_CAMERA && resultCode == RESULT_OK) {
            Bitmap bmNew = BitmapUtils.scaleBitmap(this, fileUri, 250, 100);

            File tmpFile = BitmapUtils.BitmapToFile(bmNew, MyConstant.IMAGE_DIR, "upload_file_" + System.currentTimeMillis() + "_idcard.jpg");

            // Uploads and previews only when the photo area started this pick; the popup is
            // dismissed either way.
            if (flag == 1) {
                file = tmpFile;
                sendPotrait(file, "inHandCardImg");
                auth_img_01.setImageBitmap(bmNew);
            }

            if (popupWindow_photo != null) {
                popupWindow_photo.dismiss();
            }

        } else if (requestCode == REQUEST_TO_IMAGE && resultCode == RESULT_OK) {
            // Gallery results carry the picked image's Uri in the Intent, unlike camera results,
            // which use fileUri.
            Uri uri = data.getData();
            Bitmap bmNew = BitmapUtils.scaleBitmap(this, uri, 250, 100);

            File tmpFile = BitmapUtils.BitmapToFile(bmNew, MyConstant.IMAGE_DIR, "upload_file_" + System.currentTimeMillis() + "_idcard.jpg");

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


    /**
     * Request codes passed to requestPermissions in onClick and matched in
     * onRequestPermissionsResult.
     */
    public static int MY_PERMISSIONS_REQUEST_CAMERA = 1, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // grantResults can be empty when the request is interrupted, so its length is checked
            // before reading the first entry. When granted, the same camera Intent as in onClick
            // is launched.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意使用照相机
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intent, REQUEST_TO_CAMERA);
            } else {
                showToast("你没有授予照相机权限，请求失败！");
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            // When granted, this repeats the gallery pick from onClick, so the user does not have
            // to tap again after allowing storage access.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {  // 判断读取存储器权限
                Intent intent = new Intent(Intent.ACTION_PICK);

                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                startActivityForResult(intent, REQUEST_TO_IMAGE);
            } else {
                showToast("你没有授予存储权限，请求失败！");
            }
        }

    }

}
