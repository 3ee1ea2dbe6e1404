/*
 * Lets the user build an article from a cropped cover picture, a title and an ordered list of text
 * and picture blocks, and then publishes it. The blocks live in mData4Show, which the adapter
 * renders. The public methods addOneItem, modifyPic and modifyContent, together with the cover and
 * title clicks, record a target block in curItemPos and whether to insert or replace in isNewItem.
 * onActivityResult then applies the camera, album, crop or text result to that target. submit
 * validates the input and collects each distinct local picture path in imgUrls. uploadPic then
 * sends those pictures one at a time, and sendContent posts an HTML page built from the blocks and
 * the returned server URLs.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.albumselector.ui.MultiImageSelectorActivity;
import com.alibaba.fastjson.JSON;
import com.example.selectphoto.util.Bimp;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.adapter.PublicArticleNewAdapter;
import com.telbera.meshequ.bean.ArticleItemBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.popupwindow.SelectImagePopupWindow;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.EmojiUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.UploadUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**发布文章
 */
public class PublishArticleNewActivity extends SwipeBackActivity implements View.OnClickListener{
    private static final String TAG = PublishArticleNewActivity.class.getClass().getSimpleName();

    /**
     * Request codes for the runtime permission dialogs; onRequestPermissionsResult matches them to
     * resume the camera or album action that asked for the permission.
     */
    public static int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    public static int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2;

    /**
     * Target block index for the next picture or text result; -1 means the cover picture (for
     * picture results) or the title (for text results).
     */
    private int curItemPos = -1;
    /**
     * True when pictures from the next result are inserted as new blocks at curItemPos, false when
     * they replace the picture of the block already there.
     */
    private boolean isNewItem = false;

    private RelativeLayout add_img_layout;
    private ImageView iv_img;
    private EditText et_title;
    private MyListView lv_data;
    private PublicArticleNewAdapter mAdapter;
    /**
     * Article blocks in display order; the adapter shares this list, so every change here must be
     * followed by notifyDataSetChanged.
     */
    private List<ArticleItemBean> mData4Show = new ArrayList<>();
    private CommitProgress cp;
    private SelectImagePopupWindow popupWindow_photo;
    private File cameraFile;
    /**
     * Request code for the system camera; the album selector uses MULTISELECT_REQUEST_IMAGE, and
     * text editing uses the literal 1009.
     */
    private final int REQUEST_CODE_CAMERA = 101;
    private final int MULTISELECT_REQUEST_IMAGE = 1001;

    /**
     * Opens the editor with no extras, so every session starts from the empty state built in
     * initView.
     */
    public static void launche(Context ctx){
        Intent intent = new Intent();
        intent.setClass(ctx,PublishArticleNewActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_publish_article_new);
        initSwipeBackView();
        titleText("发布文章");
        setRightText("确定").setOnClickListener(this);


        // Starts with one empty block so there is always something to edit; submit rejects the
        // case where this single block is still empty.
        mData4Show.clear();
        mData4Show.add(new ArticleItemBean());

       add_img_layout = (RelativeLayout) findViewById(R.id.add_img_layout);
        iv_img = (ImageView) findViewById(R.id.iv_img);
       et_title = (EditText) findViewById(R.id.et_title);
       lv_data = (MyListView) findViewById(R.id.listview_data_layout);

        mAdapter = new PublicArticleNewAdapter(this,mData4Show);
        lv_data.setAdapter(mAdapter);

        add_img_layout.setOnClickListener(this);
        // Clicking the title opens a separate input screen rather than editing in place; see the
        // et_title case in onClick.
        et_title.setOnClickListener(this);
    }


