/*
 * Lets the user pick a background from a server gallery list, or crop and upload a photo of their
 * own, then saves the choice to the server and to preferences. A pull-down refresh runs loadData,
 * which refills mBackgroundImageBeanList. If the saved BACKGROUNDTYPE is 1, loadData also appends
 * an entry built from the saved BACKGROUNDURL and restores the selection. For a photo,
 * openChoosePicDialog checks the camera permission and showChoosePicDialog starts the camera or
 * the gallery. onActivityResult then crops the image to 20:10, scales it and writes it to a file,
 * and sendPotrait uploads it and appends the returned URL as a new selected entry. The save button
 * sends galleryId for server entries or userGalleryPath for custom ones, which have an empty id,
 * and stores type 0 or 1 to match.
 */
package com.seldania.xiaome.ui.create;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.seldania.xiaome.adapter.BackgroundImageAdapter;
import com.seldania.xiaome.bean.BackgroundImageBean;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.SelectFigureDialog;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.BitmapUtils;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.UploadUtil;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CreateBackgroundActivity extends SwipeBackActivity {
    private ListView listview_data_layout;
    private LinearLayout null_data_layout;
    private PullToRefreshScrollView pull_refresh_scrollview;

    /**
     * Backs the adapter. Entries with an empty id are user images; all others come from the
     * server. The list is changed in place and then followed by notifyDataSetChanged.
     */
    private ArrayList<BackgroundImageBean> mBackgroundImageBeanList = new ArrayList<>();
    private BackgroundImageAdapter mBackgroundImageAdapter;
    /**
     * cp covers the save request and cp2 covers the photo upload; each is hidden in its request's
     * callbacks.
     */
    private CommitProgress cp, cp2;
    /**
     * Request codes for the camera and gallery intents, told apart from Crop.REQUEST_CROP in
     * onActivityResult.
     */
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
    public static int MY_PERMISSIONS_REQUEST_CAMERA = 41;
    /**
     * The timestamp is taken once when the activity is created, so repeated captures in one
     * session reuse the same temp file name.
     */
    private String cameraTempName = "camera_temp_img_" + System.currentTimeMillis() + ".jpg";
    /**
     * The name is fixed per activity instance, so each upload overwrites the previous scaled file.
     */
    private String userHeadName = "upload_file_" + System.currentTimeMillis() + "_background.jpg";


    private SelectFigureDialog dialog;
    /**
     * Computed once from cameraTempName; the camera writes to this URI and the crop step later
     * reads from it.
     */
    private Uri fileUri = Tools.getUriFromFile(new File(MyConstant.IMAGE_DIR, cameraTempName));


    @Override
    protected void initView() {
        setContentView(R.layout.cm_activity_create_background);
        initSwipeBackView();
        titleText("系统图库");
        setRightText("保存").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentSelect of -1 means nothing is selected, and a null adapter means no list
                // has loaded yet.
                if (mBackgroundImageAdapter == null || mBackgroundImageAdapter.currentSelect == -1) {
                    showToast("请选择一个图片");
                    return;
                }
                // Also rejects a selected entry whose galleryUserPath is empty, because that path
                // is what gets saved as BACKGROUNDURL.
                if (mBackgroundImageBeanList == null || mBackgroundImageBeanList.size() == 0 || TextUtils.isEmpty(mBackgroundImageBeanList.get(mBackgroundImageAdapter.currentSelect).galleryUserPath)) {
                    showToast("请选择一个图片");
                    return;
                }
                cp = new CommitProgress(CreateBackgroundActivity.this, "正在加载");
                // The request is an anonymous subclass: buildParams supplies the form fields, and
                // the callbacks handle the reply on success or failure.
                new MyHttpRequest(MyUrl.IP + "userPositionController.do?updateUserCommunication") {

                    @Override
                    public void onSuccess(String resultStr) {
                        cp.hide();
                        JsonResult result = MyFunc.jsonParce(resultStr,
                                JsonResult.class);
                        jsonShowMsg(result);

                        if (jsonIsSuccess(result)) {
                            // An empty id marks a custom upload, saved as type 1; server gallery
                            // entries are saved as type 0. An entry appended by sendPotrait, for
                            // example, has id "" and is saved as 1.
                            if (TextUtils.isEmpty(mBackgroundImageBeanList.get(mBackgroundImageAdapter.currentSelect).id)) {
                                PrefereUtil.putInt(PrefereUtil.BACKGROUNDTYPE, 1);
                            } else {
                                PrefereUtil.putInt(PrefereUtil.BACKGROUNDTYPE, 0);
                            }
                            // loadData later matches this URL against galleryUserPath to restore
                            // the selection, or rebuilds the custom entry from it when the type is
                            // 1.
                            PrefereUtil.putString(PrefereUtil.BACKGROUNDURL, mBackgroundImageBeanList.get(mBackgroundImageAdapter.currentSelect).galleryUserPath);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        cp.hide();

                    }

                    @Override
                    public void buildParams() {
                        // Follows the same empty-id rule: a custom entry sends its URL, and a
                        // gallery entry sends only its id.
                        if (TextUtils.isEmpty(mBackgroundImageBeanList.get(mBackgroundImageAdapter.currentSelect).id)) {
                            addParam("userGalleryPath", mBackgroundImageBeanList.get(mBackgroundImageAdapter.currentSelect).galleryUserPath);
                        } else {
                            addParam("galleryId", mBackgroundImageBeanList.get(mBackgroundImageAdapter.currentSelect).id);
                        }

                    }
                };
            }
        });
        findView();
    }

    private void findView() {
        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

        listview_data_layout = (ListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);

        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Only a pull from the header reloads; any other refresh gesture does nothing
                // here.
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {
                        loadData();
                    } else {
                        // The refresh must be completed by hand when offline, or the spinner stays
                        // visible.
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }
        });
        // Starts a refresh 300 ms after setup, so the first load goes through the same listener as
        // a user pull.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                pull_refresh_scrollview.setRefreshing();
            }
        }, 300);
    }

    /**
     * 访问网络加载数据
     */
    public void loadData() {
        new MyHttpRequest(MyUrl.IP + "comGalleryLogController.do?getMyComGalleryLogList") {
            @Override
            public void onSuccess(String resultStr) {
                pull_refresh_scrollview.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // The list is read from the obj field of the generic reply and parsed as an array
                // of beans.
                BackgroundImageBean[] datas = MyFunc.jsonParce(result.obj, BackgroundImageBean[].class);
                if (datas != null && datas.length > 0) {
                    listview_data_layout.setVisibility(View.VISIBLE);
                    null_data_layout.setVisibility(View.GONE);
                    // A reload replaces the whole list, so uploaded images that were never saved
                    // disappear. Only the saved custom image is added back, below.
                    mBackgroundImageBeanList.clear();
                    mBackgroundImageBeanList.addAll(Arrays.asList(datas));
                    // Type 1 means the last saved background was a custom image, so it is rebuilt
                    // as an entry with an empty id and added at the end.
                    if (PrefereUtil.getInt(PrefereUtil.BACKGROUNDTYPE, 0) == 1) {

                        BackgroundImageBean mBackgroundImageBean = new BackgroundImageBean();
                        mBackgroundImageBean.id = "";
                        mBackgroundImageBean.name = PrefereUtil.getString(PrefereUtil.USERID) + "_" + System.currentTimeMillis();
                        mBackgroundImageBean.galleryUserPath = PrefereUtil.getString(PrefereUtil.BACKGROUNDURL);
                        mBackgroundImageBeanList.add(mBackgroundImageBean);
                    }
                    // The adapter is created on the first load only. The selection is restored 300
                    // ms later and then redrawn.
                    if (mBackgroundImageAdapter == null) {
                        mBackgroundImageAdapter = new BackgroundImageAdapter(CreateBackgroundActivity.this, mBackgroundImageBeanList);
                        listview_data_layout.setAdapter(mBackgroundImageAdapter);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (PrefereUtil.getInt(PrefereUtil.BACKGROUNDTYPE, 0) == 1) {
                                    // The custom entry was added last, so its index is size-1. For
                                    // example, 5 server images put it at index 5.
                                    mBackgroundImageAdapter.currentSelect = mBackgroundImageBeanList.size() - 1;
                                } else {
                                    // The loop has no break, so the last entry whose path equals
                                    // the saved URL wins. If none match, currentSelect keeps its
                                    // current value.
                                    for (int i = 0; i < mBackgroundImageBeanList.size(); i++) {
                                        if (!TextUtils.isEmpty(mBackgroundImageBeanList.get(i).galleryUserPath) && mBackgroundImageBeanList.get(i).galleryUserPath.equals(PrefereUtil.getString(PrefereUtil.BACKGROUNDURL))) {
                                            mBackgroundImageAdapter.currentSelect = i;
                                        }
                                    }
                                }
                                mBackgroundImageAdapter.notifyDataSetChanged();
                            }
                        }, 300);


                    } else {
                        // If the list got shorter, an index past the new end is reset to -1, so
                        // the save button cannot read beyond the list.
                        if (mBackgroundImageAdapter.currentSelect >= mBackgroundImageBeanList.size()) {
                            mBackgroundImageAdapter.currentSelect = -1;
                        }
                        // Same restore rule as the first load, but applied at once because the
                        // adapter already exists.
                        if (PrefereUtil.getInt(PrefereUtil.BACKGROUNDTYPE, 0) == 1) {
                            mBackgroundImageAdapter.currentSelect = mBackgroundImageBeanList.size() - 1;
                        } else {
                            for (int i = 0; i < mBackgroundImageBeanList.size(); i++) {
                                if (!TextUtils.isEmpty(mBackgroundImageBeanList.get(i).galleryUserPath) && mBackgroundImageBeanList.get(i).galleryUserPath.equals(PrefereUtil.getString(PrefereUtil.BACKGROUNDURL))) {
                                    mBackgroundImageAdapter.currentSelect = i;
                                }
                            }
                        }

                        mBackgroundImageAdapter.notifyDataSetChanged();
                    }


                } else {
                    // No entries or an unparseable list shows the empty layout instead of the
                    // list.
                    listview_data_layout.setVisibility(View.GONE);
                    null_data_layout.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onFailure(String msg) {
                pull_refresh_scrollview.onRefreshComplete();
                // A failure also switches to the empty layout, after ending the refresh animation.
                showToast(R.string.toast_connect_fail);
                listview_data_layout.setVisibility(View.GONE);
                null_data_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void buildParams() {
                // isService=1 is sent with every list request.
                addParam("isService", "1");
            }
        };
    }


    public void openChoosePicDialog() {
        // Opens the picker only when the camera permission is already held. Otherwise a TipDialog
        // explains, and OK requests the permission so onRequestPermissionsResult can open the
        // picker.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            new TipDialog(this, new TipDialog.TipInterface() {
                @Override
                public void okClick() {
                    ActivityCompat.requestPermissions(CreateBackgroundActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            MY_PERMISSIONS_REQUEST_CAMERA);
                }

                @Override
                public void cancelClick() {
                    showToast("你没有授予照相机权限，请求失败！");
                }
            }).setTip("您没有授予照相机权限喔，进入设置？").show();
        } else {
            showChoosePicDialog();
        }
    }


    private void showChoosePicDialog() {
        // The picker dialog is built once and reused for later calls.
        if (dialog == null) {
            dialog = new SelectFigureDialog(this, new SelectFigureDialog.SelectInterface() {
                @Override
                public void gallaryClick() {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
                }

                @Override
                public void cameraClick() {
                    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the photo to fileUri, so the camera case in
                    // onActivityResult reads the file rather than data.
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    startActivityForResult(intentFromCapture, SELECT_PIC_BY_TACK_PHOTO);
                }

                @Override
                public void compoundClick() {

                }
            }, false);
        }
        // The dialog is shown only while the activity is not finishing.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result (0) returns before any case and skips the super call.
        if (resultCode == 0)
            return;
        switch (requestCode) {
            case SELECT_PIC_BY_TACK_PHOTO:// 照相选择
                if (!isFinishing()) {
                    // Crops the captured photo to a 20:10 (2:1) aspect into a fixed file name, so
                    // each crop overwrites the last one.
                    Crop.of(fileUri, Uri.fromFile(new File(Tools.createImagePath("last_background_crop.jpg")))).withAspect(20, 10).start(this);
                }
                break;
            case SELECT_PIC_BY_PICK_PHOTO:// 相册选择
                // A gallery pick carries the chosen image's URI in data, so a null intent is
                // ignored.
                if (data != null) {
                    if (!isFinishing()) {
                        Uri uri = data.getData();
                        Crop.of(uri, Uri.fromFile(new File(Tools.createImagePath("last_background_crop.jpg")))).withAspect(20, 10).start(this);
                    }
                }
                break;
            case Crop.REQUEST_CROP:
                // Only an OK crop goes on to upload; other non-zero results fall through to super.
                if (resultCode == RESULT_OK) {
                    Uri mUri = Crop.getOutput(data);
                    if (mUri != null) {
                        // The cropped image is scaled by BitmapUtils with 250 by 250 and written
                        // to userHeadName in IMAGE_DIR. That file is what gets uploaded.
                        Bitmap bmNew = BitmapUtils.scaleBitmap(this, mUri, 250, 250);
                        File tempFile = BitmapUtils.BitmapToFile(bmNew, MyConstant.IMAGE_DIR, userHeadName);
                        // cp2 stays up for the whole upload, including a retry after a session
                        // renewal.
                        cp2 = new CommitProgress(this, "正在连接");
                        sendPotrait(tempFile, bmNew);
                    }
                }
                break;
            case Crop.RESULT_ERROR:
                if (Crop.getError(data) != null && Crop.getError(data).getMessage() != null) {
                    Toast.makeText(this, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void sendPotrait(final File tempFile, final Bitmap mBitmap) {
        // UploadUtil is a shared instance, and its listener is replaced on each call, so only the
        // latest upload's callbacks run here.
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
            @Override
            public void onUploadProcess(int uploadSize) {
            }

            @Override
            public void initUpload(int fileSize) {
            }

            @Override
            public void onUploadDone(int responseCode, final String message) {
                // The reply handling runs on the UI thread because it changes the list, the
                // adapter and dialogs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a reply that starts with "{" is parsed. Any other body is treated
                        // as a failed upload.
                        if (message.trim().startsWith("{")) {
                            JsonResult jsonResult = JSON.parseObject(message, JsonResult.class);
                            // On sessionTimeOut, autoLogin runs first; on success the same file
                            // and bitmap are uploaded again, and on failure the upload is reported
                            // as failed.
                            if (jsonResult.status != null && jsonResult.status.equals("sessionTimeOut")) {
                                MyHttpRequest.autoLogin(new MyHttpRequest.LoginCallBack() {
                                    @Override
                                    public void onSuccess(String resultStr) {
                                        sendPotrait(tempFile, mBitmap);
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        if (!isFinishing()) {
                                            cp2.hide();
                                            showToast(R.string.toast_connect_fail);
                                        }
                                    }
                                });
                                return;
                            } else if (jsonObjNotNull(jsonResult) && JSON.parseArray(jsonResult.obj).size() != 0) {
                                if (!isFinishing()) {
                                    cp2.hide();
                                    String backgroundUrl = JSON.parseArray(jsonResult.obj).getJSONObject(0).getString("downloadUrl");
                                    BackgroundImageBean mBackgroundImageBean = new BackgroundImageBean();
                                    mBackgroundImageBean.id = "";
                                    mBackgroundImageBean.name = PrefereUtil.getString(PrefereUtil.USERID) + "_" + System.currentTimeMillis();
                                    mBackgroundImageBean.galleryUserPath = backgroundUrl;
                                    // The uploaded image gets an empty id so the save button
                                    // treats it as custom. It becomes the last entry and is
                                    // selected.
                                    mBackgroundImageBeanList.add(mBackgroundImageBean);
                                    mBackgroundImageAdapter.currentSelect = mBackgroundImageBeanList.size() - 1;
                                    mBackgroundImageAdapter.notifyDataSetChanged();
                                }


                            } else {
                                if (!isFinishing()) {
                                    cp2.hide();
                                    showToast(R.string.toast_connect_fail);
                                }
                            }
                        } else {
                            if (!isFinishing()) {
                                cp2.hide();
                                showToast(R.string.toast_connect_fail);
                            }
                        }
                    }
                });

            }
        });
        Map<String, String> params = new HashMap<String, String>();
        // The file is sent under the form field name portrait with an empty parameter map.
        uploadUtil.uploadFile(tempFile, "portrait", "http://203.0.113.10:8080/attachController.do?uploadFiles", params);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showChoosePicDialog();
            } else {
                showToast("你没有授予照相机权限，请求失败！");
            }
        }
    }
}
