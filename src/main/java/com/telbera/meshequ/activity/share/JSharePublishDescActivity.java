/*
 * Edits the list of description items, text and pictures, that is stored in the static
 * JSharePublishActivity.mDataDesc4Show, so edits made here are shared with that class. The adapter
 * displays that same list. The public methods addOneItem, modifyPic and modifyContent record the
 * target index in curItemPos and set isNewItem, then start the camera, the album selector or the
 * text input screen. onActivityResult reads those two fields back to decide whether to insert at
 * or replace the item at that index. Permission dialogs route through onRequestPermissionsResult,
 * which resumes the blocked action. submit checks the list and returns RESULT_OK with no extras.
 */
package com.telbera.meshequ.activity.share;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.albumselector.ui.MultiImageSelectorActivity;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.adapter.JSharePublishDescAdapter;
import com.telbera.meshequ.bean.ArticleItemBean;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.popupwindow.SelectImagePopupWindow;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.StringUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;

/********************************************
 *   功能描述：填写描述
 ********************************************/
public class JSharePublishDescActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = JSharePublishDescActivity.class.getClass().getSimpleName();

    //请求码
    public static int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    /**
     * These request codes link requestPermissions calls to onRequestPermissionsResult; they are
     * separate from the activity request codes below.
     */
    public static int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2;

    /**
     * Set by selectPicFromCamera and read back in onActivityResult, because the camera app writes
     * to this path and the code reads the image from here.
     */
    private File cameraFile;

    /**
     * Index in the shared list to insert at or replace; -1 means no target. It must be valid
     * before a camera or single-select album result arrives.
     */
    private int curItemPos = -1;//操作的是哪一个
    /**
     * true means selected pictures are inserted as new items at curItemPos; false means the
     * picture of the existing item at curItemPos is replaced.
     */
    private boolean isNewItem = false;//是新增后选择照片

    private ListView lv_data;
    private JSharePublishDescAdapter mAdapter;
    private SelectImagePopupWindow popupWindow_photo;

    /**
     * Activity request codes matched in onActivityResult; the text input screen uses the literal
     * 1009.
     */
    private final int REQUEST_CODE_CAMERA = 101;
    private final int MULTISELECT_REQUEST_IMAGE = 1001;
    private boolean isUploading = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_jshare_publish_desc);
        titleText("填写描述");
        setRightBtn("确定").setOnClickListener(this);

        lv_data = (ListView) findViewById(R.id.listview_data_layout);
        // The adapter gets the shared static list itself, so each add or set on it followed by
        // notifyDataSetChanged refreshes this list view.
        mAdapter = new JSharePublishDescAdapter(JSharePublishDescActivity.this,JSharePublishActivity.mDataDesc4Show);
        lv_data.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_right_txt://确定
                submit();
                break;

            case R.id.takephoto://拍照
                // Without camera permission a dialog asks first; its OK button requests the
                // permission, and the answer arrives in onRequestPermissionsResult under
                // MY_PERMISSIONS_REQUEST_CAMERA.
                if (ContextCompat.checkSelfPermission(JSharePublishDescActivity.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    new TipDialog(JSharePublishDescActivity.this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            ActivityCompat.requestPermissions(JSharePublishDescActivity.this,new String[]{Manifest.permission.CAMERA},MY_PERMISSIONS_REQUEST_CAMERA);
                        }
                        @Override
                        public void cancelClick() {
                            showToast("你没有授予照相机权限，请求失败！");
                        }
                    }).setTip("您没有授予照相机权限喔，进入设置？").show();
                } else {
                    selectPicFromCamera();
                }
                break;
            case R.id.selectfromalbum://手机相册
                // The photo popup is closed here before the album opens; on the camera route it is
                // closed in onActivityResult instead.
                if(popupWindow_photo != null){
                    popupWindow_photo.dismiss();
                }
                if (ContextCompat.checkSelfPermission(JSharePublishDescActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    new TipDialog(JSharePublishDescActivity.this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            ActivityCompat.requestPermissions(JSharePublishDescActivity.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                        }
                        @Override
                        public void cancelClick() {
                            showToast("你没有授予存储权限，请求失败！");
                        }
                    }).setTip("您没有授予存储权限喔，进入设置？").show();
                } else {
                    // Inserting allows multi-select (mode 1); replacing a picture needs only one
                    // (mode 0).
                    if(isNewItem) {
                        selectPicFromAlbum(1);//多选
                    }else{
                        selectPicFromAlbum(0);//单选
                    }
                }
                break;
            default:
                break;
        }
    }


    //相机拍照
    public void selectPicFromCamera() {
        // The name embeds the current millisecond time, e.g. upload_file_<millis>.jpg under
        // MyConstant.IMAGE_DIR; mkdirs creates the folder when it is absent.
        cameraFile = new File(MyConstant.IMAGE_DIR,"upload_file_"+System.currentTimeMillis() + ".jpg");
        cameraFile.getParentFile().mkdirs();
        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
                REQUEST_CODE_CAMERA);
    }

    //相册选择
    public void selectPicFromAlbum(int selecMode) {
        Intent intent = new Intent(JSharePublishDescActivity.this, MultiImageSelectorActivity.class);
        // show_camera is added only in multi mode; single mode leaves it out.
        intent.putExtra("select_count_mode",selecMode);//选择模式(单选或多选)
        // 图片最大选择数量
        intent.putExtra("max_select_count", 20);
        // 是否显示拍摄图片（单选不显示）
        if(selecMode == 1) {
            intent.putExtra("show_camera", true);
        }
        startActivityForResult(intent, MULTISELECT_REQUEST_IMAGE);
    }



    //添加一个
    public void addOneItem(int pos, int type) {
        // Type 0 inserts an empty bean at pos at once. Any other type only stores pos and opens
        // the album, and the items are inserted when the album result returns.
        curItemPos = -1;
        if(type == 0){//插入一条新数据
            JSharePublishActivity.mDataDesc4Show.add(pos,new ArticleItemBean());
            if(mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }else{//从相册中选择并插入
            curItemPos = pos;
            isNewItem = true;
            selectPicFromAlbum(1);//多选
        }
    }

    //修改图片
    public void modifyPic(int curPos) {
        // This activity is given to the popup; onClick handles the takephoto and selectfromalbum
        // ids, and both routes use curItemPos with isNewItem false, so they replace rather than
        // insert.
        curItemPos = curPos;
        isNewItem = false;
        //弹出提示框
        popupWindow_photo = new SelectImagePopupWindow(JSharePublishDescActivity.this, JSharePublishDescActivity.this);
        popupWindow_photo.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    //修改内容
    public void modifyContent(int curPos) {
        // The index goes to the input screen as "conPos" and is read back from the result, so the
        // 1009 branch does not rely on curItemPos.
        curItemPos = curPos;
        isNewItem = false;
        String content = JSharePublishActivity.mDataDesc4Show.get(curPos).getContent();

        Intent intent = new Intent(JSharePublishDescActivity.this,CommonInputActivity.class);
        intent.putExtra("content",content);
        intent.putExtra("conPos",curPos);
        startActivityForResult(intent,1009);
    }


    private void submit(){
        // Empty list is refused; a single item with both empty text and empty picture path is
        // refused; any other list passes. For example, two items are not inspected at all.
        if(JSharePublishActivity.mDataDesc4Show.size() == 0){
            showToast("请至少添加内容");
        }else if(JSharePublishActivity.mDataDesc4Show.size() == 1 &&
                StringUtil.isEmpty(JSharePublishActivity.mDataDesc4Show.get(0).getContent()) &&
                StringUtil.isEmpty(JSharePublishActivity.mDataDesc4Show.get(0).getPicLocalPath())){
            showToast("请添加内容图片或者文字");
        }else{
            Intent intent = new Intent();
            // No data goes back; the caller reads the shared static list directly.
            setResult(RESULT_OK,intent);
            this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
         //相机拍照返回（添加一个 or 修改一个内容）
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            // On the camera route the popup is still open, so it is closed here.
            if(popupWindow_photo != null) {
                popupWindow_photo.dismiss();
            }
            // The camera returns no path, so success is judged by whether the file exists at the
            // path chosen beforehand.
            if (cameraFile != null && cameraFile.exists()) {
                String picPath = cameraFile.getAbsolutePath();
                if(StringUtil.isEmpty(picPath)){
                    Toast.makeText(getApplicationContext(), "图片获取失败", Toast.LENGTH_SHORT).show();
                }else{
                    if (isNewItem) {
                        ArticleItemBean dataItem = new ArticleItemBean();
                        dataItem.setContent("");
                        dataItem.setPicLocalPath(""+picPath);
                        JSharePublishActivity.mDataDesc4Show.add(curItemPos,dataItem);
                        mAdapter.notifyDataSetChanged();
                    }else{
                        // Needs curItemPos to be a valid index set by modifyPic; -1 would throw.
                        JSharePublishActivity.mDataDesc4Show.get(curItemPos).setPicLocalPath(picPath);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), "图片获取失败", Toast.LENGTH_SHORT).show();
            }
            //相册选择返回（添加一个 or 修改一个内容）
        }else if(requestCode == MULTISELECT_REQUEST_IMAGE && resultCode == RESULT_OK){
            List<String> selectPathList = data.getStringArrayListExtra("select_result");
            if (isNewItem) {
                if(selectPathList !=null && selectPathList.size() >0) {
                    // Each path is inserted at the same index, which pushes earlier inserts down.
                    // Reversing first keeps the selection order: [a,b,c] reversed to [c,b,a] and
                    // inserted at 2 gives a,b,c at positions 2 to 4.
                    Collections.reverse(selectPathList);//逆向排序
                    for(int i=0;i<selectPathList.size();i++){
                        ArticleItemBean dataItem = new ArticleItemBean();
                        dataItem.setContent("");
                        dataItem.setPicLocalPath(""+selectPathList.get(i));
                        JSharePublishActivity.mDataDesc4Show.add(curItemPos,dataItem);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }else{
                if(selectPathList !=null && selectPathList.size() >0) {
                    // Single-select mode is used when replacing, so only the first path is used.
                    String itemLocalPath = selectPathList.get(0);
                    JSharePublishActivity.mDataDesc4Show.get(curItemPos).setPicLocalPath(itemLocalPath);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }else if(requestCode == 1009 && resultCode == RESULT_OK){
            // A missing "conPos" gives -1, so get throws, the catch prints the trace and the list
            // is left unchanged.
            int conPos = data.getIntExtra("conPos",-1);
            String content = data.getStringExtra("content");
            try {
                JSharePublishActivity.mDataDesc4Show.get(conPos).setContent(content);
                mAdapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * A grant resumes the action that was blocked; a denial only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == MY_PERMISSIONS_REQUEST_CAMERA){
            // grantResults can be empty when the permission prompt is interrupted, so its length
            // is checked before index 0.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectPicFromCamera();
            }else{
                showToast("你没有授予照相机权限，请求失败！");
            }
        }else if(requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Mode is chosen from isNewItem the same way as in onClick, since that flag was
                // set before the permission prompt.
                if (isNewItem) {
                    selectPicFromAlbum(1);//多选
                } else {
                    selectPicFromAlbum(0);//单选
                }
            }else{
                showToast("你没有授予存储权限，请求失败！");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
