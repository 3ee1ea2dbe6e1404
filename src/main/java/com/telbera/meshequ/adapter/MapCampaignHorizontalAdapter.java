/*
 * Horizontal RecyclerView adapter for map items, each a MapCampaignLiveBean shown as a square
 * picture, a name and a count whose wording depends on the item type. A click travels from the
 * item view, which registers the adapter as its listener, to onClick. onClick reads the position
 * that onBindViewHolder stored in the view tag and forwards it to the listener given through
 * setOnItemClickListener.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.MapCampaignLiveBean;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;

import java.util.List;

public class MapCampaignHorizontalAdapter extends RecyclerView.Adapter<MapCampaignHorizontalAdapter.ViewHolder> implements View.OnClickListener {
    private Context ctx;
    private List<MapCampaignLiveBean> data;

    public MapCampaignHorizontalAdapter(Context ctx, List<MapCampaignLiveBean> data) {
        if (data != null) {
            this.ctx = ctx;
            this.data = data;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_img;
        TextView tv_campaign_name;
        TextView tv_campaign_join_num;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            tv_campaign_name = (TextView) itemView
                    .findViewById(R.id.tv_campaign_name);
            tv_campaign_join_num = (TextView) itemView
                    .findViewById(R.id.tv_campaign_join_num);
        }
    }

    /**
     * Stays null until setOnItemClickListener is called; until then clicks are ignored.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    //define interface
    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = View.inflate(ctx, R.layout.item_map_campaign_horizontal, null);
        ViewHolder holder = new ViewHolder(view);
        // Registered once per created holder. The position comes from the tag rather than being
        // captured here, so a recycled view reports the row it currently shows.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int pos) {

        MyFunc.displayImage("http://203.0.113.10:8080/" + data.get(pos).attachUrl1,
                viewHolder.iv_img, R.drawable.default_loading_square_img);
        // Reapplied on every bind, giving a square of side MyConstant.squareOneThirdWidth.
        viewHolder.iv_img.setLayoutParams(new LinearLayout.LayoutParams(
                MyConstant.squareOneThirdWidth, MyConstant.squareOneThirdWidth));
        viewHolder.tv_campaign_name.setText("" + data.get(pos).name);
        // A null or empty type hides the count. A type of "campaign" gets the participants
        // wording, and any other non-empty type gets the watching wording; for example, type
        // "live" with campaignNum 12 shows "12人正在观看".
        if (!TextUtils.isEmpty(data.get(pos).type)) {
            viewHolder.tv_campaign_join_num.setVisibility(View.VISIBLE);
            // The comparison is case-sensitive, so "Campaign" falls into the watching branch.
            if (data.get(pos).type.equals("campaign")) {
                viewHolder.tv_campaign_join_num.setText(data.get(pos).campaignNum
                        + "人参与");
            } else {
                viewHolder.tv_campaign_join_num.setText(data.get(pos).campaignNum
                        + "人正在观看");
            }
        } else {
            viewHolder.tv_campaign_join_num.setVisibility(View.GONE);
        }
        // Must be set on every bind, because onClick casts this tag back to the row position.
        viewHolder.itemView.setTag(pos);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取position
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }
}
