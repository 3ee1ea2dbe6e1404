/*
 * Shows a horizontal RecyclerView strip of square thumbnails built from a list of image paths,
 * each joined to a fixed server prefix. Tapping a thumbnail opens ImagePagerActivity on the whole
 * list at that index. The caller supplies the placeholder drawable used by MyFunc.displayImage.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.photoview.image.ImagePagerActivity;
import com.telbera.meshequ.R;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;

import java.util.List;

public class ImageHorizontalAdapter extends RecyclerView.Adapter<ImageHorizontalAdapter.ViewHolder> implements View.OnClickListener {
    private Context ctx;
    private List<String> data;
    private int loadingOrFailDrawable;

    /**
     * When data is null no field is set, and getItemCount then returns 0.
     */
    public ImageHorizontalAdapter(Context ctx, List<String> data,
                                  int loadingOrFailDrawable) {
        if (data != null) {
            this.ctx = ctx;
            this.data = data;
            this.loadingOrFailDrawable = loadingOrFailDrawable;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView img_list_item;

        public ViewHolder(View itemView) {
            super(itemView);
            img_list_item = (ImageView) itemView.findViewById(R.id.img_list_item);
        }
    }

    /**
     * Set through setOnItemClickListener and called from onClick with the position read from the
     * clicked view's tag.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    //define interface
    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = View.inflate(ctx, R.layout.item_image_horizontal_layout, null);
        ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int pos) {
        MyFunc.displayImage("http://203.0.113.10:8080/" + data.get(pos),
                viewHolder.img_list_item,
                loadingOrFailDrawable);
        // The layout params are replaced on every bind, so each thumbnail is a square with side
        // MyConstant.squareOneThirdWidth.
        viewHolder.img_list_item.setLayoutParams(new LinearLayout.LayoutParams(
                MyConstant.squareOneThirdWidth, MyConstant.squareOneThirdWidth));
        // This per-bind listener replaces the adapter, which onCreateViewHolder registered as the
        // click listener, so a tap launches the pager with the pos captured here.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePagerActivity.launche(ctx, pos, data);
            }
        });
        // Stores the bound position as an Integer so onClick can cast it back to int.
        viewHolder.itemView.setTag(pos);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when no listener has been registered.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取position
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }
}
