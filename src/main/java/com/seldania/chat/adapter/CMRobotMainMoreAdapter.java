/*
 * Lists search results, each row showing a result's icon and name. Rows reuse the offered view and
 * keep their Holder in the view tag. Each bind sets a click listener that broadcasts
 * ROBOT_SERVICE_WEBVIEW_SHOW with the result's name as "title" and its detail URL as "url".
 */
package com.seldania.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldania.chat.bean.CMTuringResult;
import com.telbera.meshequ.util.MyFunc;
import com.seldania.chat.util.robot.lib.CMRobotServiceType;
import com.telbera.meshequ.R;

import java.util.List;

/**
 * 搜索数据 适配器
 */
public class CMRobotMainMoreAdapter extends BaseAdapter {
    private Context ctx;
    private List<CMTuringResult> datas;

    public CMRobotMainMoreAdapter(Context ctx, List<CMTuringResult> datas) {
        this.ctx = ctx;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of throwing.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas == null ? null : datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        Holder mHolder = null;
        // A row is inflated only when no view is offered for reuse; a reused view's Holder is read
        // back from its tag.
        if (view == null) {
            view = View.inflate(ctx, R.layout.cm_item_robot_main_more_list_item, null);
            mHolder = new Holder();
            mHolder.iv_more_logo = (ImageView) view.findViewById(R.id.iv_more_logo);
            mHolder.tv_more_content = (TextView) view.findViewById(R.id.tv_more_content);
            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }
        final CMTuringResult data = datas.get(pos);
        // A null entry skips both filling and click setup.
        if (null != data) {
            MyFunc.displayImage(data.getIcon(), mHolder.iv_more_logo,
                    R.drawable.cm_default_loading_rectangle_img);
            mHolder.tv_more_content.setText("" + data.getName());
            // The listener is replaced on every bind, so it captures this position's result and
            // not one from an earlier row that used the view.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent broadIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_WEBVIEW_SHOW);
                    broadIntent.putExtra("title", data.getName());
                    broadIntent.putExtra("url", data.getDetailurl());
                    ctx.sendBroadcast(broadIntent);
                }
            });
        }
        return view;
    }

    /**
     * 控件实例化
     */
    class Holder {
        ImageView iv_more_logo;
        TextView tv_more_content;
    }
}
