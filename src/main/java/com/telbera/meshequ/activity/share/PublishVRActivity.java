/*
 * Lets the user publish a VR share made of a cover image, a title, a link and a map location, then
 * posts it to the server. Tapping the cover area opens a popup whose camera and gallery buttons
 * route back into onClick. Each picked image passes through onActivityResult, which resizes it,
 * writes it to a new JPEG and hands it to sendPotrait for upload. The upload listener stores the
 * server's download URL in file_id, and submit refuses to send until that URL, both texts and a
 * non-zero location are present. Permission results resume the same camera or gallery intent that
 * onClick would have started.
 */
package com.telbera.meshequ.activity.share;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.selectphoto.util.Bimp;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.map.SelectAddressMapActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.popupwindow.SelectImagePopupWindow;
import com.telbera.meshequ.util.BitmapUtils;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.EmojiUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.SystemMediaUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.UploadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PublishVRActivity extends SwipeBackActivity implements View.OnClickListener {
    private SelectImagePopupWindow popupWindow_photo;
    public static int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    public static int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2;
    public static int REQUEST_TO_CAMERA = 101;
    public static int REQUEST_TO_IMAGE = 102;
    private final static String IMAGE_UNSPECIFIED = "image/*";
    /**
     * The camera writes its photo to fileUri, and onActivityResult reads it back from
     * MyConstant.IMAGE_DIR plus this name, so both steps rely on the same file name, fixed once
     * per activity instance.
     */
    private String cameraTempName = "camera_temp_img_" + System.currentTimeMillis() + ".jpg";
    private Uri fileUri = Uri.fromFile(new File(Tools.createImagePath(cameraTempName)));
    /**
     * Set to 1 only when the cover area is tapped; onActivityResult uploads and displays a picked
     * image only when it is 1.
     */
    private int flag = 0;
    private CommitProgress cp;
    private File file;
    private FrameLayout add_img_layout;
    private LinearLayout location_layout;
    private ImageView iv_img;
    private EditText et_title,et_content;
    private TextView tv_location;
    /**
     * Empty until an upload starts, set to the marker "UploadIng" while progress callbacks arrive,
     * then replaced by the server's downloadUrl; submit tests all three states.
     */
    private String file_id;
    /**
     * Both coordinates start at 0.0, and submit treats 0.0 in either one as no location chosen.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;
    public static final int REQUEST_MAPS = 12;

    /**
     * Starts this screen with no extras, so every field begins empty.
     */
    public static void launche(Context ctx) {
        Intent intent = new Intent();
        intent.setClass(ctx, PublishVRActivity.class);
        ctx.startActivity(intent);
    }
    @Override
    protected void initView() {
        setContentView(R.layout.activity_publish_vr);
        initSwipeBackView();
        titleText("发布VR");
        // The title bar's right text acts as the confirm button; its id, title_right_txt, is the
        // case in onClick that calls submit.
        setRightText("确定").setOnClickListener(this);
        add_img_layout = (FrameLayout) findViewById(R.id.add_img_layout);
        location_layout = (LinearLayout) findViewById(R.id.location_layout);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_location = (TextView) findViewById(R.id.tv_location);
        add_img_layout.setOnClickListener(this);
        location_layout.setOnClickListener(this);
    }
    /**
     * Handles taps from this screen and from the popup as well, because the popup is built with
     * this activity as its click listener, which is how the takephoto and selectfromalbum ids
     * arrive here.
     */
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.title_right_txt:
                submit();
                break;
            case R.id.add_img_layout:
                flag = 1;
                // A new popup is created on each tap; onActivityResult dismisses the one held in
                // popupWindow_photo after an image is read successfully.
                popupWindow_photo = new SelectImagePopupWindow(this, this);
                popupWindow_photo.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.location_layout:
                SelectAddressMapActivity.launche(this, "选择地址", REQUEST_MAPS);
                break;
            case R.id.takephoto:
                // Without camera permission a tip dialog asks first; its OK button makes the
                // system request, whose answer arrives in onRequestPermissionsResult with
                // MY_PERMISSIONS_REQUEST_CAMERA.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    new TipDialog(PublishVRActivity.this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            ActivityCompat.requestPermissions(PublishVRActivity.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    MY_PERMISSIONS_REQUEST_CAMERA);
                        }

                        @Override
                        public void cancelClick() {
                            PublishVRActivity.this.showToast("你没有授予照相机权限，请求失败！");
                        }
                    }).setTip("您没有授予照相机权限喔，进入设置？").show();
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT the camera saves the full image to fileUri instead of
                    // returning it in the result intent, which is why the camera branch of
                    // onActivityResult reads the file from disk and never touches data.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    startActivityForResult(intent, REQUEST_TO_CAMERA);
                }
                break;
            case R.id.selectfromalbum:
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    new TipDialog(PublishVRActivity.this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            ActivityCompat.requestPermissions(PublishVRActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                        }

                        @Override
                        public void cancelClick() {
                            PublishVRActivity.this.showToast("你没有授予存储权限，请求失败！");
                        }
                    }).setTip("您没有授予存储权限喔，进入设置？").show();
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                    startActivityForResult(intent, REQUEST_TO_IMAGE);
                }
                break;
        }
    }
    /**
     * Runs the checks in order, shows a toast for the first one that fails and stops there; only
     * when every check passes does it show the progress dialog and build the request.
     */
    private void submit()
    {
        // An empty file_id means no cover was chosen, and the "UploadIng" marker means the upload
        // has not yet returned a URL, so both must be ruled out before the cover can be sent.
        if (TextUtils.isEmpty(file_id))
        {
            showToast("请添加封面照片");
        }
        else if (file_id.equals("UploadIng"))
        {
            showToast("封面照片正在上传中");
        }
        else if (TextUtils.isEmpty(et_title.getText().toString().trim()))
        {
            showToast("请输入标题");
        }
        else if (TextUtils.isEmpty(et_content.getText().toString().trim()))
        {
            showToast("请输入链接");
        }
        else if (TextUtils.isEmpty(tv_location.getText().toString()) || tv_location.getText().toString().equals("VR展示的位置") || latitude == 0.0 || longitude == 0.0)
        {
            showToast("请选择VR展示的位置");
        }
        else {
            cp = new CommitProgress(PublishVRActivity.this,"正在连接");
            // An anonymous MyHttpRequest subclass: buildParams supplies the form fields, and both
            // outcomes hide the progress dialog; nothing else is called on the object after
            // construction here.
            new MyHttpRequest(MyUrl.IP + "shareController.do?saveshare")
            {
                @Override
                public void onSuccess(String resultStr) {
                    cp.hide();
                    JsonResult jsonResult = MyFunc.jsonParce(resultStr, JsonResult.class);
                    jsonShowMsg(jsonResult);
                    // On success two broadcasts tell other screens to refresh their data before
                    // this activity closes.
                    if (jsonIsSuccess(jsonResult))
                    {
                        Intent intent=new Intent();
                        intent.setAction(BroadcastConstant.Main_Update_MoodShare);
                        PublishVRActivity.this.sendBroadcast(intent);
                        Intent intentTemp = new Intent();
                        intentTemp.setAction(BroadcastConstant.Update_DataBase_MainGroup);
                        sendBroadcast(intentTemp);
                        finish();
                    }
                }
                @Override
                public void onFailure(String msg) {
                    cp.hide();
                    showToast(R.string.toast_connect_fail);
                }

                @Override
                public void buildParams() {
                    // The type is "vr", and attachUrls carries the cover's download URL from
                    // file_id. The coordinates become strings by concatenation, so 31.2 is sent as
                    // "31.2".
                    addParam("type","vr");
                    addParam("attachUrls",file_id);
                    addParam("title",et_title.getText().toString());
                    // The link text is passed through EmojiUtil.str2Unicode before sending, while
                    // the title is sent as typed.
                    addParam("content", EmojiUtil.str2Unicode(et_content.getText().toString()));
                    addParam("longitude",longitude+"");
                    addParam("latitude",latitude+"");
                    addParam("address",tv_location.getText().toString());
                }
            };
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TO_CAMERA && resultCode == RESULT_OK) {
            Bitmap bmNew=null;
            try {
                // An IOException leaves bmNew null, which falls through to the failure toast
                // below.
                bmNew = Bimp.revitionImageSize(MyConstant.IMAGE_DIR+cameraTempName);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bmNew == null) {
                showToast("很抱歉，照片获取失败");
            } else {
                // Each image is written to a new file with a millisecond timestamp in its name, so
                // repeated picks never reuse an upload file.
                File tmpFile = BitmapUtils.BitmapToFile(bmNew, MyConstant.IMAGE_DIR, "upload_file_" + System.currentTimeMillis() + ".jpg");
                if (flag == 1)// 点击封面照片
                {
                    file = tmpFile;
                    // The type "inHandCardImg" is the key that both upload listener callbacks test
                    // before touching file_id.
                    sendPotrait(file, "inHandCardImg");
                    iv_img.setImageBitmap(bmNew);
                }
                popupWindow_photo.dismiss();
            }
        } else if (requestCode == REQUEST_TO_IMAGE && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            Bitmap bmNew=null;
            try {
                // The gallery returns a content URI, so it is converted to a file path before the
                // same resize and upload steps as the camera branch.
                bmNew = Bimp.revitionImageSize(SystemMediaUtil.getPathFromContentUri(this, uri));
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bmNew == null) {
                showToast("很抱歉，照片获取失败");
            } else {
                File tmpFile = BitmapUtils.BitmapToFile(bmNew, MyConstant.IMAGE_DIR, "upload_file_" + System.currentTimeMillis() + ".jpg");
                if (flag == 1)// 点击封面照片
                {
                    file = tmpFile;
                    sendPotrait(file, "inHandCardImg");
                    iv_img.setImageBitmap(bmNew);
                }
                popupWindow_photo.dismiss();
            }
        }else if (requestCode == REQUEST_MAPS && resultCode == RESULT_OK)
        {
            // Missing coordinate extras default to 0, which submit then rejects as no location.
            tv_location.setText(data.getStringExtra("address"));
            latitude = data.getDoubleExtra("latitude",0);
            longitude = data.getDoubleExtra("longitude",0);
        }
    }
    /**
     * Registers a listener on the UploadUtil instance and then starts the upload. On a session
     * timeout it logs in again and calls itself with the same file and type, so the upload
     * restarts from the beginning.
     */
    private void sendPotrait(final File tempFile, final String type) {
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
            @Override
            public void onUploadProcess(int uploadSize) {
                // Each progress call marks file_id as uploading and compares the uploaded byte
                // count with the size of the file held in the file field.
                if (type.equals("inHandCardImg"))
                {
                    file_id = "UploadIng";
                    int size = 0;
                    try {
                        FileInputStream fis = new FileInputStream(file);
                        // available() serves as the file size; for a 204800-byte file the toast
                        // shows when uploadSize reaches 204800. If the file cannot be opened, size
                        // stays 0.
                        size = fis.available();
                        fis.close(); // 将上途打开的流关闭
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (uploadSize == size)
                    {
                        showToast("封面上传成功");
                    }
                }
            }

            @Override
            public void initUpload(int fileSize) {
            }

            @Override
            public void onUploadDone(int responseCode, String message) {
                // A reply that does not start with a brace is not parsed; it only shows the
                // failure toast on the UI thread.
                if (message.trim().startsWith("{")) {
                    final JsonResult jsonResult = JSON.parseObject(message, JsonResult.class);
                    // A sessionTimeOut status triggers auto login and a retry, and the return
                    // keeps this reply from being handled any further.
                    if (jsonResult.status != null && jsonResult.status.equals("sessionTimeOut")) {
                        //自动登录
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
                    if (!jsonObjNotNull(jsonResult)) {
                        showToast(R.string.toast_connect_fail);
                        return;
                    }
                    // obj is parsed as a JSON array, and an empty array is treated as a failed
                    // upload.
                    if (JSON.parseArray(jsonResult.obj).size() == 0) {
                        showToast(R.string.toast_connect_fail);
                        return;
                    }

                    // The first element's downloadUrl becomes file_id, which is the value that
                    // lets submit go past its cover checks.
                    if (type.equals("inHandCardImg"))
                        file_id = JSON.parseArray(jsonResult.obj).getJSONObject(0).getString("downloadUrl");
                    //UI线程更新界面
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            jsonShowMsg(jsonResult);
                        }
                    });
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
        // No extra form fields are sent; only the file and its type go with the upload.
        Map<String, String> params = new HashMap<>();
        uploadUtil.uploadFile(tempFile, type, "http://203.0.113.10:8080/attachController.do?uploadFiles", params);
    }

    /**
     * Resumes the action the user asked for with the same intents as onClick; an empty
     * grantResults array counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intent, REQUEST_TO_CAMERA);
            } else {
                showToast("你没有授予照相机权限，请求失败！");
            }
        }
        else if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                startActivityForResult(intent, REQUEST_TO_IMAGE);
            } else {
                showToast("你没有授予存储权限，请求失败！");
            }
        }
    }
}
