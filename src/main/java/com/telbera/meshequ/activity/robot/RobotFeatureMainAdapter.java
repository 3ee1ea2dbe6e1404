/*
 * Lists system feature figures as rows, each with a view button and a use button. The view button
 * opens SystemFeatureActivity for that figure's child id. The use button posts the figure id to
 * the server. After a successful reply it stores a theme number in preferences and asks the owning
 * RobotFeatureMainActivity to reload, so the context passed in must be that activity. The adapter
 * keeps the caller's list object rather than a copy, so changes the caller makes appear after
 * notifyDataSetChanged.
 */
package com.telbera.meshequ.activity.robot;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.SysFeatureBean;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.view.mainrecview.AbstractCustomView;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import java.util.List;

public class RobotFeatureMainAdapter extends BaseAdapter {

    private Context ctx;
    private List<SysFeatureBean> datas;

    /**
     * The context is stored only when the list is non-null; with a null list getCount returns 0,
     * so getView is never asked for a row and the null context is never used.
     */
    public RobotFeatureMainAdapter(Context ctx, List<SysFeatureBean> data) {
        if(data!=null){
            this.ctx = ctx;
            datas = data;
        }
    }

    @Override
    public int getCount() {
        return datas==null?0:datas.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds check: a position outside the list throws from List.get, and a null list
        // yields null.
        return datas==null?null:datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list contents change.
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored; the holder set as tag
        // is never read back.
        View itemView = View.inflate(ctx, R.layout.item_robot_main_voice,null);
        final Holder mHolder = new Holder();
        mHolder.tv_title = (TextView)itemView.findViewById(R.id.tv_title);
        mHolder.tv_use_state = (TextView)itemView.findViewById(R.id.tv_use_state);
        mHolder.tv_play = (TextView)itemView.findViewById(R.id.tv_play);
        mHolder.tv_delete = (TextView)itemView.findViewById(R.id.tv_delete);
        // This adapter shares the voice row layout, so the play button is relabelled here to mean
        // view.
        mHolder.tv_play.setText("查看");
        itemView.setTag(mHolder);

        // String concatenation keeps setText safe for a null name, which then shows as the text
        // "null".
        mHolder.tv_title.setText(""+datas.get(pos).name);
        // Feature rows never offer delete.
        mHolder.tv_delete.setVisibility(View.GONE);
        mHolder.tv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ctx, SystemFeatureActivity.class);
                intent.putExtra("figureChildId", datas.get(pos).figureChildId);
                ctx.startActivity(intent);

            }
        });
        mHolder.tv_use_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDataUse(pos, v);
            }
        });
        // Comparing on the constant avoids a NullPointerException; a null or any value other than
        // "1" shows the not-in-use look and label.
        if ("1".equals(datas.get(pos).isUse)) {
            mHolder.tv_use_state.setBackgroundResource(R.drawable.btn_robot_voice_use);
            mHolder.tv_use_state.setText("已使用");
        } else {
            mHolder.tv_use_state.setBackgroundResource(R.drawable.btn_robot_voice_nouse);
            mHolder.tv_use_state.setText("使用");
        }
        return itemView;
    }

    private void submitDataUse(final int pos, View v) {
        // pos is captured, and every callback reads datas.get(pos) when it runs, so a list
        // reloaded in between can put a different figure at that index.
        MyHttpRequest req = new MyHttpRequest(MyUrl.IP + "userPositionController.do?updateUserCommunication"){
            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (AbstractCustomView.jsonIsSuccess(result)) {
                    // The theme starts at 3 and is overwritten only when the name equals one of
                    // three fixed strings; a name matching none keeps 3, and one of the three also
                    // maps to 3.
                    int theme = 3;
                    if ("鹿晗".equals(datas.get(pos).name)) {
                        theme = 1;
                    }
                    if ("美女机器人".equals(datas.get(pos).name)) {
                        theme = 3;
                    }
                    if ("机器人".equals(datas.get(pos).name)) {
                        theme = 0;
                    }
                    // The theme is saved before the reload, and the cast means any other context
                    // type throws ClassCastException here.
                    PrefereUtil.putInt(PrefereUtil.ROBOT_THEME_TYPE, theme);
                    ((RobotFeatureMainActivity)ctx).loadSysData();
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.showToast(ctx, "连接服务器失败，请稍后重试！");
            }

            @Override
            public void buildParams() {
                // The bean's id is sent as figureId.
                addParam("figureId", datas.get(pos).id);
            }
        };
    }

    class Holder{
        TextView tv_title;
        TextView tv_use_state;
        TextView tv_play;
        TextView tv_delete;
    }

}
