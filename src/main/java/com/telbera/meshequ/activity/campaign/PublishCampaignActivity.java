/*
 * Collects the campaign form, checks it in toPublishBefore, then saves it by one of two paths.
 * With no new cover, the existing picture addresses go straight to toPublish. Otherwise the cover
 * is written to a file and uploaded by upload, and the returned downloadUrl becomes attachUrls.
 * The pickers feed state through onActivityResult: camera and album set coverBitmap, the map sets
 * latitude, longitude and address, and the group screen sets groupId. A CommitProgress created
 * before any network call is hidden on every success, failure or upload error.
 */
package com.telbera.meshequ.activity.campaign;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.map.SelectAddressMapActivity;
import com.telbera.meshequ.bean.Campaign;
import com.telbera.meshequ.bean.GroupBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.popupwindow.SelectImagePopupWindow;
import com.telbera.meshequ.util.BitmapUtils;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.FormatUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.UploadUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * 发布活动 / 编辑活动. A campaign belongs to a group: callers that edit pass "groupId",
 * "groupName" and the campaign itself as "mCampaign"; otherwise the user picks one of the groups
 * they own or manage (SelectGroupActivity, which returns "groupBean"). The form is saved with
 * campaignController.do?saveCampaign (with the campaign "id" when editing), after the cover is
 * uploaded; the campaign lists and the map are then told to reload.
 */
