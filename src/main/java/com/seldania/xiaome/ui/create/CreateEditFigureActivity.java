/*
 * Lets the user pick a figure image for their account, either from a grid loaded from the server
 * or from a new image taken through the gallery, the camera or a compound-camera screen, and then
 * confirm that choice. The grid's only load is started by the programmatic pull-to-refresh in
 * findView, which reaches loadData through the refresh listener; loadData keeps only entries with
 * an image and may append one more entry built from the stored avatar. New images go through
 * cropping, scaling and sendPotrait's upload, or come back from the compound screen, and are
 * appended to the same list and selected as its last index. State shared across all these paths is
 * mFigureBeanList plus mFigureAdapter.currentSelect, and the confirm button reads both to send the
 * choice and store FIGURETYPE and AVATARURL, which the next loadData reads back.
 */
package com.seldania.xiaome.ui.create;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.seldania.xiaome.adapter.FigureAdapter;
import com.seldania.xiaome.bean.FigureBean;
import com.seldania.xiaome.ui.compound.SurfaceCameraActivity;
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
import com.telbera.meshequ.util.ScreenUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.UploadUtil;
import com.telbera.meshequ.view.ListGridExtend.MyGridView;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CreateEditFigureActivity extends SwipeBackActivity {

    private PullToRefreshScrollView pull_refresh_scrollview;
    private MyGridView gridview_data_layout;
    private LinearLayout null_data_layout;
    private LinearLayout add_data_layout;
    private ImageView iv_add_img;
    private FigureAdapter mFigureAdapter;
    /**
     * Backing list for the grid; mFigureAdapter.currentSelect indexes into it, and each path that
     * adds a figure appends it and then selects size() - 1, so that index only matches the new
     * entry because of append order.
     */
    private ArrayList<FigureBean> mFigureBeanList = new ArrayList<>();
    /**
     * Set from the launch Intent in initView; after a successful confirm, true finishes this
     * screen and false moves on to CreateVoiceActivity.
     */
    private boolean isEdit = false;

    /**
     * Progress dialog for the confirm request, created just before it and hidden in both its
     * success and failure callbacks.
     */
    private CommitProgress cp;

    private SelectFigureDialog dialog;
    /**
     * Progress dialog for the image upload, created when a crop result arrives and hidden by the
     * upload callbacks on every outcome except a session-timeout retry.
     */
    private CommitProgress cp2;
    /**
     * Both names are fixed when the activity is constructed, so repeated camera shots and uploads
     * from one screen instance overwrite the same two files.
     */
    private String cameraTempName = "camera_temp_img_" + System.currentTimeMillis() + ".jpg";
    private String userHeadName = "upload_file_" + System.currentTimeMillis() + "_figure.jpg";
    /**
     * Output location handed to the camera intent, and read again as the crop source after
     * SELECT_PIC_BY_TACK_PHOTO returns, so the crop reads the file the camera wrote.
     */
    private Uri fileUri = Tools.getUriFromFile(new File(MyConstant.IMAGE_DIR, cameraTempName));

    //相册
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
    //拍照
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    //合成照片
    public static final int SELECT_PIC_BY_TACK_COMPOUND = 3;   //自定义的请求权限status
    /**
     * Request code passed to requestPermissions in openChoosePicDialog and matched in
     * onRequestPermissionsResult.
     */
    public static int MY_PERMISSIONS_REQUEST_CAMERA = 0x29;

    /**
     * Starts this screen with the "isEdit" extra; the key must match the one read in initView.
     */
    public static void launche(Context ctx, boolean isEdit) {
        Intent intent = new Intent();
        intent.setClass(ctx, CreateEditFigureActivity.class);
        intent.putExtra("isEdit", isEdit);
        ctx.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.cm_activity_create_edit_figure);
        initSwipeBackView();
        titleText("选择喜欢的形象");
        // Defaults to false when the screen is started without the extra, which leads a successful
        // confirm on to the voice step.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        setRightText("确定").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentSelect of -1 means nothing is selected; this guard and the empty-list or
                // empty-image guard below show the same toast.
                if (mFigureAdapter != null
                        && mFigureAdapter.currentSelect != -1) {
                    if (mFigureBeanList != null
                            && mFigureBeanList.size() != 0
                            && !TextUtils.isEmpty(mFigureBeanList.get(mFigureAdapter.currentSelect).defaultImg)) {
                        // The avatar update is a separate request whose result is ignored, so only
                        // the communication update below decides success, stored preferences and
                        // navigation.
                        toEditUrl(mFigureBeanList.get(mFigureAdapter.currentSelect).defaultImg);
                        cp = new CommitProgress(CreateEditFigureActivity.this, "正在加载");
                        // The request's parameters are built in buildParams, which reads
                        // currentSelect again at that point, so the selection must still point at
                        // the same entry when it runs.
                        new MyHttpRequest(MyUrl.IP + "userPositionController.do?updateUserCommunication") {
                            @Override
                            public void onSuccess(String resultStr) {
                                cp.hide();
                                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                                jsonShowMsg(result);
                                if (jsonIsSuccess(result)) {
                                    //判断是普通形象 还是公共形象
                                    if (TextUtils.isEmpty(mFigureBeanList.get(mFigureAdapter.currentSelect).id)) {
                                        PrefereUtil.putInt(PrefereUtil.FIGURETYPE, 0);
                                    } else {
                                        PrefereUtil.putInt(PrefereUtil.FIGURETYPE, 1);
                                    }
                                    // The stored AVATARURL is the image that loadData turns into
                                    // its synthetic last entry on later loads while FIGURETYPE is
                                    // 0.
                                    PrefereUtil.putString(PrefereUtil.AVATARURL, mFigureBeanList.get(mFigureAdapter.currentSelect).defaultImg);
                                    if (isEdit) {
                                        finish();
                                    } else {
                                        CreateVoiceActivity.launche(CreateEditFigureActivity.this, false);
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
                                //就是选择的形象本身的id  区别其要是普通形象 还是公共形象
                                if (TextUtils.isEmpty(mFigureBeanList.get(mFigureAdapter.currentSelect).id)) {
                                    addParam("userFigurePath", mFigureBeanList.get(mFigureAdapter.currentSelect).defaultImg);
                                    addParam("userFigureType", "0");
                                } else {
                                    addParam("figureId", mFigureBeanList.get(mFigureAdapter.currentSelect).id);
                                    addParam("userFigurePath", mFigureBeanList.get(mFigureAdapter.currentSelect).defaultImg);
                                    addParam("userFigureType", "1");
                                }
                            }
                        };
                    } else {
                        showToast("请先选择一个形象");
                    }
                } else {
                    showToast("请先选择一个形象");
                }
            }
        });

        // Must run after setContentView, because findView looks up views in that layout.
        findView();
    }

    /**
     * 把选中形象的图片地址保存为用户头像
     */
    private void toEditUrl(String avatarUrl) {
        new MyHttpRequest(MyUrl.IP + "userController.do?saveUserBasics") {
            @Override
            public void onSuccess(String resultStr) {
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void buildParams() {
                addParam("avatarUrl", avatarUrl);
            }
        };
    }

    private void findView() {
        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        gridview_data_layout = (MyGridView) findViewById(R.id.gridview_data_layout);

        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);

        add_data_layout = (LinearLayout) findViewById(R.id.add_data_layout);
        iv_add_img = (ImageView) findViewById(R.id.iv_add_img);
        // Makes the add tile a square, threeFifthsWidth on each side, centred, with a 30dp top
        // margin converted to pixels for this screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MyConstant.threeFifthsWidth, MyConstant.threeFifthsWidth);
        params.topMargin = ScreenUtil.dipToPx(this, 30);
        params.gravity = Gravity.CENTER;
        add_data_layout.setLayoutParams(params);
        add_data_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChoosePicDialog();
            }
        });

        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Only a pull from the header reloads; any other refresh is neither loaded nor
                // completed by this listener.
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {
                        loadData();
                    } else {
                        // Completes the refresh when offline, so the indicator does not stay in
                        // the refreshing state.
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }
        });

        // The first load comes from this programmatic refresh 300 ms after setup rather than from
        // a direct loadData call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview.setRefreshing();
            }
        }, 300L);

    }

    /**
     * Fetches the user's figure list, filters it into mFigureBeanList, optionally appends the
     * stored avatar entry, and switches between the grid and the empty-state layout.
     */
    public void loadData() {
        new MyHttpRequest(MyUrl.IP + "comFigureController.do?getMyFigureList") {
            @Override
            public void onSuccess(String resultStr) {
                pull_refresh_scrollview.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                ArrayList<FigureBean> mFigureBeanListTemp = new ArrayList<>();
                // result.obj is parsed as an array; a null or empty array leads to the empty-state
                // view in the else branch.
                FigureBean[] datas = MyFunc.jsonParce(result.obj, FigureBean[].class);
                if (datas != null && datas.length > 0) {
                    gridview_data_layout.setVisibility(View.VISIBLE);
                    null_data_layout.setVisibility(View.GONE);
                    mFigureBeanListTemp.addAll(Arrays.asList(datas));
                    // The list is cleared only after a non-empty response, so an empty response or
                    // a failure leaves the old entries and selection in memory while the empty
                    // view is shown.
                    mFigureBeanList.clear();
                    // Entries with an empty defaultImg are dropped; for example, 3 returned
                    // figures with one lacking an image leave 2 in the list.
                    for (int i = 0; i < mFigureBeanListTemp.size(); i++) {
                        if (!TextUtils.isEmpty(mFigureBeanListTemp.get(i).defaultImg)) {
                            mFigureBeanList.add(mFigureBeanListTemp.get(i));
                        }
                    }
                    //如果type是0 则加入进去
                    if (PrefereUtil.getInt(PrefereUtil.FIGURETYPE, 0) == 0) {
                        FigureBean mFigureBean = new FigureBean();
                        mFigureBean.id = "";
                        mFigureBean.name = PrefereUtil.getString(PrefereUtil.USERID) + "_" + System.currentTimeMillis();
                        mFigureBean.defaultImg = PrefereUtil.getString(PrefereUtil.AVATARURL);
                        mFigureBeanList.add(mFigureBean);
                        // Clears isUse on every entry, server ones included, but only in the
                        // type-0 case; with type 1 the server's isUse values are kept.
                        for (int i = 0; i < mFigureBeanList.size(); i++) {
                            mFigureBeanList.get(i).isUse = 0;
                        }
                    }
                    if (mFigureAdapter == null) {
                        mFigureAdapter = new FigureAdapter(CreateEditFigureActivity.this, mFigureBeanList);
                        gridview_data_layout.setAdapter(mFigureAdapter);
                        // On first creation, setting the selection and notifying are deferred 300
                        // ms after setAdapter rather than done at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // With type 1 the selection is left as the adapter holds it; only
                                // type 0 forces the last, synthetic entry.
                                if (PrefereUtil.getInt(PrefereUtil.FIGURETYPE, 0) == 0) {
                                    mFigureAdapter.currentSelect = mFigureBeanList.size() - 1;
                                }
                                mFigureAdapter.notifyDataSetChanged();
                            }
                        }, 300L);
                    } else {
                        // Reloads reuse the existing adapter and apply the same selection rule
                        // immediately.
                        if (PrefereUtil.getInt(PrefereUtil.FIGURETYPE, 0) == 0) {
                            mFigureAdapter.currentSelect = mFigureBeanList.size() - 1;
                        }
                        mFigureAdapter.notifyDataSetChanged();
                    }
                } else {
                    gridview_data_layout.setVisibility(View.GONE);
                    null_data_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String msg) {

                // Failure shows the empty view but keeps the list and currentSelect, so the
                // confirm button can still act on earlier data.
                pull_refresh_scrollview.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
                gridview_data_layout.setVisibility(View.GONE);
                null_data_layout.setVisibility(View.VISIBLE);
            }


            @Override
            public void buildParams() {
                // Every list load sends isService as "1".
                addParam("isService", "1");
            }
        };
    }


    /**
     * 打开选择图片Dialog
     */
    public void openChoosePicDialog() {
        //先检查是否已经授予权限
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {//没有权限
            new TipDialog(this, new TipDialog.TipInterface() {
                @Override
                public void okClick() {
                    //去请求权限
                    ActivityCompat.requestPermissions(CreateEditFigureActivity.this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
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
        // The dialog is built once and reused, so its listeners are the ones captured on first
        // use.
        if (dialog == null) {
            dialog = new SelectFigureDialog(CreateEditFigureActivity.this, new SelectFigureDialog.SelectInterface() {
                @Override
                public void gallaryClick() {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
                }

                @Override
                public void cameraClick() {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full image to fileUri; the returned Intent is not read
                    // for this request code.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);

                }

                @Override
                public void compoundClick() {
                    Intent intent = new Intent(CreateEditFigureActivity.this, SurfaceCameraActivity.class);
                    // The compound screen returns its result through extras, which the
                    // SELECT_PIC_BY_TACK_COMPOUND branch reads.
                    startActivityForResult(intent, SELECT_PIC_BY_TACK_COMPOUND);
                }
            }, true);
        }
        // Skips showing the dialog once the activity is finishing.
        if (!CreateEditFigureActivity.this.isFinishing()) {
            dialog.show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled result returns here, before the switch and before super.onActivityResult.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            // Creates mFigureAdapter here if loadData has not yet loaded a non-empty list.
            case SELECT_PIC_BY_TACK_COMPOUND: {
                // Only imgStr is stored; it becomes defaultImg of a new entry with id "", so
                // confirming it is treated as a user-made figure of type 0.
                String strAge = data.getStringExtra("age");
                String strGender = data.getStringExtra("gender");
                String imgUrl = data.getStringExtra("imgUrl");
                String imgStr = data.getStringExtra("imgStr");
                FigureBean mFigureBean = new FigureBean();
                mFigureBean.id = "";
                mFigureBean.name = PrefereUtil.getString(PrefereUtil.USERID) + "_" + System.currentTimeMillis();
                mFigureBean.defaultImg = imgStr;
                mFigureBeanList.add(mFigureBean);
                // showLocalFigure prefixes a fixed server base, so imgStr is used as a path
                // relative to that server.
                showLocalFigure(mFigureBean.defaultImg);
                // Resets isUse on all entries and then selects the appended entry, just as the
                // upload success path does.
                for (int i = 0; i < mFigureBeanList.size(); i++) {
                    mFigureBeanList.get(i).isUse = 0;
                }
                ensureFigureAdapter();
                mFigureAdapter.currentSelect = mFigureBeanList.size() - 1;
                mFigureAdapter.notifyDataSetChanged();
                break;
            }
            case SELECT_PIC_BY_TACK_PHOTO: {
                if (!CreateEditFigureActivity.this.isFinishing()) {
                    // Crops to a 10:10 aspect into a fixed file name, so each crop overwrites the
                    // previous one; the result comes back under Crop.REQUEST_CROP.
                    Crop.of(fileUri, Uri.fromFile(new File(Tools.createImagePath("last_figure_crop.jpg")))).withAspect(10, 10).start(this);
                }
                break;
            }
            case SELECT_PIC_BY_PICK_PHOTO: {
                // The gallery returns the picked image as the Intent's data Uri, so a null Intent
                // skips cropping.
                if (data != null && !CreateEditFigureActivity.this.isFinishing()) {
                    Uri uri = data.getData();
                    Crop.of(uri, Uri.fromFile(new File(Tools.createImagePath("last_figure_crop.jpg")))).withAspect(10, 10).start(this);
                }
                break;
            }
            case Crop.REQUEST_CROP: {

                if (resultCode == RESULT_OK) {
                    Uri mUri = Crop.getOutput(data);
                    if (mUri != null) {
                        // The crop is scaled to 250 by 250 and written under userHeadName, which
                        // is fixed per screen instance, so repeated uploads replace the same file.
                        Bitmap bmNew = BitmapUtils.scaleBitmap(CreateEditFigureActivity.this, mUri, 250, 250);
                        File tempFile = BitmapUtils.BitmapToFile(bmNew, MyConstant.IMAGE_DIR, userHeadName);
                        // cp2 must exist before sendPotrait, because the upload callbacks hide it.
                        cp2 = new CommitProgress(this, "正在连接");
                        sendPotrait(tempFile, bmNew);
                    }
                }
                break;
            }
            case Crop.RESULT_ERROR: {
                if (Crop.getError(data) != null && Crop.getError(data).getMessage() != null) {
                    Toast.makeText(this, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
        // Every result that was not cancelled reaches super after this activity has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示形象图片
     *
     * @param url
     */
    private void showLocalFigure(String url) {
        // Prefixes the server base to a relative image path and shows it in the add tile, with a
        // placeholder while it loads.
        MyFunc.displayImage("http://203.0.113.1:8080/" + url, iv_add_img, R.drawable.cm_default_loading_square_img);
    }

    /**
     * Besides creating the adapter, switches from the empty-state view to the grid, because a
     * prior empty or failed load may have hidden the grid.
     */
    private void ensureFigureAdapter() {
        if (mFigureAdapter == null) {
            mFigureAdapter = new FigureAdapter(this, mFigureBeanList);
            gridview_data_layout.setAdapter(mFigureAdapter);
            gridview_data_layout.setVisibility(View.VISIBLE);
            null_data_layout.setVisibility(View.GONE);
        }
    }


    /**
     * 发送图片压缩到本地之后的图片
     */
    private void sendPotrait(final File tempFile, final Bitmap mBitmap) {

        // The uploader is a shared instance whose listener is replaced on each call, so only the
        // most recent caller receives the result.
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
                // The upload result is handled on the UI thread, because it touches dialogs, views
                // and the adapter.
                CreateEditFigureActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A reply that does not start with "{" after trimming counts as a failure.
                        if (message.trim().startsWith("{")) {
                            JsonResult jsonResult = JSON.parseObject(message, JsonResult.class);
                            // On a session timeout the app logs in again and retries with the same
                            // file and bitmap; cp2 stays visible during the retry and is hidden
                            // only if the login fails.
                            if (jsonResult.status != null && jsonResult.status.equals("sessionTimeOut")) {
                                MyHttpRequest.autoLogin(new MyHttpRequest.LoginCallBack() {
                                    @Override
                                    public void onSuccess(String resultStr) {
                                        sendPotrait(tempFile, mBitmap);
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        if (CreateEditFigureActivity.this.isFinishing()) {
                                            return;
                                        }
                                        cp2.hide();
                                        showToast(R.string.toast_connect_fail);
                                    }
                                });
                            } else if (jsonObjNotNull(jsonResult) && JSON.parseArray(jsonResult.obj).size() != 0) {
                                if (!CreateEditFigureActivity.this.isFinishing()) {
                                    cp2.hide();
                                    // For example, obj [{"downloadUrl":"a/b.jpg"}] gives figureUrl
                                    // "a/b.jpg", which is shown with the server prefix, appended
                                    // to the list and selected.
                                    String figureUrl = JSON.parseArray(jsonResult.obj).getJSONObject(0).getString("downloadUrl");
                                    FigureBean mFigureBean = new FigureBean();
                                    mFigureBean.id = "";
                                    mFigureBean.name = PrefereUtil.getString(PrefereUtil.USERID) + "_" + System.currentTimeMillis();
                                    mFigureBean.defaultImg = figureUrl;
                                    showLocalFigure(mFigureBean.defaultImg);
                                    mFigureBeanList.add(mFigureBean);
                                    for (int i = 0; i < mFigureBeanList.size(); i++) {
                                        mFigureBeanList.get(i).isUse = 0;
                                    }
                                    ensureFigureAdapter();
                                    mFigureAdapter.currentSelect = mFigureBeanList.size() - 1;
                                    mFigureAdapter.notifyDataSetChanged();
                                }

                            } else {
                                // Once the activity is finishing, failures are ignored and neither
                                // the dialog nor the toast is touched.
                                if (CreateEditFigureActivity.this.isFinishing()) {
                                    return;
                                }
                                cp2.hide();
                                showToast(R.string.toast_connect_fail);
                            }
                        } else {
                            if (CreateEditFigureActivity.this.isFinishing()) {
                                return;
                            }
                            cp2.hide();
                            showToast(R.string.toast_connect_fail);
                        }
                    }
                });
            }
        });
        // No extra form fields are sent; the upload carries only the file under the field name
        // "portrait".
        Map<String, String> params = new HashMap<String, String>();
        uploadUtil.uploadFile(tempFile, "portrait", "http://203.0.113.1:8080/attachController.do?uploadFiles", params);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are passed only to super.
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //同意了
                showChoosePicDialog();
            } else {
                // permission denied
                showToast("你没有授予照相机权限，请求失败！");
            }
            return;
        }
    }
}
