/*
 * Lists messages in a ListView, with rows that show a title, a time and a collapsible body. Only
 * the row whose position equals currPosition shows its body and an up arrow, and every other row
 * is collapsed with a down arrow. setCurrPosition only stores the index, so the caller must redraw
 * the list for a change to appear. The time is read from a JSON object held in addTime.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.MyMessageBean;
import com.telbera.meshequ.util.FormatUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageAdapter extends BaseAdapter {

    private List<MyMessageBean> data;
    private Context ctx;
    
    /**
     * A value of -1 matches no row, so every message starts collapsed.
     */
    private int currPosition = -1;
    
    public MyMessageAdapter(Context ctx, List<MyMessageBean> datalist) {
        // With a null list, both fields stay null and getCount reports zero, so getView is never
        // asked for a row.
        if (datalist != null) {
            this.ctx = ctx;
            this.data = datalist;
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup arg2) {
        Holder mHolder;
        if (view == null) {
            view = View.inflate(ctx, R.layout.item_my_message, null);
            mHolder = new Holder();
            mHolder.title = (TextView) view.findViewById(R.id.title);
            mHolder.time = (TextView) view.findViewById(R.id.time);
            mHolder.content = (TextView) view.findViewById(R.id.msg_content);
            mHolder.drop = (ImageView) view.findViewById(R.id.drop);
            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }
        
        MyMessageBean myMessageBean = data.get(pos);
        if (myMessageBean != null) {
            mHolder.title.setText(myMessageBean.title);
            if (!TextUtils.isEmpty(myMessageBean.addTime)) {
                try {
                    // addTime must be a JSON object with a "time" key, whose value is formatted by
                    // FormatUtil.StringToDate with the given pattern. Malformed JSON blanks the
                    // time instead of failing the row.
                    mHolder.time.setText(FormatUtil.StringToDate(new JSONObject(myMessageBean.addTime).getString("time"), "yyyy-MM-dd HH:mm:ss"));
                } catch (JSONException e) {
                    mHolder.time.setText("");
                    e.printStackTrace();
                }
            } else {
                mHolder.time.setText("");
            }
            mHolder.content.setText(myMessageBean.content);

            // Both branches set the visibility and the arrow, so a recycled row never keeps the
            // expanded state of its previous position.
            if (pos == currPosition) {
                mHolder.content.setVisibility(View.VISIBLE);
                mHolder.drop.setImageResource(R.drawable.arrow_up);
            }else {
                mHolder.content.setVisibility(View.GONE);
                mHolder.drop.setImageResource(R.drawable.arrow_down);
            }
        }
        
        return view;
    }

    public void setCurrPosition(int currPosition) {
        this.currPosition = currPosition;
    }

    class Holder {
        TextView time, title, content;
        ImageView drop;
    }
}
