/*
 * Lets the user compose and publish an article with a cover photo, a title, rich-text content and
 * the device's current location. Cover photos from the camera or album are scaled, saved to a file
 * and uploaded; the upload response fills file_id, which submit() requires. Content images are
 * uploaded the same way, and the imgUrls map links each local file name to its uploaded name so
 * the generated HTML can be rewritten. The location client is started in initView and stopped
 * after its first callback, and submit() restarts it when no address is known yet. A successful
 * publish sends two broadcasts and finishes the activity.
 */
package com.telbera.meshequ.activity.share;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.selectphoto.util.Bimp;
import com.hdl.mricheditor.view.MRichEditor;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.map.SelectAddressMapActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.popupwindow.SelectImagePopupWindow;
import com.telbera.meshequ.util.BitmapUtils;
import com.telbera.meshequ.util.LogUtil;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishArticleActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {

    private static final String TAG = PublishArticleActivity.class.getSimpleName();

    /**
     * Request code passed to the map address picker; onActivityResult has no branch for it.
     */
    public static final int REQUEST_MAPS = 12;

    private FrameLayout add_img_layout;

    private ImageView iv_img;

    /**
     * Permission request codes, matched in onRequestPermissionsResult to relaunch the camera or
     * the album picker once the grant arrives.
     */
    public static int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    public static int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2;
    /**
     * Activity request codes for the cover photo sources; onActivityResult also handles the
     * literal codes 1221 and 12321 for content images.
     */
    public static int REQUEST_TO_CAMERA = 101;
    public static int REQUEST_TO_IMAGE = 102;
    private static final String IMAGE_UNSPECIFIED = "image/*";

    private SelectImagePopupWindow popupWindow_photo;
    /**
     * Most recent scaled image written for upload; both progress listeners read its byte count
     * from here rather than from the file they were given.
     */
    private File file;

    /**
     * Holds one of three states: empty means no upload has finished, "UploadIng" means progress
     * was reported and no response has arrived yet, otherwise the downloadUrl from the latest
     * cover upload response. Only the cover upload path writes it, and submit() sends it as
     * attachUrls.
     */
    private String file_id;
    private CommitProgress cp;

    /**
     * Fixed for the life of this instance, so every camera capture writes to and is read back from
     * the same file name.
     */
    private String cameraTempName = "camera_temp_img_" + System.currentTimeMillis() + ".jpg";
    private Uri fileUri = Uri.fromFile(new File(Tools.createImagePath(cameraTempName)));

    /**
     * Set to 1 when the cover tile is tapped; the camera and album results only become the cover
     * while it is 1, and nothing here resets it.
     */
    private int flag = 0;

    private EditText et_title;
    private MRichEditor et_content;

    private AMapLocationClient mlocationClient;

    public AMapLocationClientOption mLocationOption = null;
    /**
     * Start at 0.0, so until a fix arrives the request would carry "0.0"; submit() gates on
     * address instead.
     */
    private Double latitude = 0.0, longitude = 0.0;
    private String address;

    // local image file name -> uploaded image name, substituted into the generated HTML
    private HashMap<String, String> imgUrls = new HashMap<String, String>();

    /**
     * Starts this activity from any Context with an intent that has no extras.
     */
    public static void launche(Context ctx) {
        Intent intent = new Intent();
        intent.setClass(ctx, PublishArticleActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_publish_article);
        titleText("发布");
        // The right title button shares this activity's click handler, which routes its id to
        // submit().
        setRightBtn("确定").setOnClickListener(this);

        add_img_layout = (FrameLayout) findViewById(R.id.add_img_layout);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (MRichEditor) findViewById(R.id.et_content);
        // The editor's preview button shows the current HTML with uploaded image names already
        // substituted.
        et_content.setOnPreviewBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priview();
            }
        });

        add_img_layout.setOnClickListener(this);

        // A fix is requested every 2000 ms in high-accuracy mode, but onLocationChanged stops the
        // client after the first callback, so normally only one result is taken per start.
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(this);

        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(2000);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_img_layout:
                // Marks the next camera or album result as the cover image.
                flag = 1;
                // The popup gets this activity as its listener, so its takephoto and
                // selectfromalbum buttons arrive back in this switch.
                popupWindow_photo = new SelectImagePopupWindow(this, this);
                popupWindow_photo.showAtLocation(this.findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.location_layout:
                SelectAddressMapActivity.launche(this, "选择地址", REQUEST_MAPS);
                break;

            case R.id.title_right_txt:
                submit();
                break;

            // Without the camera permission a dialog explains and, on OK, requests it;
            // onRequestPermissionsResult then starts the capture. With it, the photo is written to
            // fileUri.
            case R.id.takephoto:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    new TipDialog(this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            ActivityCompat.requestPermissions(PublishArticleActivity.this,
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
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    startActivityForResult(intent, REQUEST_TO_CAMERA);
                }
                break;
            // Same pattern as the camera case, with the read-storage permission and the gallery
            // picker filtered to image types.
            case R.id.selectfromalbum:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    new TipDialog(this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            ActivityCompat.requestPermissions(PublishArticleActivity.this,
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
     * Checks run in order and the first failure shows a toast and returns: no cover upload result,
     * cover still uploading, blank title, empty HTML, then missing address. Only when all pass is
     * the save request built.
     */
    private void submit() {
        if (TextUtils.isEmpty(file_id)) {
            showToast("请添加封面照片");
            return;
        } else if (file_id.equals("UploadIng")) {
            showToast("照片正在上传中");
            return;
        } else if (TextUtils.isEmpty(et_title.getText().toString().trim())) {
            showToast("请输入文章标题");
            return;
        } else {
            // Each local image name in the editor HTML is replaced by its uploaded name;
            // String.replace changes every occurrence, so a key that appears twice is swapped
            // twice.
            String htmlStr = et_content.createHtmlStr();
            for (Map.Entry<String, String> entry : imgUrls.entrySet()) {
                if (entry != null) {
                    htmlStr = htmlStr.replace(entry.getKey(), entry.getValue());
                }
            }

            final String htmlStrNew = htmlStr;
            if (TextUtils.isEmpty(htmlStrNew)) {
                showToast("请输入内容");
                return;
            }

            // Only address can really be empty here, since concatenating a Double with "" always
            // yields text such as "0.0". When it is empty the location client is restarted and the
            // user must press submit again.
            if (TextUtils.isEmpty(address) || TextUtils.isEmpty(longitude + "") || TextUtils.isEmpty(latitude + "")) {
                showToast("当前地址获取失败，请稍后重试");
                if (mlocationClient != null) {
                    mlocationClient.startLocation();
                }
            } else {
                // The progress dialog is hidden in both callbacks; submit keeps no reference to
                // the request object.
                cp = new CommitProgress(this, "正在连接");
                new MyHttpRequest(MyUrl.IP + "shareController.do?saveshare") {
                    @Override
                    public void onSuccess(String resultStr) {
                        cp.hide();
                        JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                        jsonShowMsg(result);
                        // On success two broadcast actions let other screens refresh before this
                        // screen closes; on a non-success result only the server message is shown
                        // and the form stays open.
                        if (jsonIsSuccess(result)) {
                            Intent intent = new Intent();
                            intent.setAction("com.telbera.meshequ.update.main.moodshare");
                            sendBroadcast(intent);
                            Intent intent_temp = new Intent();
                            intent_temp.setAction("com.telbera.meshequ.update.database.maingroup");
                            sendBroadcast(intent_temp);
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
                        addParam("type", "article");
                        addParam("attachUrls", file_id);
                        addParam("title", et_title.getText().toString());
                        addParam("content", htmlStrNew);
                        addParam("longitude", longitude + "" + "");
                        addParam("latitude", latitude + "" + "");
                        addParam("address", address);
                    }
                };
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; the capture is read back from MyConstant.IMAGE_DIR plus
        // cameraTempName, not from the result intent.
        if (requestCode == REQUEST_TO_CAMERA && resultCode == -1) {
            Bitmap bmNew = null;
            try {
                bmNew = Bimp.revitionImageSize(MyConstant.IMAGE_DIR + cameraTempName);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bmNew == null) {
                showToast("很抱歉，照片获取失败");
                return;
            }

            // The scaled bitmap is written to a new millisecond-stamped file, so repeated picks
            // never overwrite an earlier upload file.
            File tmpFile = BitmapUtils.BitmapToFile(bmNew,
                    MyConstant.IMAGE_DIR, "upload_file_" + System.currentTimeMillis() + ".jpg");

            if (flag == 1) {
                file = tmpFile;
                sendPotrait(file, "inHandCardImg");
                iv_img.setImageBitmap(bmNew);
            }
            // The popup was shown from the cover tile; dismissing it here assumes
            // popupWindow_photo was created by that tap.
            popupWindow_photo.dismiss();
        } else if (requestCode == REQUEST_TO_IMAGE && resultCode == Activity.RESULT_OK) {
            // The picked content Uri is resolved to a file path before scaling, then follows the
            // same save-and-upload steps as the camera branch.
            Uri uri = data.getData();

            Bitmap bmNew = null;
            try {
                bmNew = Bimp.revitionImageSize(Tools.getPathByUri4kitkat(PublishArticleActivity.this, uri));
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bmNew == null) {
                showToast("很抱歉，照片获取失败");
                return;
            }

            File tmpFile = BitmapUtils.BitmapToFile(bmNew,
                    MyConstant.IMAGE_DIR, "upload_file_" + System.currentTimeMillis() + ".jpg");

            if (flag == 1) {
                file = tmpFile;
                sendPotrait(file, "inHandCardImg");
                iv_img.setImageBitmap(bmNew);
            }
            popupWindow_photo.dismiss();
        } else if (requestCode == 1221 && resultCode == Activity.RESULT_OK) {

            // A picked image is scaled, saved under a new name and uploaded with isCamera false,
            // so the editor shows it only after the server replies.
            Uri uri = data.getData();


            Bitmap bmNew = null;
            try {
                bmNew = Bimp.revitionImageSize(Tools.getPathByUri4kitkat(PublishArticleActivity.this, uri));
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bmNew == null) {
                showToast("很抱歉，照片获取失败");
                return;
            }

            File tempFileNew = BitmapUtils.BitmapToFile(bmNew,
                    MyConstant.IMAGE_DIR, "upload_file_" + System.currentTimeMillis() + ".jpg");

            file = tempFileNew;
            uploadContentImg(tempFileNew, false);
        } else if (requestCode == 12321 && resultCode == RESULT_OK) {
            // The editor inserts the image first; the last entry of getImgPath() is taken as the
            // one just added, copied under the same file name and uploaded with isCamera true so
            // its name gets an imgUrls entry.
            et_content.insertImg(data);

            List<File> fileList = new ArrayList<>();
            for (String filePath : et_content.getImgPath()) {
                fileList.add(new File(filePath));
            }

            Uri uri = Uri.fromFile(fileList.get(fileList.size() - 1));
            Bitmap bmNew = null;
            try {
                bmNew = Bimp.revitionImageSize(Tools.getPathByUri4kitkat(PublishArticleActivity.this, uri));
            } catch (IOException e) {
                e.printStackTrace();
            }

            String imgName = getImageName(fileList.get(fileList.size() - 1).getPath());
            File tempFileNew = BitmapUtils.BitmapToFile(bmNew,
                    MyConstant.IMAGE_DIR, imgName);

            file = tempFileNew;
            uploadContentImg(tempFileNew, true);
        }
    }

    /**
     * Uploads a cover file and records the result in file_id; the listener is set on the
     * UploadUtil instance before uploadFile is called, so it handles this upload's events.
     */
    private void sendPotrait(File tempFile, final String type) {
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(
                new UploadUtil.OnUploadProcessListener() {

                    @Override
                    public void onUploadProcess(int uploadSize) {
                        // Any progress report marks the cover as in flight, which makes submit()
                        // refuse until onUploadDone stores a URL.
                        if (type.equals("inHandCardImg")) {
                            file_id = "UploadIng";
                            int size = 0;
                            try {
                                // available() on a fresh FileInputStream is used as the file
                                // length; if the file cannot be opened, size stays 0 and the toast
                                // fires only for a 0 upload size.
                                FileInputStream fis = new FileInputStream(file);
                                size = fis.available();
                                fis.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            if (uploadSize == size) {
                                showToast("封面上传成功");
                            }
                        }
                    }

                    @Override
                    public void onUploadDone(int responseCode, String message) {
                        // Only a reply starting with "{" is parsed; any other body is treated as a
                        // connection failure.
                        if (message.trim().startsWith("{")) {
                            final JsonResult jsonResult = JSON.parseObject(message, JsonResult.class);
                            // An expired session triggers an automatic login, and on success the
                            // same file is uploaded again with the same type, which sets up a new
                            // listener.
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
                                // obj is parsed as a JSON array and the downloadUrl of its first
                                // element becomes file_id; the array is parsed a second time here
                                // rather than kept from the size check.
                                if (type.equals("inHandCardImg")) {
                                    file_id = JSON.parseArray(jsonResult.obj).getJSONObject(0).getString("downloadUrl");
                                }

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        jsonShowMsg(jsonResult);
                                    }
                                });
                            } else {
                                showToast(R.string.toast_connect_fail);
                            }
                        } else {
                            runOnUiThread(new Runnable() {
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

        Map<String, String> params = new HashMap<>();
        // Uploads with no extra form fields; the type string is passed to uploadFile as given.
        uploadUtil.uploadFile(tempFile, type, "http://files.example:8080/attachController.do?uploadFiles", params);

    }

    @Override
    protected void onDestroy() {
        // Stops and releases the location client and clears the field, so a late onLocationChanged
        // and any later submit skip it.
        super.onDestroy();
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                latitude = amapLocation.getLatitude();
                longitude = amapLocation.getLongitude();
                address = amapLocation.getAddress();
            } else {
                String errText = "定位失败，" + amapLocation.getErrorCode() + "：" + amapLocation.getErrorInfo();
                LogUtil.d(TAG, errText);
            }
        }

        // The client is stopped after every callback, success or failure, so each startLocation
        // call yields at most one update here.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intent, REQUEST_TO_CAMERA);
            } else {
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
                showToast("你没有授予存储权限，请求失败！");
            }
        }
    }

    /**
     * Uploads a content image; isCamera false means insert the uploaded copy into the editor, true
     * means the editor already shows the local file and only the name mapping is needed.
     */
    private void uploadContentImg(File tempFile, final boolean isCamera) {
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(
                new UploadUtil.OnUploadProcessListener() {

                    @Override
                    public void onUploadProcess(int uploadSize) {
                        // Same length check as the cover listener, also reading the shared file
                        // field.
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
                            showToast("照片上传成功");
                        }
                    }

                    @Override
                    public void onUploadDone(int responseCode, String message) {
                        if (message.trim().startsWith("{")) {
                            final JsonResult jsonResult = JSON.parseObject(message, JsonResult.class);
                            // On session timeout the login is retried and, if it succeeds, the
                            // same file is uploaded again with the same isCamera value.
                            if (jsonResult.status != null && jsonResult.status.equals("sessionTimeOut")) {
                                MyHttpRequest.autoLogin(new MyHttpRequest.LoginCallBack() {
                                    @Override
                                    public void onSuccess(String resultStr) {
                                        uploadContentImg(tempFile, isCamera);
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        showToast(R.string.toast_connect_fail);
                                    }
                                });
                            } else if (jsonObjNotNull(jsonResult) && JSON.parseArray(jsonResult.obj).size() != 0) {
                                // Runs on the UI thread because it touches the editor.
                                PublishArticleActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Example: a downloadUrl of "files/a/b.jpg" gives a server
                                        // directory of "files/a" and a local copy named "b.jpg"
                                        // under MyConstant.IMAGE_DIR.
                                        final String downloadUrl = JSON.parseArray(jsonResult.obj).getJSONObject(0).getString("downloadUrl");
                                        Uri uri = Uri.fromFile(tempFile);
                                        Bitmap bmNew = null;
                                        try {
                                            bmNew = Bimp.revitionImageSize(Tools.getPathByUri4kitkat(PublishArticleActivity.this, uri));
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        File tempFileNew = BitmapUtils.BitmapToFile(bmNew,
                                                MyConstant.IMAGE_DIR, getImageName(downloadUrl));

                                        // The editor's server image directory is set from the
                                        // directory part of each new downloadUrl, so it follows
                                        // the latest upload.
                                        et_content.setServerImgDir("http://203.0.113.10:8081/" + getUrlName(downloadUrl));
                                        // Inserting the copy named after the server file makes the
                                        // editor's HTML already carry the uploaded name; the
                                        // camera path instead records local name to uploaded name
                                        // for later substitution.
                                        if (!isCamera) {
                                            et_content.insertImg(Uri.fromFile(tempFileNew));
                                        } else {
                                            imgUrls.put(tempFile.getName(), getImageName(downloadUrl));
                                        }

                                        jsonShowMsg(jsonResult);
                                    }
                                });
                            } else {
                                showToast(R.string.toast_connect_fail);
                            }
                        } else {
                            runOnUiThread(new Runnable() {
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

        Map<String, String> params = new HashMap<>();
        uploadUtil.uploadFile(tempFile, "inHandCardImg", "http://files.example:8080/attachController.do?uploadFiles", params);
    }

    /**
     * Returns everything before the last "/"; for "a/b/c.jpg" that is "a/b". With no "/"
     * lastIndexOf gives -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    public static String getUrlName(String imgPath) {
        return imgPath.substring(0, imgPath.lastIndexOf("/"));
    }

    /**
     * Returns everything after the last "/"; for "a/b/c.jpg" that is "c.jpg", and with no "/" the
     * whole string comes back.
     */
    public static String getImageName(String imgPath) {
        return imgPath.substring(imgPath.lastIndexOf("/") + 1);
    }

    /**
     * Builds the same substituted HTML as submit() and shows it in a WebView dialog without any of
     * submit's checks.
     */
    private void priview() {
        String htmlStr = et_content.createHtmlStr();
        for (Map.Entry<String, String> entry : imgUrls.entrySet()) {
            if (entry != null) {
                htmlStr = htmlStr.replace(entry.getKey(), entry.getValue());
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_preiview_html, null);
        final WebView wvPreiview = (WebView) view.findViewById(R.id.wv_dialog_preiview_html);
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_dialog_close);
        ImageView ivRefresh = (ImageView) view.findViewById(R.id.iv_dialog_refresh);
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wvPreiview.reload();
            }
        });

        // Empty base and history URLs; the refresh button reloads this same HTML, so later edits
        // need a new preview.
        wvPreiview.loadDataWithBaseURL("", htmlStr, "text/html", "utf-8", "");
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.show();
        // The close listener is attached after show() because it needs the created dialog to
        // dismiss.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
