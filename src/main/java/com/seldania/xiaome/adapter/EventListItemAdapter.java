/*
 * Backs the nested list of events inside one group. Each row shows the event's content, its alert
 * time, and an icon for whether it is done. Tapping the icon of an unfinished event posts the
 * event back to the server with flag "1" through toConnect. That method shows a progress dialog
 * while the request runs and, on a zero result code, broadcasts the two update actions so
 * listening screens reload their event lists.
 */
package com.seldania.xiaome.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldania.xiaome.bean.EventBean;
import com.seldania.xiaome.bean.JsonResponse;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.DateUtils;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.PrefereUtil;

import java.util.List;

public class EventListItemAdapter extends BaseAdapter {
    private List<EventBean> data;
    private Context ctx;
    /**
     * Progress dialog of the latest request; a new request hides the old one before replacing it.
     */
    private CommitProgress cp;

    public EventListItemAdapter(Context ctx, List<EventBean> data) {
        if (data != null) {
            this.ctx = ctx;
            this.data = data;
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
    public View getView(final int pos, View view, ViewGroup parent) {
        Holder mHolder = null;
        if (view == null) {
            view = View.inflate(ctx, R.layout.cm_item_event_list_item, null);
            mHolder = new Holder();
            mHolder.iv_status = (ImageView) view.findViewById(R.id.iv_status);
            mHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            mHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }
        mHolder.tv_title.setText("" + data.get(pos).content);
        mHolder.tv_time.setText("" + data.get(pos).alertTime);

        // Only the string "1" counts as done; null or any other flag shows the undone icon. The
        // done branch clears the listener because a recycled row may still hold one from an undone
        // event.
        if (data.get(pos).flag != null && data.get(pos).flag.equals("1")) {
            mHolder.iv_status.setImageResource(R.drawable.cm_icon_yibanshiwu);
            mHolder.iv_status.setOnClickListener(null);
        } else {
            mHolder.iv_status.setImageResource(R.drawable.cm_icon_weibanshiwu);
            mHolder.iv_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking an unfinished item sends it back with flag "1".
                    toConnect("1", data.get(pos));
                }
            });
        }
        return view;
    }

    /**
     * Builds an anonymous MyHttpRequest for the update endpoint. buildParams supplies the form
     * fields, and onSuccess and onFailure each hide the progress dialog and show a toast.
     */
    private void toConnect(final String flag, final EventBean mEventBean) {
        if (cp != null) {
            cp.hide();
        }
        cp = new CommitProgress(ctx, "正在连接");

        new MyHttpRequest("http://203.0.113.1:8091/robotapp/app/matter/addOrUpdateMatter.do") {
            @Override
            public void onSuccess(String resultStr) {
                if (cp != null) {
                    cp.hide();
                }
                JsonResponse result = MyFunc.jsonParce(resultStr, JsonResponse.class);
                // Success needs both a parseable body and resultCode 0; an unparseable body is
                // reported as a connection failure.
                if (result != null && result.resultCode == 0) {
                    Toast.makeText(ctx, "请求成功", Toast.LENGTH_SHORT).show();
                    ctx.sendBroadcast(new Intent(BroadcastConstant.Update_Event_List));
                    ctx.sendBroadcast(new Intent(BroadcastConstant.Update_MyEvent_List));
                } else {
                    Toast.makeText(ctx, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(String msg) {
                if (cp != null) {
                    cp.hide();
                }
                Toast.makeText(ctx, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void buildParams() {
                addParam("userid", PrefereUtil.getString(PrefereUtil.USERID));
                addParam("matterid", mEventBean.matterid);
                addParam("content", mEventBean.content);
                addParam("isAlert", mEventBean.isAlert);
                // The alert time sent is the current date and time from DateUtils, not the event's
                // own alertTime.
                addParam("alertTime", "" + DateUtils.getDatetime());
                addParam("remark", mEventBean.remark);
                addParam("flag", flag);
                // The registration ID comes from the application object, not from the event.
                addParam("registrationID", MyApplication.applicationContext.registrationID);

            }
        };
    }

    class Holder {
        public ImageView iv_status;
        public TextView tv_title;
        public TextView tv_time;
    }

}
