/*
 * Lets a user compose a "fresh" share post from text, photos taken from the album or camera, and
 * an optional map location, then submits it. The selected photos live in the static
 * Bimp.tempSelectBitmap list. The camera path adds to it, the grid adapter draws it, and onDestroy
 * empties it. On submit, each bitmap is written to a JPEG and uploaded through UploadUtil, and the
 * returned download URLs are collected in mPhotoUrlList. Only when every photo has a URL are the
 * text, coordinates and comma-joined URLs posted to the save endpoint. On success two update
 * broadcasts are sent and the screen closes.
 */
package com.telbera.meshequ.activity.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.selectphoto.activity.AlbumActivity;
import com.example.selectphoto.activity.GalleryActivity;
import com.example.selectphoto.util.Bimp;
import com.example.selectphoto.util.ImageItem;
import com.example.selectphoto.util.PublicWay;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.map.SelectAddressMapActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.BitmapUtils;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.EmojiUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.UploadUtil;
import com.telbera.meshequ.view.ListGridExtend.MyGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddPublishActivity extends SwipeBackActivity implements
        View.OnClickListener {

    /**
     * Decoded from the add-picture drawable in onCreate and kept in a static field; no code in
     * this class reads it afterwards.
     */
    public static Bitmap bimap;
    private static final String TAG = AddPublishActivity.class.getClass()
            .getSimpleName();
    private EditText et_content;
    private ImageView iv_select_pick;
    private RelativeLayout rl_group_location;
    private ImageView iv_select_take;
    private MyGridView noScrollgridview;
    private GridAdapter adapter;
    /**
     * Request codes that onActivityResult switches on to tell a camera result from a map-picker
     * result.
     */
    private static final int TAKE_PICTURE = 1; // 拍照
    public static final int REQUEST_MAPS = 2;
    private Uri fileUri;
    private CommitProgress cp;
    /**
     * Download URLs from the upload server, one per photo. When its size reaches the photo count,
     * upload starts the final post.
     */
    private List<String> mPhotoUrlList = new ArrayList<String>();
    private TextView tv_location;

    /**
     * Latitude and longitude stay 0.0, and address stays null, until the map picker returns
     * RESULT_OK. buildParams concatenates them into strings regardless, so an unpicked address is
     * sent as the text "null".
     */
    private Double latitude = 0.0;// 纬度
    private Double longitude = 0.0;// 经度
    private String address;// 位置
    /**
     * Name of the JPEG the camera writes. photo() sets it and onActivityResult rebuilds the same
     * path from it, so it must not change between the two calls.
     */
    private String cameraTempName = "";

    /**
     * Starts this screen as a plain activity, with no extras and no result expected.
     */
    public static void launche(Context ctx) {
        Intent intent = new Intent();
        intent.setClass(ctx, AddPublishActivity.class);
        ctx.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bimap = BitmapFactory.decodeResource(getResources(),
                R.drawable.plugin_icon_addpic_focused);
        // Caps the shared selection at nine pictures. The camera result is ignored once
        // Bimp.tempSelectBitmap reaches this size.
        PublicWay.num = 9;
    }

    /**
     * Builds the screen. The title-bar submit text routes to onClick, the album icon opens
     * AlbumActivity, the camera icon calls photo(), and the location row opens the map picker with
     * REQUEST_MAPS.
     */
    protected void initView() {
        setContentView(R.layout.activity_add_publish);
        initSwipeBackView();
        titleText("新鲜事");
        setRightText("提交").setOnClickListener(this);
        et_content = (EditText) findViewById(R.id.et_content);
        iv_select_pick = (ImageView) findViewById(R.id.iv_select_pick);
        iv_select_take = (ImageView) findViewById(R.id.iv_select_take);
        rl_group_location = (RelativeLayout) findViewById(R.id.rl_group_location);
        tv_location = (TextView) findViewById(R.id.tv_location);
        iv_select_pick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(AddPublishActivity.this,
                        AlbumActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_translate_in,
                        R.anim.activity_translate_out);
            }
        });
        iv_select_take.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                photo();
            }
        });
        rl_group_location.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectAddressMapActivity.launche(AddPublishActivity.this,
                        "选择地址", REQUEST_MAPS);
            }
        });
        noScrollgridview = (MyGridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        // update() starts the background loop in GridAdapter.loading, which posts refresh messages
        // until Bimp.max matches the selection size.
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        noScrollgridview
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent intent = new Intent(AddPublishActivity.this,
                                GalleryActivity.class);
                        // The tapped grid position is passed as "ID", alongside a fixed "position"
                        // of "0", when opening GalleryActivity.
                        intent.putExtra("position", "0");
                        intent.putExtra("ID", position);
                        startActivity(intent);
                    }
                });
    }

    public String getString(String s) {
        String path = null;
        if (s == null)
            return "";
        for (int i = s.length() - 1; i > 0; i--) {
            s.charAt(i);
        }
        return path;
    }

    protected void onResume() {
        // Re-runs the refresh loop whenever the screen comes back to the front, so the grid
        // matches the current contents of the shared Bimp.tempSelectBitmap.
        adapter.update();
        super.onResume();
    }

    public void photo() {
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // Adds the current time in milliseconds to the name, giving camera_temp_img_<millis>.jpg,
        // so each capture gets its own file in MyConstant.IMAGE_DIR.
        cameraTempName="camera_temp_img_"+ System.currentTimeMillis()+".jpg";
        fileUri = Tools.getUriFromFile(new File(MyConstant.IMAGE_DIR,
                cameraTempName));
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // The shot is accepted only while fewer than PublicWay.num (9) photos are selected
                // and the camera returned RESULT_OK. With 9 already chosen, a successful shot is
                // dropped without a message.
                if (Bimp.tempSelectBitmap.size() < PublicWay.num && resultCode == RESULT_OK) {
                    Bitmap bm = null;
                    try {
                        // Reads back the file the camera wrote at MyConstant.IMAGE_DIR +
                        // cameraTempName. An IOException leaves bm null, so it reaches the same
                        // failure toast as a null result.
                        bm = Bimp.revitionImageSize(MyConstant.IMAGE_DIR + cameraTempName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bm != null) {
                        ImageItem takePhoto = new ImageItem();
                        // This timestamp id later forms the upload file name upload_file_<id>.jpg
                        // in addPublishBefore.
                        takePhoto.setImageId("" + System.currentTimeMillis());
                        takePhoto.setBitmap(bm);
                        Bimp.tempSelectBitmap.add(takePhoto);
                    } else
                        showToast("获取照相机图片失败！");
                }
                break;
            case REQUEST_MAPS:
                if (resultCode == RESULT_OK) {
                    // data is read only on RESULT_OK. Missing coordinates fall back to 0.
                    latitude = data.getDoubleExtra("latitude", 0);
                    longitude = data.getDoubleExtra("longitude", 0);
                    address = data.getStringExtra("address");
                    tv_location.setText(address);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_txt:
                // Checks run in order: empty text, then no photos, then checkLogin(false). Only
                // when checkLogin returns true does the upload begin.
                if (TextUtils.isEmpty(et_content.getText().toString())) {
                    showToast("写点内容再提交啊");
                } else if (Bimp.tempSelectBitmap.size() == 0) {
                    showToast("请选择最少一张照片");
                } else {
                    if (checkLogin(false))
                        addPublishBefore();
                }
                break;
        }
    }

    /**
     * Saves every selected bitmap to disk, then starts one upload per file. With an empty
     * selection it goes straight to addPublish.
     */
    private void addPublishBefore() {
        if (Bimp.tempSelectBitmap.size() == 0) {
            addPublish();
        } else {
            cp = new CommitProgress(this, "正在连接");
            for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                String fileName = "upload_file_"
                        + Bimp.tempSelectBitmap.get(i).imageId + ".jpg"; // 文件名
                Bitmap bm = Bimp.tempSelectBitmap.get(i).getBitmap();
                // All bitmaps are written before any upload starts, so the second loop can rely on
                // each ImageItem already having an image path.
                BitmapUtils.BitmapToFile(bm, MyConstant.IMAGE_DIR, fileName);
                Bimp.tempSelectBitmap.get(i).setImagePath(
                        MyConstant.IMAGE_DIR + fileName);
            }
            // Cleared so that URLs from an earlier submit attempt don't count toward the
            // completion check in upload.
            mPhotoUrlList.clear();
            for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                File fileTemp = new File(Bimp.tempSelectBitmap.get(i)
                        .getImagePath());
                // Uploads are started one after another without waiting for each to finish.
                // Completion is detected in the listener by counting the returned URLs.
                upload(fileTemp);
            }
        }
    }

    /**
     * Posts the share itself. It runs either directly or from upload's listener once every photo
     * URL is known, and it opens its own progress dialog.
     */
    private void addPublish() {
        cp = new CommitProgress(AddPublishActivity.this,
                "正在连接");
        new MyHttpRequest(MyUrl.IP+"shareController.do?saveshare") {

            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr,
                        JsonResult.class);
                jsonShowMsg(result);
                // On success, two broadcasts let other screens refresh their share and group data
                // before this screen closes. On failure the server's message is still shown by
                // jsonShowMsg.
                if (jsonIsSuccess(result)) {
                    Intent intent = new Intent();
                    intent.setAction(BroadcastConstant.Main_Update_MoodShare);
                    sendBroadcast(intent);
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
                addParam("type", "fresh");
                // The content is converted with EmojiUtil.str2Unicode before sending.
                addParam("content", EmojiUtil.str2Unicode(et_content.getText().toString()));
                addParam("longitude", longitude + "");
                addParam("latitude", latitude + "");
                addParam("address", address + "");
                // Each URL is prefixed with a comma and the first character is then cut: [a, b]
                // becomes ",a,b" and then "a,b". With no URLs the attachUrls parameter is left
                // out.
                String attachUrls = "";
                if (mPhotoUrlList != null && mPhotoUrlList.size() > 0) {
                    for (int i = 0; i < mPhotoUrlList.size(); i++) {
                        attachUrls += "," + mPhotoUrlList.get(i).toString();
                    }
                    if (!TextUtils.isEmpty(attachUrls)) {
                        attachUrls = attachUrls.substring(1);
                    }
                    addParam("attachUrls", attachUrls);
                }
            }
        };
    }

    /**
     * Uploads one file under the form field "portrait" with no extra parameters. The listener
     * decides the next step from the response text.
     */
    private void upload(final File tempFile) {
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil
                .setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
                    @Override
                    public void onUploadDone(int responseCode, String message) {
                        // A response that does not start with "{" after trimming is treated as a
                        // failed upload and ends in the connect-fail toast.
                        if (message.trim().startsWith("{")) {
                            JsonResult jsonResult = JSON.parseObject(message,
                                    JsonResult.class);
                            // On a sessionTimeOut status it logs in again and, if that succeeds,
                            // retries the same file through this method.
                            if (jsonResult.status != null
                                    && jsonResult.status.equals("sessionTimeOut")) {
                                MyHttpRequest
                                        .autoLogin(new MyHttpRequest.LoginCallBack() {
                                            @Override
                                            public void onSuccess(String resultStr) {
                                                upload(tempFile);
                                            }

                                            @Override
                                            public void onFailure(String msg) {
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        // Listener callbacks may run off the UI thread, so
                                                        // dialog and toast work is posted with runOnUiThread
                                                        // and skipped if the screen is already finishing.
                                                        if (!isFinishing()) {
                                                            cp.hide();
                                                            showToast(R.string.toast_connect_fail);
                                                        }
                                                    }
                                                });
                                            }
                                        });
                            } else if (jsonObjNotNull(jsonResult)
                                    && JSON.parseArray(jsonResult.obj).size() != 0) {
                                // Only the first element's downloadUrl is used, since each call
                                // uploads a single file.
                                String url = JSON.parseArray(jsonResult.obj)
                                        .getJSONObject(0)
                                        .getString("downloadUrl");
                                // A URL already in the list is not added again, so it does not
                                // raise the count compared below.
                                if (!mPhotoUrlList.contains(url)) {
                                    mPhotoUrlList.add(url);
                                }
                                // When the URL count equals the photo count, for example 3 of 3,
                                // the progress dialog is hidden and the post is sent on the UI
                                // thread.
                                if (mPhotoUrlList.size() == Bimp.tempSelectBitmap
                                        .size()) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            cp.hide();
                                            addPublish();
                                        }
                                    });
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (!isFinishing()) {
                                            cp.hide();
                                            showToast(R.string.toast_connect_fail);
                                        }
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (!isFinishing()) {
                                        cp.hide();
                                        showToast(R.string.toast_connect_fail);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void initUpload(int fileSize) {
                    }

                    @Override
                    public void onUploadProcess(int uploadSize) {
                    }
                });
        Map<String, String> params = new HashMap<String, String>();
        uploadUtil
                .uploadFile(tempFile, "portrait",
                        "http://203.0.113.10:8080/" + "attachController.do?uploadFiles", params);

    }

    /**
     * Shows the bitmaps of Bimp.tempSelectBitmap in the grid. It owns the Handler that the refresh
     * loop posts to.
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void update() {
            loading();
        }

        /**
         * One cell per selected photo. getItem and getItemId return placeholders because the click
         * listener only uses the position.
         */
        public int getCount() {
            return Bimp.tempSelectBitmap.size();
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        private int selectedPosition = -1;

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses the recycled cell's ViewHolder from its tag, or inflates a new cell and
            // stores a holder on it.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.plugin_item_published_grid, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Hides the image for any position past the end of the list.
            if (position < Bimp.tempSelectBitmap.size()) {
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position)
                        .getBitmap());
            } else {
                holder.image.setVisibility(View.GONE);
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * Runs on the thread that created the adapter. A what of 1 tells the outer adapter to
         * redraw.
         */
        Handler handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * Runs on a new thread. Each pass raises Bimp.max by one toward the selection size and
         * posts a refresh, then posts one last refresh and stops once they are equal. For example,
         * with max 0 and 3 photos it sends four messages and leaves max at 3.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    while (true) {

                        if (Bimp.max == Bimp.tempSelectBitmap.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        } else {
                            Bimp.max += 1;
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared selection and Bimp.max so the next launch starts with an empty grid.
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
    }
}
