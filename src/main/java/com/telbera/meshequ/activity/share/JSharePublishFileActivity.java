/*
 * Lets the user pick one video, by recording it in RecordVideoActivity or by choosing it from a
 * gallery through a bottom popup menu. The video path is stored in the static
 * JSharePublishActivity.videoFilePath for the launching screen. After a result, a thumbnail
 * replaces the add button. The visibility of iv_add therefore tells whether a video has been
 * shown, and addPublishBefore checks it. Submitting requires checkLogin(false) to pass and the
 * size from FileSizeUtil to be at most 20, then returns RESULT_OK with no extras.
 */
package com.telbera.meshequ.activity.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.example.record.video.RecordVideoActivity;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.util.FileSizeUtil;
import com.telbera.meshequ.util.SystemMediaUtil;

import java.io.File;

/********************************************
 *   功能描述：选择文件
 ********************************************/
public class JSharePublishFileActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = JSharePublishFileActivity.class.getClass().getSimpleName();

    private ImageView iv_video,iv_add;

    /**
     * Codes matched in onActivityResult; the gallery button sends 22 and the record button sends
     * 23.
     */
    public static final int SELECT_VIDEO_BY_CAMERA = 11;
    public static final int SELECT_VIDEO_BY_PICK = 22;
    public static final int SELECT_VIDEO_BY_RECORD = 23;


    /*菜单*/
    LinearLayout ll_popup;
    /**
     * Built once in init and reused by both iv_video and iv_add.
     */
    private PopupWindow pop = null;
    private Button popupwindows_bt1,popupwindows_bt2,popupwindows_bt3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_jshare_publish_file);
        titleText("选择视频");
        setRightBtn("提交").setOnClickListener(this);
        // init must run before any click, because onClick uses pop and ll_popup.
        init();
        iv_video = (ImageView) findViewById(R.id.iv_video);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_video.setOnClickListener(this);
        iv_add.setOnClickListener(this);
    }


    private void init(){
        pop = new PopupWindow(JSharePublishFileActivity.this);
        View view = getLayoutInflater().inflate(R.layout.plugin_item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // Giving the popup a background lets it be dismissed by outside touches and the back key,
        // together with setFocusable and setOutsideTouchable.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        popupwindows_bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
        popupwindows_bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        popupwindows_bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        // Tapping the popup's outer area closes it; clearAnimation stops the slide-in started in
        // onClick.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        popupwindows_bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the record screen cannot be started, a toast is shown; the popup is closed
                // either way.
                try {
                    Intent intent = new Intent(JSharePublishFileActivity.this,RecordVideoActivity.class);
                    startActivityForResult(intent, SELECT_VIDEO_BY_RECORD);
                }catch (ActivityNotFoundException e){
                    showToast("启动摄像头失败！");
                }
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        popupwindows_bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择视频上传
                Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                intentFromGallery.setType("video/*"); // 选择视频
                intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intentFromGallery, SELECT_VIDEO_BY_PICK);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        popupwindows_bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches depend on request code only; each one runs only when data is non-null.
        switch (requestCode) {
            case SELECT_VIDEO_BY_CAMERA:
                if(data != null) {
                    Uri uri = data.getData();
                    JSharePublishActivity.videoFilePath = SystemMediaUtil.getPhotoPathFromContentUri(this, uri);
                    if (!TextUtils.isEmpty(JSharePublishActivity.videoFilePath)) {
                        // FileSizeUtil with 3 gives the number labelled M here; the same call is
                        // compared to 20 in addPublishBefore.
                        showToast("视频大小："+FileSizeUtil.getFileOrFilesSize(JSharePublishActivity.videoFilePath,3)+"M");
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(JSharePublishActivity.videoFilePath, MediaStore.Video.Thumbnails.MICRO_KIND);
                        if(bitmap != null) {
                            iv_video.setVisibility(View.VISIBLE);
                            iv_video.setImageBitmap(bitmap);
                            iv_add.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case SELECT_VIDEO_BY_PICK:
                if(data != null) {
                    Uri uriTemp = data.getData();
                    JSharePublishActivity.videoFilePath = SystemMediaUtil.getPhotoPathFromContentUri(this, uriTemp);
                    if (!TextUtils.isEmpty(JSharePublishActivity.videoFilePath)) {
                        showToast("视频大小："+FileSizeUtil.getFileOrFilesSize(JSharePublishActivity.videoFilePath,3)+"M");
                        // A frame from MediaMetadataRetriever is tried first, then a MICRO_KIND
                        // thumbnail. If both are null, iv_add stays visible and submit is refused.
                        Bitmap bitmapTemp = getVideoFirstFrame(JSharePublishActivity.videoFilePath);
                        if(bitmapTemp == null) {
                            bitmapTemp = ThumbnailUtils.createVideoThumbnail(JSharePublishActivity.videoFilePath, MediaStore.Video.Thumbnails.MICRO_KIND);
                        }
                        if(bitmapTemp != null) {
                            iv_video.setVisibility(View.VISIBLE);
                            iv_video.setImageBitmap(bitmapTemp);
                            iv_add.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case SELECT_VIDEO_BY_RECORD://录制视频返回
                if(data != null) {
                    // The record screen returns the path in the "videoPath" extra rather than as a
                    // URI.
                    JSharePublishActivity.videoFilePath = data.getStringExtra("videoPath");
                    if (!TextUtils.isEmpty(JSharePublishActivity.videoFilePath)) {
                        showToast("视频大小："+FileSizeUtil.getFileOrFilesSize(JSharePublishActivity.videoFilePath,3)+"M");
                        Bitmap bitmap = getVideoFirstFrame(JSharePublishActivity.videoFilePath);
                        if(bitmap == null) {
                            bitmap = ThumbnailUtils.createVideoThumbnail(JSharePublishActivity.videoFilePath, MediaStore.Video.Thumbnails.MICRO_KIND);
                        }
                        if(bitmap != null) {
                            iv_video.setVisibility(View.VISIBLE);
                            iv_video.setImageBitmap(bitmap);
                            iv_add.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Both image views open the same popup, sliding in at the bottom of the root view.
            case R.id.iv_video:
                ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                pop.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.iv_add:
                ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                pop.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.title_right_txt:
                // Submission goes on only when checkLogin(false) returns true.
                if(checkLogin(false)){
                    addPublishBefore();
                }
                break;
            default:
                break;
        }
    }

    private void addPublishBefore(){
        // iv_add is hidden only after a thumbnail is shown, so a visible iv_add means no video has
        // been chosen.
        if(iv_add.getVisibility() == View.VISIBLE){
            showToast("请选择视频后再提交");
        }else{
            // A size of exactly 20 is accepted; anything larger is refused with a toast showing
            // the size and the limit.
            if(FileSizeUtil.getFileOrFilesSize(JSharePublishActivity.videoFilePath,3) <= 20){
                Intent intent = new Intent();
                // No extras are returned; the caller reads the static videoFilePath.
                setResult(RESULT_OK,intent);
                this.finish();
            }else{
                showToast("视频大小："+FileSizeUtil.getFileOrFilesSize(JSharePublishActivity.videoFilePath,3)+"M (大于20M无法上传)");
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    // 获取视频文件第一帧截图, 返回Bitmap对象
    private Bitmap getVideoFirstFrame(String videoFilePath) {
        // Any failure, such as an unreadable source, is swallowed and null is returned, so the
        // caller falls back to ThumbnailUtils.
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            File file = new File(videoFilePath);
            if(file.exists()) {
                mmr.setDataSource(file.getAbsolutePath());
                // With no time argument, the retriever picks the frame itself.
                Bitmap bitmap = mmr.getFrameAtTime();
                if(bitmap != null){
                    return bitmap;
                }
            }
        }catch (Exception e){

        }
        return null;
    }
}