    /**
     * Maps each local picture path to its server URL, with an empty string meaning not uploaded
     * yet; as a map key, a path used by several blocks is uploaded only once.
     */
    private HashMap<String,String> imgUrls = new HashMap<String, String>();
    /**
     * Guards submit against starting a second upload run while one is in progress; cleared when a
     * run ends or fails, and also by refreshBanner and onDestroy.
     */
    private boolean isUploading = false;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.et_title:
                // conPos -1 is echoed back by the input screen, so the 1009 result writes into the
                // title instead of a block.
                curItemPos = -1;
                String content = et_title.getText().toString();
                Intent intent = new Intent(this,CommonInputActivity.class);
                intent.putExtra("content",""+content);
                intent.putExtra("conPos",-1);
                startActivityForResult(intent, 1009);
                break;
            case R.id.title_right_txt:
                submit();
                break;
            // Cover picture: curItemPos -1 routes the camera or album result to the 2:1 crop
            // instead of to a block.
            case R.id.add_img_layout:
                curItemPos = -1;
                isNewItem = false;
                // The popup receives this activity as its click listener, so its takephoto and
                // selectfromalbum buttons arrive back in this same onClick.
                popupWindow_photo = new SelectImagePopupWindow(this,this);
                popupWindow_photo.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.takephoto:
                // Without camera permission, a tip dialog is shown first; the system prompt
                // appears only if the user confirms, and a grant then continues in
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    new TipDialog(this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            // 没有拍照权限，申请拍照权限
                            ActivityCompat.requestPermissions(PublishArticleNewActivity.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    MY_PERMISSIONS_REQUEST_CAMERA);
                        }
                        @Override
                        public void cancelClick() {
                            showToast("你没有授予照相机权限，请求失败！");
                        }
                    }).setTip("您没有授予照相机权限喔，进入设置？").show();
                } else {
                    // 已授权，跳转拍照页面
                    selectPicFromCamera();
                }
                break;
            case R.id.selectfromalbum:
                if(popupWindow_photo!=null){
                    popupWindow_photo.dismiss();
                }
                // 判断当前状态是否已有存储权限，请求权限
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    new TipDialog(this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            ActivityCompat.requestPermissions(PublishArticleNewActivity.this, new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                        }
                        @Override
                        public void cancelClick() {
                            showToast("你没有授予存储权限，请求失败！");
                        }
                    }).setTip("您没有授予存储权限喔，进入设置？").show();
                } else {
                    // 已有权限，打开相册
                    if(isNewItem){
                        selectPicFromAlbum(1);
                    }else{
                        selectPicFromAlbum(0);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 从相机选择图片
     */
    public void selectPicFromCamera(){
        // A new timestamped file is used for each shot, and the camera writes into it through
        // EXTRA_OUTPUT; onActivityResult reads the same cameraFile field, so only one capture can
        // be pending at a time.
        cameraFile = new File( MyConstant.IMAGE_DIR, "upload_file_" + System.currentTimeMillis() + ".jpg");
        cameraFile.getParentFile().mkdirs();
        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT,Tools.getUriFromFile(cameraFile))
                ,REQUEST_CODE_CAMERA);
    }

    /**
     * 从相册选择图片
     */
    public void selectPicFromAlbum(int selecMode){
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("select_count_mode", selecMode);
        // Caps a multi-selection at 20 pictures; mode 1 also adds a camera entry inside the
        // selector.
        intent.putExtra("max_select_count", 20);
        // 是否显示调用相机拍照
        if(selecMode == 1){
            intent.putExtra("show_camera", true);
        }
        startActivityForResult(intent,MULTISELECT_REQUEST_IMAGE);
    }

    /**
     *
     * @param type 0：添加文字；其他：添加图片
     */
    public void addOneItem(int pos,int type){
        curItemPos = -1;
        if (type==0){
            mData4Show.add(pos,new ArticleItemBean());
            if(mAdapter!=null)mAdapter.notifyDataSetChanged();
        }else{
            curItemPos = pos;
            isNewItem = true;
            selectPicFromAlbum(1);
        }
    }

    /**
     * Sets up a replacement of the picture in block curPos; the popup then leads to the camera or
     * the album, both of which overwrite that block's picture path.
     */
    public void modifyPic(int curPos){
        curItemPos = curPos;
        isNewItem = false;
        popupWindow_photo = new SelectImagePopupWindow(this,this);
        popupWindow_photo.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Sends the block's current text and its index to the input screen; the 1009 result writes the
     * edited text back to the index that is returned.
     */
    public void modifyContent(int curPos){
        curItemPos = curPos;
        isNewItem = false;
        String content = mData4Show.get(curPos).getContent();
        Intent intent = new Intent(this,CommonInputActivity.class);
        intent.putExtra("content",content);
        intent.putExtra("conPos",curPos);
        startActivityForResult(intent, 1009);
    }

    /**
     * 提交操作
     */
    private void submit() {
        if(TextUtils.isEmpty(bannerLocalPath)){
            showToast("请添加封面照片");
            return;
        }
        // 内容标题
        String title = et_title.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            showToast("请输入文章标题");
            return;
        }
        if(mData4Show.size() == 0){
            showToast("请至少添加内容");
            return;
        }else{
            if(mData4Show.size() == 1 && TextUtils.isEmpty(mData4Show.get(0).getContent()) && TextUtils.isEmpty(mData4Show.get(0).getPicLocalPath())){
                showToast("请添加内容图片或者文字");
                return;
            }
        }
        if(isUploading){
            showToast("照片正在上传中");
            return;
        }
        isUploading = true;
        // Clearing the map discards URLs from an earlier failed run, so every picture is uploaded
        // again. The cover path is queued together with each block's picture path, all with an
        // empty value meaning pending.
        imgUrls.clear();
        if(!imgUrls.containsKey(bannerLocalPath)){
            imgUrls.put(bannerLocalPath,"");
        }
        for (int i=0;i<mData4Show.size();i++){
            ArticleItemBean data = mData4Show.get(i);
            if(data!=null && !TextUtils.isEmpty(data.getPicLocalPath())){
                imgUrls.put(data.getPicLocalPath(),"");
            }
        }
        cp = new CommitProgress(this,"正在提交");
        cp.setCancelable(false);
        uploadPic();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: a missing file is reported as a failure; otherwise the picture goes
        // either to the cover crop or into the target block.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            if (popupWindow_photo != null) {
                popupWindow_photo.dismiss();
            }
            if(cameraFile != null && cameraFile.exists()) {
                String picPath = cameraFile.getAbsolutePath();
                if (TextUtils.isEmpty(picPath)) {
                    Toast.makeText(getApplicationContext(), "图片获取失败", Toast.LENGTH_SHORT).show();
                } else {
                    if(curItemPos == -1){
                        // The cover is cropped at a 20:10 aspect into a fixed file name, so each
                        // new crop overwrites the previous one; the crop result arrives as
                        // Crop.REQUEST_CROP.
                        Crop.of(Tools.getUriFromFile(new File(picPath)),
                                Uri.fromFile(new File(Tools.createImagePath("last_banner_crop.jpg")))
                        ).withAspect(20,10).start(this);
                    } else {
                        if (isNewItem) {
                            ArticleItemBean dataItem = new ArticleItemBean();
                            dataItem.setContent("");
                            dataItem.setPicLocalPath("" + picPath);
                            mData4Show.add(curItemPos, dataItem);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mData4Show.get(curItemPos).setPicLocalPath(picPath);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }else{
                Toast.makeText(getApplicationContext(), "图片获取失败", Toast.LENGTH_SHORT).show();
            }

        } else if(requestCode == MULTISELECT_REQUEST_IMAGE && resultCode == RESULT_OK){


            if(curItemPos == -1){
                List<String> selectPathList = data.getStringArrayListExtra("select_result");
                if(selectPathList != null && selectPathList.size() > 0){
                    Crop.of(Tools.getUriFromFile(new File(selectPathList.get(0))),
                            Uri.fromFile(new File(Tools.createImagePath("last_banner_crop.jpg")))
                    ).withAspect(20,10).start(this);
                }
            } else {
                List<String> selectPathList = data.getStringArrayListExtra("select_result");
                if(isNewItem){
                    if(selectPathList != null && selectPathList.size() > 0){
                        // Reversing first and then inserting each path at the same index keeps the
                        // selection order. For example, with [A,B,C] at index 2: C is inserted at
                        // 2, then B at 2, then A at 2, giving A,B,C at indices 2 to 4.
                        Collections.reverse(selectPathList);
                        for(int i=0; i<selectPathList.size();i++){
                            ArticleItemBean dataItem = new ArticleItemBean();
                            dataItem.setContent("");
                            dataItem.setPicLocalPath(""+ selectPathList.get(i));
                            mData4Show.add(curItemPos,dataItem);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }else{
                    if(selectPathList != null && selectPathList.size() > 0){
                        String itemLocalPath = selectPathList.get(0);

                        mData4Show.get(curItemPos).setPicLocalPath(itemLocalPath);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

        }else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            // Only a successful crop sets bannerLocalPath, so submit's cover check requires a
            // completed crop, not just a picked picture.
            Uri mUri=Crop.getOutput(data);
            if(mUri!=null){
                bannerLocalPath=Tools.getFilePathFromUri(mUri);
                refreshBanner();
            }
        }else if(resultCode == Crop.RESULT_ERROR){
            if(Crop.getError(data) != null && Crop.getError(data).getMessage() != null){
                Toast.makeText(this,Crop.getError(data).getMessage(),Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode == 1009 && resultCode == RESULT_OK){
            int conPos = data.getIntExtra("conPos",-1);
            String content = data.getStringExtra("content");
            if(conPos == -1){
                et_title.setText(""+content);
            }else{
                // The index comes back from the input screen, so a list that changed size in the
                // meantime could make it invalid; the catch keeps that from crashing the result
                // handling.
                try {
                    mData4Show.get(conPos).setContent(content);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
            // Runs for cancelled or unmatched results as well, which redraws the current cover and
            // clears isUploading.
            refreshBanner();
        }
    }

    private String bannerLocalPath;
    private String bannerServerPath;

    /**
     * Decodes the cover file with Bimp.revitionImageSize and shows it; an IOException or a null
     * bitmap both end in the failure toast, and the previous image stays in place.
     */
    private void refreshBanner() {
        isUploading = false;

        if(!TextUtils.isEmpty(bannerLocalPath)){
            Bitmap bmNew = null;
            try {
                bmNew = Bimp.revitionImageSize(bannerLocalPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(bmNew==null){
                showToast("很抱歉，照片获取失败");
            } else {
                iv_img.setImageBitmap(bmNew);
            }
        }
    }

    /**
     * Called by uploadPic once no pending path remains. It needs the cover's server URL in
     * imgUrls, then builds the HTML and posts it along with the title and the cover URL.
     */
    private void sendContent(){
        isUploading = false;
        bannerServerPath = imgUrls.get(bannerLocalPath);
        if(TextUtils.isEmpty(bannerServerPath)){
            showToast("封面上传失败");
            return;
        }
        htmlStrNew = createHtmlStr();
        if(TextUtils.isEmpty(htmlStrNew)){
            showToast("内容图片上传失败");
            return;
        }
        new MyHttpRequest(MyUrl.IP+"shareController.do?saveshare"){
            @Override
            public void onSuccess(String resultStr) {
                // On a successful save, two broadcasts tell other screens to refresh their share
                // and group data before this screen closes.
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                jsonShowMsg(result);
                if(jsonIsSuccess(result)){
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
                addParam("type","article");
                addParam("attachUrls",bannerServerPath);
                // The title is converted with EmojiUtil.str2Unicode for the form field, while the
                // HTML title uses the raw text, HTML-escaped.
                addParam("title",EmojiUtil.str2Unicode(et_title.getText().toString()));
                addParam("content",htmlStrNew);
                // Location and address are sent as fixed zero or empty values; this screen never
                // collects them.
                addParam("longitude","0");
                addParam("latitude","0");
                addParam("address","");
                addParam("original","0");
            }
        };
    }

    private String tmpFilePath = "";
    /**
     * Returns the key of an entry whose URL is still empty, or "" when all are uploaded. HashMap
     * iteration order decides which entry, and with several pending paths the last one visited
     * wins.
     */
    private String getLocalFilePath(){
        String filePath = "";
        for(Map.Entry<String,String> entry : imgUrls.entrySet()){
            if(entry!=null && TextUtils.isEmpty(entry.getValue())){
                filePath = entry.getKey();
            }
        }
        return filePath;
    }

    /**
     * Holds the file currently being uploaded; the listener reads it, and together with
     * tmpFilePath it means only one upload may be in flight.
     */
    File tmpFile = null;
    /**
     * Runs one step of the upload loop: pick a pending path, upload it, store the URL and call
     * itself again. When nothing is pending, it hands off to sendContent. Success paths re-enter
     * through runOnUiThread, so the map and UI changes happen on the main thread.
     */
    private void uploadPic(){
        tmpFilePath = getLocalFilePath();
        if(TextUtils.isEmpty(tmpFilePath)){
            isUploading = false;
            sendContent();
        } else {
            isUploading = true;
            tmpFile=new File(tmpFilePath);
            UploadUtil uploadUtil = UploadUtil.getInstance();
            // UploadUtil is a shared instance, so the listener is replaced on every step and
            // callbacks go to whichever listener was set last.
            uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
                @Override
                public void onUploadProcess(int uploadSize) {
                    int size = 0;
                    try {
                        FileInputStream fis = new FileInputStream(tmpFile);
                        size = fis.available();
                        fis.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void initUpload(int fileSize) { }
                @Override
                public void onUploadDone(int responseCode, String message) {
                    // A reply that does not start with "{" is treated as a failed upload;
                    // tmpFilePath stays pending, and the next submit starts over.
                    if(message.trim().startsWith("{")){
                        final JsonResult jsonResult = JSON.parseObject(message, JsonResult.class);
                        // After an expired session, the app logs in automatically and calls
                        // uploadPic again; the path is still marked pending, so the same file is
                        // picked up again.
                        if(jsonResult.status!=null && jsonResult.status.equals("sessionTimeOut")){
                            // session 过期，重新登录成功后再传入再次上传
                            MyHttpRequest.autoLogin(new MyHttpRequest.LoginCallBack() {
                                @Override
                                public void onSuccess(String resultStr) {
                                    uploadPic();
                                }
                                @Override
                                public void onFailure(String msg) {
                                    isUploading = false;
                                    PublishArticleNewActivity.this.showToast(R.string.toast_connect_fail);
                                    cp.hide();
                                }
                            });
                        } else {
                            // The reply's obj must be a non-empty JSON array, and the first
                            // element's downloadUrl becomes the path's server URL.
                            if(jsonObjNotNull(jsonResult) && JSON.parseArray(jsonResult.obj).size()!=0){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The cover keeps downloadUrl as returned, while block
                                        // pictures get the server base address prefixed so they
                                        // can be loaded from the HTML page.
                                        if(tmpFilePath.equals(bannerLocalPath)){
                                            String file_id =  JSON.parseArray(jsonResult.obj).getJSONObject(0).getString("downloadUrl");
                                            imgUrls.put(tmpFilePath,file_id);
                                        } else {
                                            String file_id =  "http://203.0.113.10:8080/" + JSON.parseArray(jsonResult.obj).getJSONObject(0).getString("downloadUrl");
                                            imgUrls.put(tmpFilePath,file_id);
                                        }
                                        uploadPic();
                                    }
                                });
                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isUploading = false;
                                        showToast(R.string.toast_connect_fail);
                                        cp.hide();
                                    }
                                });
                            }
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cp.hide();
                                isUploading = false;
                                showToast(R.string.toast_connect_fail);
                            }
                        });
                    }
                }
            });

            // No extra form fields are sent; the file goes under the "inHandCardImg" part name.
            Map<String, String> params = new HashMap<String, String>();
            uploadUtil.uploadFile(tmpFile, "inHandCardImg", "http://203.0.113.10:8080/attachController.do?uploadFiles", params);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the guard so a new run is not blocked by state left from this instance.
        isUploading = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == MY_PERMISSIONS_REQUEST_CAMERA){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 已授权，拍照
                selectPicFromCamera();
            } else {
                showToast("你没有授予照相机权限，请求失败！");
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 已授权，打开相册
                if(isNewItem){
                    selectPicFromAlbum(1);
                }else{
                    selectPicFromAlbum(0);
                }
            } else {
                showToast("你没有授予存储权限，请求失败！");
            }
        }
    }

    String htmlStrNew="";
    /**
     * Builds a full HTML page with a viewport meta tag and CSS that limits images to the page
     * width. Each block adds a centred image if its picture has a server URL, then its text as a
     * paragraph. A block with both gets the image first, and a picture with no URL in imgUrls is
     * left out.
     */
    public String createHtmlStr(){
        StringBuilder html = new StringBuilder("");

        html.append("<!DOCTYPE html>\n" +
                "<html>\n" +
                "\t<head>\n" +
                "\t\t<meta charset=\"UTF-8\">\n" +
                "\t\t<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" />\n" +
                "\t\t<title>"+TextUtils.htmlEncode(et_title.getText().toString())+"</title>\n\t\t\t<style>\n" +
                "\t\t\t\t\tbody {\n" +
                "\t\t\t\t\t\twidth: 100%;\n" +
                "\t\t\t\t\t\theight: 100%;\n" +
                "\t\t\t\t\t\tmargin:0px;\n" +
                "\t\t\t\t\t}\n" +
                "\t\t\t\t\timg {\n" +
                "\t\t\t\t\t\tmax-width: 100%;\n" +
                "\t\t\t\t\t}\t\t</style>\n" +
                "\t</head>\n" +
                "\n" +
                "\t<body>\t\t<div id=\"myarticle\">\t" );
        String serverPath = "";
        for (int i=0;i<mData4Show.size();i++) {
            ArticleItemBean itemData = mData4Show.get(i);

            if( !TextUtils.isEmpty(itemData.getPicLocalPath()) ){
                serverPath = imgUrls.get(itemData.getPicLocalPath());
                if(!TextUtils.isEmpty(serverPath)) html.append("<center><img src='"+serverPath+"' /></center>");
            }
            if( !TextUtils.isEmpty(itemData.getContent()) ){
                // 文字内容转义后再换行
                String conHtml = TextUtils.htmlEncode(itemData.getContent()).replaceAll("\n","<br/>");
                // Four non-breaking spaces indent the first line of each paragraph, and a br tag
                // adds space after it.
                html.append("<p>&nbsp;&nbsp;&nbsp;&nbsp;" + conHtml + "</p><br/>");
            }
        }
        html.append("</div>");
        html.append("</body></html>");
        return html.toString();
    }
}
