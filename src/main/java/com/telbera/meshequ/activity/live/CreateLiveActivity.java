/*
 * Collects a cover image, title, introduction, place and paid-viewing price for a new live room,
 * then creates the room in two network steps. The cover comes from the camera or the gallery
 * through onActivityResult and is kept as coverBitmap, while the place starts from the saved last
 * location and may be replaced by the map picker. On create, toCreateBefore validates the input
 * and writes the cover to a file. upload then sends that file and takes its download address from
 * the reply, and toCreate posts the room fields with that address as logo. The CommitProgress
 * dialog made in toCreateBefore is shared by the later steps, and every path that ends an attempt
 * hides it.
 */
package com.telbera.meshequ.activity.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.map.SelectAddressMapActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.LiveBean;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.popupwindow.SelectImagePopupWindow;
import com.telbera.meshequ.util.BitmapUtils;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.UploadUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 创建直播. The user gives a cover, a title, an introduction, the place and whether viewers pay
 * to watch (and how much). The room is created on the server; its reply (a LiveBean with the
 * push address) opens the streaming screen through JudgeGoToLiveUtil, and the live lists are told
 * to reload.
 */
public class CreateLiveActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * These request codes let onActivityResult tell the camera, gallery and map returns apart, so
     * they only need to differ from each other.
     */
    private static final int REQUEST_TO_CAMERA = 1;
    private static final int REQUEST_TO_IMAGE = 2;
    private static final int REQUEST_MAPS = 3;

    private ImageView iv_cover;
    private EditText et_title;
    private EditText et_des;
    private TextView tv_location;
    private CheckBox cb_charge;
    private EditText et_price;

    private SelectImagePopupWindow popupWindow_photo;
    /**
     * Set just before the camera starts. The camera writes the photo into this file, and the
     * result handler reads it from here rather than from the returned Intent.
     */
    private File cameraFile;
    /**
     * Null until a cover loads successfully, and toCreateBefore refuses to go on while it is null.
     */
    private Bitmap coverBitmap;
    /**
     * Created for each create attempt in toCreateBefore and hidden by whichever step ends that
     * attempt.
     */
    private CommitProgress cp;

    /**
     * Stays 0 when neither the saved location nor the map picker supplies a place, and is then
     * sent as "0.0".
     */
    private double latitude = 0d;
    private double longitude = 0d;
    /**
     * Can become null if the map picker returns no address extra, which is why buildParams
     * substitutes an empty string.
     */
    private String address = "";

    public static void launche(Context ctx) {
        Intent intent = new Intent();
        intent.setClass(ctx, CreateLiveActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_create_live);
        initSwipeBackView();
        titleText("创建直播");

        iv_cover = (ImageView) findViewById(R.id.iv_cover);
        et_title = (EditText) findViewById(R.id.et_title);
        et_des = (EditText) findViewById(R.id.et_des);
        tv_location = (TextView) findViewById(R.id.tv_location);
        cb_charge = (CheckBox) findViewById(R.id.cb_charge);
        et_price = (EditText) findViewById(R.id.et_price);

        iv_cover.setOnClickListener(this);
        tv_location.setOnClickListener(this);
        findViewById(R.id.btn_create).setOnClickListener(this);
        cb_charge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The price box is visible only while charging is on, and its text is validated
                // and sent only in that state.
                et_price.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // The room is placed where the user was last located until another place is picked.
        latitude = PrefereUtil.getDouble(PrefereUtil.LATITUDE, 0d);
        longitude = PrefereUtil.getDouble(PrefereUtil.LONGITUDE, 0d);
        address = PrefereUtil.getString(PrefereUtil.ADDRESS);
        // An empty saved address leaves the layout's own location text in place.
        if (!TextUtils.isEmpty(address)) {
            tv_location.setText(address);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cover:
                // The popup's take-photo and album buttons are handled in this same onClick, so
                // popupWindow_photo is set here before those cases can be reached.
                popupWindow_photo = new SelectImagePopupWindow(this, this);
                popupWindow_photo.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.takephoto:
                popupWindow_photo.dismiss();
                // A timestamped name keeps each shot in its own file, and mkdirs makes sure the
                // image directory exists before the camera writes into it.
                cameraFile = new File(MyConstant.IMAGE_DIR, "camera_temp_img_" + System.currentTimeMillis() + ".jpg");
                cameraFile.getParentFile().mkdirs();
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT tells the camera to save the full picture to cameraFile instead of
                // returning it in the result.
                camera.putExtra(MediaStore.EXTRA_OUTPUT, Tools.getUriFromFile(cameraFile));
                startActivityForResult(camera, REQUEST_TO_CAMERA);
                break;
            case R.id.selectfromalbum:
                popupWindow_photo.dismiss();
                Intent album = new Intent(Intent.ACTION_PICK);
                album.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(album, REQUEST_TO_IMAGE);
                break;
            case R.id.tv_location:
                // The picker's reply comes back under REQUEST_MAPS with latitude, longitude and
                // address extras.
                SelectAddressMapActivity.launche(this, "选择直播地点", REQUEST_MAPS);
                break;
            case R.id.btn_create:
                // Nothing is validated or uploaded unless checkLogin(true) returns true.
                if (checkLogin(true)) {
                    toCreateBefore();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing, so the current cover and place stay as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Both image sources go through the same scaling call with 800 by 800 arguments, and
        // setCover handles a null result.
        if (requestCode == REQUEST_TO_CAMERA && cameraFile != null) {
            setCover(BitmapUtils.scaleBitmap(this, Uri.fromFile(cameraFile), 800, 800));
        } else if (requestCode == REQUEST_TO_IMAGE && data != null) {
            setCover(BitmapUtils.scaleBitmap(this, data.getData(), 800, 800));
        } else if (requestCode == REQUEST_MAPS && data != null) {
            // A missing coordinate falls back to 0, while the address may come back null.
            latitude = data.getDoubleExtra("latitude", 0d);
            longitude = data.getDoubleExtra("longitude", 0d);
            address = data.getStringExtra("address");
            tv_location.setText(address);
        }
    }

    private void setCover(Bitmap bitmap) {
        // A failed decode keeps the previous cover, if there was one.
        if (bitmap == null) {
            showToast("获取图片失败！");
        } else {
            coverBitmap = bitmap;
            iv_cover.setImageBitmap(bitmap);
        }
    }

    private void toCreateBefore() {
        // Checks run in order and stop at the first failure: cover, then a non-blank title, then a
        // price only when charging is on. The introduction and place are not required.
        if (coverBitmap == null) {
            showToast("请选择直播封面");
        } else if (TextUtils.isEmpty(et_title.getText().toString().trim())) {
            showToast("请输入直播标题");
        } else if (cb_charge.isChecked() && !isPrice(et_price.getText().toString().trim())) {
            showToast("请输入正确的观看价格");
        } else {
            cp = new CommitProgress(this, "正在连接");
            // The bitmap is written to a new timestamped file because the uploader takes a File.
            File file = BitmapUtils.BitmapToFile(coverBitmap, MyConstant.IMAGE_DIR,
                    "upload_file_" + System.currentTimeMillis() + ".jpg");
            if (file == null) {
                cp.hide();
                showToast("封面保存失败");
            } else {
                upload(file);
            }
        }
    }

    /**
     * Accepts any number above zero: "12.5" passes, while "0", "-3", "" and "abc" all fail.
     */
    private static boolean isPrice(String text) {
        try {
            return Double.parseDouble(text) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Uploads the cover, then creates the room with its address. */
    private void upload(final File file) {
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
            @Override
            public void initUpload(int fileSize) {
            }

            @Override
            public void onUploadProcess(int uploadSize) {
            }

            @Override
            public void onUploadDone(int responseCode, String message) {
                String url = null;
                // Only a reply starting with "{" is parsed; anything else, including null, ends as
                // a failed upload.
                if (message != null && message.trim().startsWith("{")) {
                    JsonResult jsonResult = JSON.parseObject(message, JsonResult.class);
                    // An expired session triggers an automatic login. If the login works, the same
                    // file is uploaded again from the start; if it fails, the upload is reported
                    // as failed.
                    if (jsonResult.status != null && jsonResult.status.equals("sessionTimeOut")) {
                        MyHttpRequest.autoLogin(new MyHttpRequest.LoginCallBack() {
                            @Override
                            public void onSuccess(String resultStr) {
                                upload(file);
                            }

                            @Override
                            public void onFailure(String msg) {
                                uploadFailed();
                            }
                        });
                        return;
                    }
                    // The address is read from downloadUrl on the first element of the obj array.
                    // An empty array or a missing field leaves url empty and so counts as a
                    // failure.
                    if (jsonObjNotNull(jsonResult) && JSON.parseArray(jsonResult.obj).size() > 0) {
                        url = JSON.parseArray(jsonResult.obj).getJSONObject(0).getString("downloadUrl");
                    }
                }
                if (TextUtils.isEmpty(url)) {
                    uploadFailed();
                } else {
                    final String logo = url;
                    // Both outcomes are posted with runOnUiThread because they touch the dialog,
                    // toasts and views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toCreate(logo);
                        }
                    });
                }
            }
        });
        // The file goes out under the field name "portrait" with no extra form fields, and the
        // outcome arrives only through the listener set above.
        uploadUtil.uploadFile(file, "portrait", MyUrl.IP + "attachController.do?uploadFiles",
                new HashMap<String, String>());
    }

    private void uploadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped once the screen is finishing, so no dialog or toast call reaches a
                // closing Activity.
                if (!isFinishing()) {
                    cp.hide();
                    showToast("封面上传失败");
                }
            }
        });
    }

    private void toCreate(final String logo) {
        new MyHttpRequest(MyUrl.IP + "chatRoomController.do?createChatRoom") {
            @Override
            public void onSuccess(String resultStr) {
                // The dialog is hidden before parsing, so it closes whatever the reply holds.
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // Shows the server's message on success and failure alike. On failure the screen
                // stays open so the user can try again.
                jsonShowMsg(result);
                if (jsonIsSuccess(result)) {
                    Intent intent = new Intent();
                    // This broadcast asks the live lists to reload so the new room appears in
                    // them.
                    intent.setAction(BroadcastConstant.Main_Update_Live);
                    sendBroadcast(intent);
                    LiveBean live = jsonObjNotNull(result) ? MyFunc.jsonParce(result.obj, LiveBean.class) : null;
                    // Without a push address the screen still closes, but no streaming screen
                    // opens.
                    if (live != null && !TextUtils.isEmpty(live.rtmpPublishUrl)) {
                        // The current user id from preferences is passed along with the room's ids
                        // and its push address.
                        JudgeGoToLiveUtil.createStartLiveIntent(CreateLiveActivity.this, live.id, live.zhiBoId,
                                live.groupId, PrefereUtil.getString(PrefereUtil.USERID), live.rtmpPublishUrl);
                    }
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
                addParam("groupName", et_title.getText().toString().trim());
                addParam("description", et_des.getText().toString().trim());
                addParam("logo", logo);
                // Charging is sent as "1" or "0", and a free room always sends price "0" whatever
                // the hidden price box holds.
                addParam("isCharge", cb_charge.isChecked() ? "1" : "0");
                addParam("price", cb_charge.isChecked() ? et_price.getText().toString().trim() : "0");
                // Coordinates are sent as plain decimal text, for example "0.0" when no place was
                // ever known.
                addParam("longitude", longitude + "");
                addParam("latitude", latitude + "");
                addParam("lonlaAddr", address == null ? "" : address);
            }
        };
    }
}
