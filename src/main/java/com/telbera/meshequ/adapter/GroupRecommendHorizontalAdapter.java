/*
 * Feeds a horizontal RecyclerView of groups. Each item is a square logo loaded from the server
 * path in logo, with a group placeholder drawable, and the group name under it. The position goes
 * from onBindViewHolder to onClick through the item view's tag. The adapter listens for clicks on
 * every item it inflates and forwards the position to an OnRecyclerViewItemClickListener, if one
 * is set.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.GroupBean;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;

import java.util.List;

public class GroupRecommendHorizontalAdapter extends RecyclerView.Adapter<GroupRecommendHorizontalAdapter.ViewHolder> implements View.OnClickListener{

    private Context ctx;
    private List<GroupBean> data;


    /**
     * A null list leaves ctx unset as well, and getItemCount then returns 0, so onCreateViewHolder
     * never runs without a context.
     */
    public GroupRecommendHorizontalAdapter(Context ctx, List<GroupBean> data){
        if(data!=null){
            this.ctx = ctx;
            this.data = data;
        }
    }

    // 重写的自定义ViewHolder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_list_item;
        TextView text_list_item;
        public ViewHolder(View itemView) {
            super(itemView);
            img_list_item = (ImageView) itemView.findViewById(R.id.img_list_item);
            text_list_item = (TextView) itemView.findViewById(R.id.text_list_item);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
        // No parent is given, so the XML root's layout params are dropped; the logo size is set
        // during binding instead.
        View view = View.inflate(ctx, R.layout.item_group_recommend, null);
        ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int pos) {
        MyFunc.displayImage("http://203.0.113.10:8081/"+data.get(pos).logo, viewHolder.img_list_item, R.drawable.default_group_bg_img);
        // Both sides use squareOneThirdWidth, which makes the logo square and one third of the
        // screen wide.
        viewHolder.img_list_item.setLayoutParams(new LinearLayout.LayoutParams(MyConstant.squareOneThirdWidth, MyConstant.squareOneThirdWidth));

        // The "" prefix shows a null groupName as the text "null".
        viewHolder.text_list_item.setText(""+data.get(pos).groupName);

        // Rewritten on each bind because holders are recycled across positions; onClick casts this
        // tag back to int.
        viewHolder.itemView.setTag(pos);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    // 自定义接口
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    // 暴露接口，当子项被点击的时候调用
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing until setOnItemClickListener has been called.
        if (mOnItemClickListener != null) {
            // 注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }
}