public class PublishCampaignActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Each picker started for a result has its own code, so onActivityResult can tell which screen
     * is answering.
     */
    private static final int REQUEST_TO_CAMERA = 1;
    private static final int REQUEST_TO_IMAGE = 2;
    private static final int REQUEST_MAPS = 3;
    private static final int REQUEST_GROUP = 4;
    /**
     * Fixed-width, zero-padded fields make text order the same as time order, so "08:30" sorts
     * before "10:05". toPublishBefore relies on this when it compares the start and end as
     * strings.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm";

    private TextView tv_group;
    private ImageView iv_cover;
    private EditText et_name;
    private EditText et_content;
    private EditText et_notice;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_location;
    private EditText et_cost;
    private EditText et_num;
    private CheckBox cb_refund_anytime;

    private SelectImagePopupWindow popupWindow_photo;
    /**
     * The camera writes the photo to this path. onActivityResult reads it back from here, because
     * the camera returns no data for it.
     */
    private File cameraFile;
    /**
     * Null means no new cover was picked, and then the old attachment addresses are sent instead
     * of an upload.
     */
    private Bitmap coverBitmap;
    /**
     * Created in toPublishBefore and hidden from the upload and save callbacks, so it has to exist
     * before either call starts.
     */
    private CommitProgress cp;

    /**
     * Non-null only when editing. Its id is then added to the save request, and the group cannot
     * be changed.
     */
    private Campaign mCampaign;
    private String groupId;
    /**
     * "" means not chosen yet. toPublishBefore rejects the form until both times are set.
     */
    private String startTime = "";
    private String endTime = "";
    /**
     * These stay 0 only if no location is stored or picked. For a new campaign they start from the
     * position saved in preferences.
     */
    private double latitude = 0d;
    private double longitude = 0d;
    private String address = "";
    /** Server addresses of the pictures already on the campaign (edit), comma separated. */
    private String oldAttachUrls = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_publish_campaign);
        // Called right after setContentView, so swiping from the left edge closes this form.
        initSwipeBackView();

        tv_group = (TextView) findViewById(R.id.tv_group);
        iv_cover = (ImageView) findViewById(R.id.iv_cover);
        et_name = (EditText) findViewById(R.id.et_name);
        et_content = (EditText) findViewById(R.id.et_content);
        et_notice = (EditText) findViewById(R.id.et_notice);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_location = (TextView) findViewById(R.id.tv_location);
        et_cost = (EditText) findViewById(R.id.et_cost);
        et_num = (EditText) findViewById(R.id.et_num);
        cb_refund_anytime = (CheckBox) findViewById(R.id.cb_refund_anytime);

        tv_group.setOnClickListener(this);
        iv_cover.setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        tv_location.setOnClickListener(this);
        findViewById(R.id.btn_publish).setOnClickListener(this);

        // A group passed by the caller wins. The campaign's own groupId fills in only when none
        // was passed.
        groupId = getIntent().getStringExtra("groupId");
        String groupName = getIntent().getStringExtra("groupName");
        if (!TextUtils.isEmpty(groupName)) {
            tv_group.setText("社群：" + groupName);
        }
        mCampaign = (Campaign) getIntent().getSerializableExtra("mCampaign");
        if (mCampaign != null) {
            titleText("编辑活动");
            // The group of an existing campaign is not changed here.
            tv_group.setEnabled(false);
            if (TextUtils.isEmpty(groupId)) {
                groupId = mCampaign.groupId;
            }
            fillCampaign(mCampaign);
        } else {
            titleText("发布活动");
            latitude = PrefereUtil.getDouble(PrefereUtil.LATITUDE, 0d);
            longitude = PrefereUtil.getDouble(PrefereUtil.LONGITUDE, 0d);
            address = PrefereUtil.getString(PrefereUtil.ADDRESS);
            tv_location.setText(address);
        }
    }

    private void fillCampaign(Campaign campaign) {
        et_name.setText(FormatUtil.nullFormat(campaign.name));
        et_content.setText(FormatUtil.nullFormat(campaign.content));
        et_notice.setText(FormatUtil.nullFormat(campaign.notice));
        // startTime and endTime hold the text StringToDate returns for DATE_PATTERN. They are
        // later compared as strings with the values pickTime writes, so both need the same shape.
        startTime = FormatUtil.StringToDate(campaign.startDate, DATE_PATTERN);
        endTime = FormatUtil.StringToDate(campaign.endDate, DATE_PATTERN);
        tv_start_time.setText(startTime);
        tv_end_time.setText(endTime);
        latitude = campaign.latitude;
        longitude = campaign.longitude;
        address = FormatUtil.nullFormat(campaign.lonlaAddr);
        tv_location.setText(address);
        et_cost.setText(FormatUtil.nullFormat(campaign.campaignCost));
        // A count of 0 leaves the field empty instead of showing "0".
        if (campaign.publishCount > 0) {
            et_num.setText(campaign.publishCount + "");
        }
        // Only the value 1 checks the box, and any other value leaves it unchecked.
        cb_refund_anytime.setChecked(campaign.refundAnytime == 1);
        if (campaign.attachs != null && campaign.attachs.size() > 0) {
            // All old addresses are kept, e.g. ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg", and they
            // are sent unchanged if no new cover is chosen. Only the first is shown as the cover.
            oldAttachUrls = TextUtils.join(",", campaign.attachs);
            MyFunc.displayImage(MyUrl.IP + campaign.attachs.get(0), iv_cover, R.drawable.default_banner);
        } else if (!TextUtils.isEmpty(campaign.attachUrl1)) {
            oldAttachUrls = campaign.attachUrl1;
            MyFunc.displayImage(MyUrl.IP + campaign.attachUrl1, iv_cover, R.drawable.default_banner);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_group:
                startActivityForResult(new Intent(this, SelectGroupActivity.class), REQUEST_GROUP);
                break;
            case R.id.iv_cover:
                // This activity is passed as the popup's listener, so the takephoto and
                // selectfromalbum clicks come back into this same onClick.
                popupWindow_photo = new SelectImagePopupWindow(this, this);
                popupWindow_photo.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.takephoto:
                popupWindow_photo.dismiss();
                // The timestamp in the name gives each capture its own file, so an earlier photo
                // is not overwritten.
                cameraFile = new File(MyConstant.IMAGE_DIR, "camera_temp_img_" + System.currentTimeMillis() + ".jpg");
                // The folder is created first, so the camera has somewhere to write the file.
                cameraFile.getParentFile().mkdirs();
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, Tools.getUriFromFile(cameraFile));
                startActivityForResult(camera, REQUEST_TO_CAMERA);
                break;
            case R.id.selectfromalbum:
                popupWindow_photo.dismiss();
                Intent album = new Intent(Intent.ACTION_PICK);
                album.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(album, REQUEST_TO_IMAGE);
                break;
            case R.id.tv_start_time:
                pickTime(true);
                break;
            case R.id.tv_end_time:
                // The end can only be picked after the start, which keeps the end-after-start
                // check meaningful.
                if (TextUtils.isEmpty(startTime)) {
                    showToast("请先选择开始时间");
                } else {
                    pickTime(false);
                }
                break;
            case R.id.tv_location:
                SelectAddressMapActivity.launche(this, "选择活动地点", REQUEST_MAPS);
                break;
            case R.id.btn_publish:
                // Publishing goes ahead only when checkLogin passes, and nothing is validated
                // otherwise.
                if (checkLogin(true)) {
                    toPublishBefore();
                }
                break;
            default:
                break;
        }
    }

    /** Date, then time of day; the result is written as yyyy-MM-dd HH:mm. */
    private void pickTime(final boolean isStart) {
        // The calendar starts at the current time and is shared by both dialogs, so the time
        // dialog opens at the current hour and minute.
        final Calendar c = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only the date changes here. The time is set in the second dialog, and if that
                // dialog is dismissed, nothing is stored.
                c.set(year, month, dayOfMonth);
                new TimePickerDialog(PublishCampaignActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minute);
                        // Seconds stay in the calendar but the pattern drops them, so the stored
                        // text is always "yyyy-MM-dd HH:mm".
                        String text = new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).format(c.getTime());
                        if (isStart) {
                            startTime = text;
                            tv_start_time.setText(text);
                        } else {
                            endTime = text;
                            tv_end_time.setText(text);
                        }
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, album, map or group pick changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The cameraFile check stops the read when no capture path was set in this activity.
        if (requestCode == REQUEST_TO_CAMERA && cameraFile != null) {
            // The photo is read back from cameraFile and requested at no more than 800 by 800
            // before it becomes the cover.
            setCover(BitmapUtils.scaleBitmap(this, Uri.fromFile(cameraFile), 800, 800));
        } else if (requestCode == REQUEST_TO_IMAGE && data != null) {
            setCover(BitmapUtils.scaleBitmap(this, data.getData(), 800, 800));
        } else if (requestCode == REQUEST_MAPS && data != null) {
            latitude = data.getDoubleExtra("latitude", 0d);
            longitude = data.getDoubleExtra("longitude", 0d);
            // getStringExtra gives null when the map returns no address, and toPublishBefore then
            // asks for a location again.
            address = data.getStringExtra("address");
            tv_location.setText(address);
        } else if (requestCode == REQUEST_GROUP && data != null) {
            GroupBean group = (GroupBean) data.getSerializableExtra("groupBean");
            // A result without a group leaves the current groupId and label as they are.
            if (group != null) {
                groupId = group.id;
                tv_group.setText("社群：" + group.groupName);
            }
        }
    }

    private void setCover(Bitmap bitmap) {
        // A picture that cannot be decoded keeps any earlier cover, so a failed pick does not
        // clear a good one.
        if (bitmap == null) {
            showToast("获取图片失败！");
        } else {
            coverBitmap = bitmap;
            iv_cover.setImageBitmap(bitmap);
        }
    }

    /**
     * The checks run in order and only the first failing one is shown. When they all pass, the
     * cover decides between uploading first and saving straight away.
     */
    private void toPublishBefore() {
        if (TextUtils.isEmpty(groupId)) {
            showToast("请选择发起活动的社群");
        } else if (coverBitmap == null && TextUtils.isEmpty(oldAttachUrls)) {
            showToast("请选择活动封面");
        } else if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
            showToast("请输入活动名称");
        } else if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
            showToast("请输入活动介绍");
        } else if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            showToast("请选择活动时间");
        } else if (endTime.compareTo(startTime) <= 0) {
            showToast("结束时间需晚于开始时间");
        } else if (TextUtils.isEmpty(address)) {
            showToast("请选择活动地点");
        } else if (!isNumber(et_cost.getText().toString().trim())) {
            showToast("请输入正确的活动价格");
        } else {
            // cp is created before either path, because both toPublish and the upload callbacks
            // call cp.hide().
            cp = new CommitProgress(this, "正在连接");
            if (coverBitmap == null) {
                toPublish(oldAttachUrls);
            } else {
                // The bitmap is saved to a new, uniquely named file, because the upload sends a
                // file and not a bitmap.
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
    }

    /**
     * parseDouble also accepts "NaN", which fails the >= 0 test and so counts as not a number.
     */
    private static boolean isNumber(String text) {
        try {
            return Double.parseDouble(text) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Uploads the new cover, then saves the campaign with its address. */
    private void upload(final File file) {
        // The listener is set on a shared instance, so it replaces any earlier one before this
        // upload starts.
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
                // Only a reply that looks like a JSON object is parsed, and any other reply leaves
                // url null and reports a failed upload.
                if (message != null && message.trim().startsWith("{")) {
                    JsonResult jsonResult = JSON.parseObject(message, JsonResult.class);
                    // On "sessionTimeOut" the app logs in again and uploads the same file once
                    // more. A failed login reports the upload as failed.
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
                    // obj holds a JSON array, and the first element's "downloadUrl" becomes the
                    // new cover's address.
                    if (jsonObjNotNull(jsonResult) && JSON.parseArray(jsonResult.obj).size() > 0) {
                        url = JSON.parseArray(jsonResult.obj).getJSONObject(0).getString("downloadUrl");
                    }
                }
                if (TextUtils.isEmpty(url)) {
                    uploadFailed();
                } else {
                    final String attachUrls = url;
                    // toPublish reads views and shows cp, so it is posted to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toPublish(attachUrls);
                        }
                    });
                }
            }
        });
        // The file goes in the form field "portrait" with no other parameters, and the reply
        // arrives in onUploadDone.
        uploadUtil.uploadFile(file, "portrait", MyUrl.IP + "attachController.do?uploadFiles",
                new HashMap<String, String>());
    }

    private void uploadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped once the screen is finishing, so no toast appears and the dialog is not
                // touched after the user has left.
                if (!isFinishing()) {
                    cp.hide();
                    showToast("封面上传失败");
                }
            }
        });
    }

    /**
     * Sends the whole form plus the picture addresses to campaignController.do?saveCampaign, and
     * closes the screen only when the server reports success.
     */
    private void toPublish(final String attachUrls) {
        new MyHttpRequest(MyUrl.IP + "campaignController.do?saveCampaign") {
            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // The server's message is shown for success and failure alike, and the form stays
                // open when the save fails.
                jsonShowMsg(result);
                if (jsonIsSuccess(result)) {
                    Intent intent = new Intent();
                    // Both broadcasts go out before finish, so the campaign lists and the map can
                    // reload while this screen closes.
                    intent.setAction(BroadcastConstant.Main_Update_Campaign);
                    sendBroadcast(intent);
                    Intent intent2 = new Intent();
                    intent2.setAction(BroadcastConstant.Main_Update_Map);
                    sendBroadcast(intent2);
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
                // An id is sent only when editing an existing campaign, and a new campaign is
                // saved without one.
                if (mCampaign != null && !TextUtils.isEmpty(mCampaign.id)) {
                    addParam("id", mCampaign.id);
                }
                addParam("groupId", groupId);
                addParam("name", et_name.getText().toString().trim());
                addParam("content", et_content.getText().toString().trim());
                addParam("notice", et_notice.getText().toString().trim());
                addParam("startDate", startTime);
                addParam("endDate", endTime);
                // The coordinates are sent as their Java text, e.g. "0.0" when no position was
                // ever set.
                addParam("longitude", longitude + "");
                addParam("latitude", latitude + "");
                addParam("lonlaAddr", address);
                addParam("campaignCost", et_cost.getText().toString().trim());
                // The count is sent as typed and is not validated, so a blank field goes out as
                // "".
                addParam("publishCount", et_num.getText().toString().trim());
                addParam("refundAnytime", cb_refund_anytime.isChecked() ? "1" : "0");
                // This is either the fresh upload's address or the old comma-joined list,
                // depending on the path through toPublishBefore.
                addParam("attachUrls", attachUrls);
            }
        };
    }
}
