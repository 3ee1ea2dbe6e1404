/*
 * Edits the shared picture list Bimp.tempSelectBitmap in a grid, with picture cells first and an
 * add cell after them while the limit is not reached. Tapping the add cell opens
 * SelectImagePopupWindow, whose buttons are handled in this screen's onClick. For the camera,
 * cameraPath holds the target file until onActivityResult turns the photo into an ImageItem. Album
 * picks write the shared list directly, and onResume redraws from it. Every change ends in
 * refresh, which updates the count text and the grid together.
 */
package com.telbera.meshequ.activity.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.selectphoto.activity.AlbumActivity;
import com.example.selectphoto.util.Bimp;
import com.example.selectphoto.util.ImageItem;
import com.example.selectphoto.util.PublicWay;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.popupwindow.SelectImagePopupWindow;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.ScreenUtil;
import com.telbera.meshequ.util.Tools;

import java.io.File;
import java.io.IOException;

/********************************************
 *   功能描述：添加封面/图片. The pictures live in Bimp.tempSelectBitmap, shared with
 *   JSharePublishActivity, up to PublicWay.num (set by the caller). Pictures come from the camera
 *   or from AlbumActivity; a tap on one offers to remove it. The screen always ends with
 *   RESULT_OK, since the shared list already holds the choice.
 ********************************************/
public class JSharePublishBannerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code matched in onActivityResult; the album is started without a result.
     */
    private static final int REQUEST_TO_CAMERA = 1;

    private GridView gv_images;
    private TextView tv_tips;
    private ImagesAdapter mAdapter;
    private SelectImagePopupWindow popupWindow_photo;
    /**
     * Absolute path of the camera's output file. It is set before the camera starts and read back
     * in onActivityResult.
     */
    private String cameraPath;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_jshare_publish_banner);
        titleText("添加图片");
        setRightBtn("确定").setOnClickListener(this);

        tv_tips = (TextView) findViewById(R.id.tv_tips);
        gv_images = (GridView) findViewById(R.id.gv_images);
        mAdapter = new ImagesAdapter();
        gv_images.setAdapter(mAdapter);
        gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A position at or past the list size can only be the add cell, since getCount
                // adds at most one extra cell.
                if (position >= Bimp.tempSelectBitmap.size()) {
                    // The window gets this activity as its click listener, which is why the
                    // takephoto and selectfromalbum ids are handled in onClick below.
                    popupWindow_photo = new SelectImagePopupWindow(JSharePublishBannerActivity.this,
                            JSharePublishBannerActivity.this);
                    popupWindow_photo.showAtLocation(findViewById(R.id.root),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    new TipDialog(JSharePublishBannerActivity.this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            // Checked again at confirmation, since the list may have shrunk while
                            // the dialog was open.
                            if (position < Bimp.tempSelectBitmap.size()) {
                                Bimp.tempSelectBitmap.remove(position);
                                refresh();
                            }
                        }

                        @Override
                        public void cancelClick() {
                        }
                    }).setTip("确定删除这张图片吗？").show();
                }
            }
        });
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AlbumActivity adds to the shared list while this screen is behind it.
        refresh();
    }

    private void refresh() {
        // Example: 2 chosen with PublicWay.num 3 shows 已选择2/3张 and keeps an add cell; at 3/3 the
        // add cell is gone.
        tv_tips.setText("已选择" + Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + "张，点击图片可删除");
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title's 确定 button; it ends the screen the same way the back key does.
            case R.id.title_right_txt:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.takephoto:
                popupWindow_photo.dismiss();
                // A time-stamped name gives each shot its own file, and mkdirs creates the picture
                // folder on first use.
                File file = new File(MyConstant.IMAGE_DIR, "camera_temp_img_" + System.currentTimeMillis() + ".jpg");
                file.getParentFile().mkdirs();
                cameraPath = file.getAbsolutePath();
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera write the full photo to this file instead of
                // returning a thumbnail, which is why onActivityResult reads cameraPath and
                // ignores data.
                camera.putExtra(MediaStore.EXTRA_OUTPUT, Tools.getUriFromFile(file));
                startActivityForResult(camera, REQUEST_TO_CAMERA);
                break;
            case R.id.selectfromalbum:
                popupWindow_photo.dismiss();
                // A plain start: AlbumActivity adds to the shared list, and onResume redraws on
                // return.
                startActivity(new Intent(this, AlbumActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A photo is added only when the camera reported success and the list is still under the
        // limit; otherwise the taken file is not used.
        if (requestCode == REQUEST_TO_CAMERA && resultCode == RESULT_OK && cameraPath != null
                && Bimp.tempSelectBitmap.size() < PublicWay.num) {
            Bitmap bm = null;
            try {
                // Builds the bitmap from cameraPath. An IOException leaves bm null, which leads to
                // the failure toast.
                bm = Bimp.revitionImageSize(cameraPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bm == null) {
                showToast("获取照相机图片失败！");
            } else {
                ImageItem takePhoto = new ImageItem();
                // The current time in milliseconds, as text, serves as the new item's id.
                takePhoto.setImageId(System.currentTimeMillis() + "");
                takePhoto.setImagePath(cameraPath);
                takePhoto.setBitmap(bm);
                Bimp.tempSelectBitmap.add(takePhoto);
                refresh();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back also reports RESULT_OK, so the caller gets the same result whichever way the screen
        // is left.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /** The pictures, then an add cell while fewer than PublicWay.num are chosen. */
    private class ImagesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int size = Bimp.tempSelectBitmap.size();
            // Example: PublicWay.num 3 with 2 pictures gives 3 cells, the last being the add cell;
            // with 3 pictures it gives 3 cells and no add cell.
            return size < PublicWay.num ? size + 1 : size;
        }

        @Override
        public Object getItem(int position) {
            // The add cell has no item, so its position returns null.
            return position < Bimp.tempSelectBitmap.size() ? Bimp.tempSelectBitmap.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every cell is a bare ImageView created below, so a recycled view can be cast back
            // directly.
            ImageView iv = (ImageView) convertView;
            if (iv == null) {
                iv = new ImageView(JSharePublishBannerActivity.this);
                // Cells are 100 dp tall, converted to pixels, and as wide as the grid column, with
                // the picture cropped to fill.
                int side = ScreenUtil.dipToPx(JSharePublishBannerActivity.this, 100);
                iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, side));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            if (position < Bimp.tempSelectBitmap.size()) {
                Bitmap bitmap = Bimp.tempSelectBitmap.get(position).getBitmap();
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                } else {
                    iv.setImageResource(R.drawable.default_loading_square_img);
                }
            } else {
                iv.setImageResource(R.drawable.plugin_icon_addpic_focused);
            }
            return iv;
        }
    }
}
