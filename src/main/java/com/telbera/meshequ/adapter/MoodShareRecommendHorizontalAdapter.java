/*
 * Shows mood-share posts as tiles in a RecyclerView. Each tile gets a remote image, a video marker
 * when the post is a video, and the post text. Clicks on any tile go to the adapter itself, which
 * reads the position stored in the tile's tag during binding and forwards it to an optional
 * listener. getVideoThumbnail is a separate helper that fills an ImageView with a video frame,
 * either from a shared cache or from a background thread.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.MoodShare;
import com.telbera.meshequ.util.BitmapUtils;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyImageCache;

import java.util.List;

/**
 * 描述：说说推荐view - 横向
 */
public class MoodShareRecommendHorizontalAdapter extends RecyclerView.Adapter<MoodShareRecommendHorizontalAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Both fields are set only when a non-null list is given. getItemCount and onBindViewHolder
     * read the list directly, so callers pass a non-null list.
     */
    private Context ctx;
    private List<MoodShare> data;

    public MoodShareRecommendHorizontalAdapter(Context ctx, List<MoodShare> datalist) {
        if (datalist != null) {
            this.ctx = ctx;
            this.data = datalist;
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The item is inflated with no parent. The image size is applied in code during binding
        // instead.
        View view = View.inflate(ctx, R.layout.item_moodshare_recommend, null);
        ViewHolder holder = new ViewHolder(view);
        // This adapter is the single click listener shared by all tiles. The position comes from
        // the tag written in onBindViewHolder.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int pos) {
        // Video posts show the marker and load attachUrl2. Any other type hides the marker and
        // loads attachUrl1. The type field must be non-null for equals to be called on it.
        if (data.get(pos).type.equals("video")) {
            viewHolder.iv_flag.setVisibility(View.VISIBLE);
            MyFunc.displayImage("http://203.0.113.10:8081/" + data.get(pos).attachUrl2, viewHolder.img_list_item,
                    R.drawable.default_loading_square_img);
        } else {
            viewHolder.iv_flag.setVisibility(View.GONE);
            MyFunc.displayImage("http://203.0.113.10:8081/" + data.get(pos).attachUrl1, viewHolder.img_list_item,
                    R.drawable.default_loading_square_img);
        }

        // Forces the image into a square whose side is MyConstant.squareOneThirdWidth on every
        // bind.
        viewHolder.img_list_item.setLayoutParams(new FrameLayout.LayoutParams(MyConstant.squareOneThirdWidth, MyConstant.squareOneThirdWidth));
        // Concatenating an empty string turns a null content into the text "null" instead of
        // throwing.
        viewHolder.text_list_item.setText(data.get(pos).content + "");

        // Rewritten on every bind, so a recycled tile reports its current position when clicked.
        viewHolder.itemView.setTag(pos);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView img_list_item;
        ImageView iv_flag;
        TextView text_list_item;

        public ViewHolder(View itemView) {
            super(itemView);
            img_list_item = (ImageView) itemView.findViewById(R.id.img_list_item);
            iv_flag = (ImageView) itemView.findViewById(R.id.iv_flag);
            text_list_item = (TextView) itemView.findViewById(R.id.text_list_item);
        }
    }

    // 事件监听相关 -- start
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    //define interface
    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag is the Integer stored during binding. Casting unboxes it to the adapter
            // position.
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }
    // 事件监听相关 -- end

    // 视频缩略图相关 -- start
    public void getVideoThumbnail(final String url, final ImageView iv_videoTemp) {
        // The URL is stored as the view's tag, so a late result can tell whether the view has
        // since been given a different URL.
        iv_videoTemp.setTag(url);
        if (MyImageCache.getInstance().get(url) == null) {
            // 在子线程中生成缩略图，再回到主线程显示
            new Thread(new Runnable() {

                @Override
                public void run() {

                    // Thumbnail extraction runs on the worker thread. A null result posts nothing,
                    // so the view is left unchanged.
                    final Bitmap bitmapTemp = BitmapUtils.createVideoThumbnail(url, 3);

                    if (bitmapTemp != null) {
                        iv_videoTemp.post(new Runnable() {

                            @Override
                            public void run() {

                                // This runs on the view's UI thread. The bitmap is dropped if the
                                // tag now holds another URL, and it is cached only if no other
                                // request cached that URL first.
                                if (iv_videoTemp.getTag().equals(url)) {
                                    if (MyImageCache.getInstance().get(url) == null) {
                                        MyImageCache.getInstance().put(url, bitmapTemp);
                                    }
                                    iv_videoTemp.setImageBitmap(bitmapTemp);
                                }

                            }
                        });
                    }
                }
            }).start();
        } else {
            // On a cache hit, the bitmap is set at once without starting a thread.
            iv_videoTemp.setImageBitmap(MyImageCache.getInstance().get(url));
        }
    }
    // 视频缩略图相关 -- end
}
