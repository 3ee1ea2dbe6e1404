/*
 * Runs a merchant certification form. On creation it fetches any existing certification record and
 * fills in the company name, the stored image paths and the review status. The user then takes or
 * picks two images, a sealed licence copy and the front of the legal person's ID card, and each
 * one is scaled, saved as a new file and uploaded at once. The field flag carries which image slot
 * is being filled, from the button click to onActivityResult. Upload callbacks write the returned
 * download path into file1_id or file2_id, and submit() sends both paths together with the typed
 * names.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.bean.CompanyAuthInfo;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.popupwindow.SelectImagePopupWindow;
import com.telbera.meshequ.util.BitmapUtils;
import com.telbera.meshequ.util.EmptyUtil;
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
 * 描述：(商家认证)
 */
public class JAuthShopActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
     * camera path from the gallery path.
     */
    public static int REQUEST_TO_CAMERA = 0x65;
    public static int REQUEST_TO_IMAGE = 0x66;
    public static int SELECT_AREA = 0xC9;
    private static final String IMAGE_UNSPECIFIED = "image/*";
    private EditText et_company_name, et_user_name;
    /**
     * Holds the latest scaled file for each slot; onUploadProcess opens it again to learn its byte
     * size and decide whether the upload has finished.
     */
    private File file1, file2;
    /**
     * Server paths of the two images. They start from the fetched record and are replaced by the
     * upload result. While an upload is running they hold the marker "UploadIng", which submit()
     * refuses.
     */
    private String file1_id,file2_id;
    private TextView auth_tips_01,auth_tips_02;
    private ImageView imageView1, imageView2;
    /**
     * The camera writes the full-size photo here. The timestamped name is fixed once per instance
     * at construction, and the value is saved and restored across recreation.
     */
    private Uri fileUri = Uri.fromFile(new File(Tools.createImagePath("camera_temp_img_" + System.currentTimeMillis() + ".jpg")));
    /**
     * Which slot the next image result fills: 1 is the sealed copy, 2 is the ID front, and 0 fills
     * neither.
     */
    private int flag = 0;
    /**
     * Comes from the launching intent; the value 3 shows the status block and loads the stored
     * images into the two views.
     */
    private int type = 0;
    private CompanyAuthInfo companyAuthInfo;
    /**
     * Set from the server's hasRes flag; initData uses it to show or hide the review status block.
     */
    private boolean hasRes = false;
    private TextView tv_result, tv_remark;
    /**
     * Stay empty unless the server returns a value; initData then falls back to its default result
     * and remark texts.
     */
    private String checkResult = "";
    private String checkRemark = "";
    private String userName, companyName;
    private LinearLayout layout_ststus;
    private CommitProgress cp;
    private SelectImagePopupWindow popupWindow_photo;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // flag and fileUri are kept so that, if the activity is recreated while the camera or
        // gallery is open, the returned image still goes to the right slot and file.
        outState.putInt("flag", flag);
        outState.putParcelable("fileUri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key gives 0 for flag, and a missing Uri keeps the one created at construction.
        flag = savedInstanceState.getInt("flag", 0);
        Uri savedUri = savedInstanceState.getParcelable("fileUri");
        if (savedUri != null) {
            fileUri = savedUri;
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_jauth_shop);
        // Read before getInfoData so that initData, which checks type == 3, sees the launch value.
        type = getIntent().getIntExtra("type", 0);
        titleText("商家认证");

        layout_ststus = (LinearLayout) findViewById(R.id.layout_ststus);
        tv_result = (TextView) findViewById(R.id.tv_result);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        et_company_name = (EditText) generateFindViewById(R.id.et_company_name);
        et_user_name = (EditText) generateFindViewById(R.id.et_user_name);
        imageView1 = (ImageView) generateFindViewById(R.id.img1);
        imageView2 = (ImageView) generateFindViewById(R.id.img2);
        // initData runs from this request's success callback and sets the status block's
        // visibility from hasRes, while the type check below sets it from type; whichever runs
        // last decides what is shown.
        getInfoData();

        if (type == 3) {
            layout_ststus.setVisibility(View.VISIBLE);
        } else {
            layout_ststus.setVisibility(View.GONE);
        }

        generateFindViewById(R.id.upload_img1).setOnClickListener(this);
        generateFindViewById(R.id.upload_img2).setOnClickListener(this);
        auth_tips_01 = (TextView) findViewById(R.id.auth_tips_01);
        auth_tips_02 = (TextView) findViewById(R.id.auth_tips_02);
        auth_tips_01.setOnClickListener(this);
        auth_tips_02.setOnClickListener(this);
        generateFindViewById(R.id.submit).setOnClickListener(this);


    }

    private void getInfoData() {
        // Sends no parameters because buildParams is empty. The response's obj is itself a JSON
        // string holding user, hasRes, result and remark.
        new MyHttpRequest(MyUrl.IP + "userCertificateController.do?getCorporateCertification") {
            @Override
            public void onSuccess(String resultStr) {

                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                JSONObject jsonObject = null;
                try {
                    // If obj cannot be parsed, or "user" or "hasRes" is missing, the JSONException
                    // skips initData and the form stays blank.
                    jsonObject = new JSONObject(result.obj);
                    companyAuthInfo = MyFunc.jsonParce(jsonObject.getString("user"), CompanyAuthInfo.class);
                    hasRes = jsonObject.getBoolean("hasRes");
                    // 仅在返回值非空时读取审核结果与备注
                    if (resultStr.indexOf("result") != -1 && resultStr.indexOf("'result':null") == -1) {
                        checkResult = jsonObject.getString("result");
                    }
                    if (resultStr.indexOf("remark") != -1 && resultStr.indexOf("'remark':null") == -1) {
                        checkRemark = jsonObject.getString("remark");
                    }
                    initData();
                } catch (JSONException e) {
                    e.printStackTrace();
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

    private void initData() {
        // companyAuthInfo is null when the fetch failed or parsing stopped, and then nothing on
        // the form is filled in.
        if (companyAuthInfo != null) {
            file1_id = companyAuthInfo.commonSealAttachment;
            file2_id = companyAuthInfo.fronCardImg;
            et_company_name.setText(companyAuthInfo.company);
            if (hasRes) {
                layout_ststus.setVisibility(View.VISIBLE);

                // Defaults shown when the record exists but the server gave no result or remark
                // text.
                String resultString = "审核不通过";
                String remarkString = "请重新进行认证";
                if (companyAuthInfo != null) {
                    if (!TextUtils.isEmpty(checkResult)) {
                        resultString = checkResult;
                    }
                    if (!TextUtils.isEmpty(checkRemark)) {
                        remarkString = checkRemark;
                    }
                }
                tv_result.setText(resultString);
                tv_remark.setText(remarkString);
            } else {

                layout_ststus.setVisibility(View.GONE);
            }

            // Stored images are loaded only when the activity was opened with type 3. The path is
            // appended to a fixed server base.
            if (!TextUtils.isEmpty(file1_id) && type == 3) {
                MyFunc.displayImage("http://203.0.113.10:8081/" + file1_id, imageView1);
            }
            if (!TextUtils.isEmpty(file2_id) && type == 3) {
                MyFunc.displayImage("http://203.0.113.10:8081/" + file2_id, imageView2);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tips buttons show example images. The upload buttons record the slot and open the
        // picker popup. takephoto and selectfromalbum are views inside that popup, which gets this
        // activity as its click listener.
        switch (v.getId()) {
            case R.id.auth_tips_01:
                showPhotoDialog(R.drawable.auth_company_tips_img_01,1);
                break;
            case R.id.upload_img1:
                // flag must be set before the popup opens, because onActivityResult reads it to
                // choose the slot.
                flag = 1;
                popupWindow_photo = new SelectImagePopupWindow(this, this);
                popupWindow_photo.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.auth_tips_02:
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
            case R.id.takephoto:
                    // Without the permission, a TipDialog asks first; OK requests it, and the
                    // answer arrives in onRequestPermissionsResult, which launches the same
                    // intent.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        new TipDialog(this, new TipDialog.TipInterface() {
                            @Override
                            public void okClick() {
                                ActivityCompat.requestPermissions(JAuthShopActivity.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        MY_PERMISSIONS_REQUEST_CAMERA);
                            }

                            @Override
                            public void cancelClick() {
                                showToast("你没有授予照相机权限，请求失败！");
                            }
                        }).setTip("您没有授予照相机权限喔，进入设置？").show();
                    } else {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // With EXTRA_OUTPUT set, the photo goes to fileUri, so onActivityResult
                        // reads fileUri for the camera and not the returned intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        startActivityForResult(intent, REQUEST_TO_CAMERA);
                    }


                break;
            case R.id.selectfromalbum:
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    new TipDialog(this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            ActivityCompat.requestPermissions(JAuthShopActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                        }

                        @Override
                        public void cancelClick() {
                            showToast("你没有授予存储权限，请求失败！");
                        }
                    }).setTip("您没有授予存储权限喔，进入设置？").show();
                } else {
                    // With storage permission held, opens the image picker; the chosen Uri comes
                    // back as data.getData() under REQUEST_TO_IMAGE.
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    // 开启Pictures画面Type设定为image
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                    startActivityForResult(intent, REQUEST_TO_IMAGE);
                }


                break;
            default:
                break;
        }
    }

    /**
     * id is the drawable shown; type selects the first tips layout for 1 and the second for any
     * other value. Tapping the image or the close icon only dismisses the dialog.
     */
    private void showPhotoDialog(int id ,int type) {
        final Dialog dialog = new Dialog(JAuthShopActivity.this, R.style.dialog_auth_tips_style);
        dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_bg);
        View view;
        if(type==1){
             view = View.inflate(JAuthShopActivity.this, R.layout.dialog_auth_tips_01, null);
        }else {
             view = View.inflate(JAuthShopActivity.this, R.layout.dialog_auth_tips_02, null);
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
        final Dialog dialog = new Dialog(JAuthShopActivity.this, R.style.dialog_complete_info_style);
        dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_bg);
        View view = View.inflate(JAuthShopActivity.this, R.layout.dialog_complete_info, null);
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
     * The checks run in order and only the first failure shows a toast. For example, a filled
     * company name with a blank legal-person name shows "法人姓名不能为空", whatever the image state.
     */
    private void submit() {
        companyName = et_company_name.getText().toString().trim();
        // Only companyName is trimmed here; buildParams reads both fields from the views again and
        // trims both before sending.
        userName = et_user_name.getText().toString();
        if (TextUtils.isEmpty(companyName)) {
            showToast("公司名称不能为空");
        } else if (EmptyUtil.isEmpty(userName)) {
            showToast("法人姓名不能为空");
       } else if (EmptyUtil.isEmpty(file1_id)) {
            showToast("必须上传加盖公章的副本");
        } else if (EmptyUtil.isEmpty(file2_id)) {
            showToast("必须上传法人身份证正面");
       } else if (file1_id.equals("UploadIng")) {
            showToast("加盖公章的副本正在上传中");
        } else if (file2_id.equals("UploadIng")) {
            showToast("法人身份证正面正在上传中");
        } else {
            // The progress dialog is hidden in both success and failure, before any message is
            // shown.
            cp = new CommitProgress(this, "正在连接");
        new MyHttpRequest(MyUrl.IP + "userCertificateController.do?doServiceShopAuth") {
                @Override
                public void onSuccess(String resultStr) {
                    cp.hide();
                    JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                    jsonShowMsg(result);
                    // Both branches finish the activity, so type makes no difference once the
                    // server reports success.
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
                    // Values are read from the views again when the request builds its parameters,
                    // not taken from the fields checked above.
                    addParam("company", et_company_name.getText().toString().trim());
                     addParam("trueName", et_user_name.getText().toString().trim());
                    addParam("commonSealAttachment", file1_id);
                    addParam("fronCardImg", file2_id);
                }
            };
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera path: the image at fileUri is scaled with arguments 250 and 100, written to a new
        // timestamped file, shown in the slot's view and uploaded under the slot's field name.
        // With flag 0 it only closes the popup.
        if (requestCode == REQUEST_TO_CAMERA && resultCode == RESULT_OK) {
            Bitmap bmNew = BitmapUtils.scaleBitmap(JAuthShopActivity.this,
                    fileUri, 250, 100);
            File tmpFile = BitmapUtils.BitmapToFile(bmNew,
                    MyConstant.IMAGE_DIR, "upload_file_" + System.currentTimeMillis() + "_idcard.jpg");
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
        } else if (requestCode == REQUEST_TO_IMAGE && resultCode == RESULT_OK) {
            // Gallery path: same steps as the camera path, but the source is the Uri in the
            // returned intent.
            Uri uri = data.getData();
            Bitmap bmNew = BitmapUtils.scaleBitmap(JAuthShopActivity.this,
                    uri, 250, 100);
            File tmpFile = BitmapUtils.BitmapToFile(bmNew,
                    MyConstant.IMAGE_DIR, "upload_file_" + System.currentTimeMillis() + "_idcard.jpg");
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
     * 将认证照片上传到服务器
     *
     * @param tempFile
     */
    private void sendPotrait(final File tempFile, final String type) {
        // The listener captures tempFile and type, so a retry after a session timeout uploads the
        // same file to the same slot.
        final UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
            @Override
            public void onUploadDone(int responseCode, String message) {
                // A response that does not start with "{" counts as failure and shows the
                // connection toast on the UI thread.
                if (message.trim().startsWith("{")) {
                    final JsonResult jsonResult = JSON.parseObject(message, JsonResult.class);
                    // On sessionTimeOut the code logs in again and, on success, calls sendPotrait
                    // again with the same arguments; each further timeout repeats this.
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

                        if (type.equals("commonSealAttachment")) {
                            file1_id = JSON.parseArray(jsonResult.obj).getJSONObject(0).getString("downloadUrl");
                        } else if (type.equals("fronCardImg")) {
                            file2_id = JSON.parseArray(jsonResult.obj).getJSONObject(0).getString("downloadUrl");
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

            @Override
            public void initUpload(int fileSize) {

            }

            @Override
            public void onUploadProcess(int uploadSize) {
                // Each progress callback marks the slot as uploading and compares uploadSize with
                // the file's byte count from available(). The success toast appears only when they
                // are equal, for example 48213 of 48213; any read error leaves size at 0.
                if (type.equals("commonSealAttachment")) {
                    file1_id = "UploadIng";
                    int size = 0;
                    try {
                        FileInputStream fis = new FileInputStream(file1);
                        size = fis.available();
                        fis.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (uploadSize == size)
                        showToast("加盖公章的副本照片上传成功");
                }
                if (type.equals("fronCardImg")) {
                    file2_id = "UploadIng";
                    int size = 0;
                    try {
                        FileInputStream fis = new FileInputStream(file2);
                        size = fis.available();
                        fis.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (uploadSize == size)
                        showToast("法人身份证正面照片上传成功");
                }

            }
        });

        // No extra form fields are sent. The slot's field name is passed as the upload's name, and
        // the response is handled by the listener above.
        final Map<String, String> params = new HashMap<>();
        uploadUtil.uploadFile(tempFile, type, "http://upload.example:8080/attachController.do?uploadFiles", params);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is checked, since each request built in onClick asks for exactly
        // one permission.
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intent, REQUEST_TO_CAMERA);
            } else {
                showToast("你没有授予照相机权限，请求失败！");
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                // 开启Pictures画面Type设定为image
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                startActivityForResult(intent, REQUEST_TO_IMAGE);
            } else {
                showToast("你没有授予存储权限，请求失败！");
            }
        }
    }
    /**
     * Shared by requestPermissions in onClick and the matching branches in
     * onRequestPermissionsResult.
     */
    public static int MY_PERMISSIONS_REQUEST_CAMERA = 0x01;
    public static int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 0x02;
}
