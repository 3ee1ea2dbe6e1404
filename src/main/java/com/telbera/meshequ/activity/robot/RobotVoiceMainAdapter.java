/*
 * Lists voices as rows with play, delete and use buttons; the context must be
 * RobotVoiceMainActivity, since the use paths cast to it. Play sends a broadcast with the voice
 * content and its parame as voicetype to whatever receiver listens for that action. Use in the
 * first-login flow saves parame as the robot kind locally, returns the voice's name, content and
 * id as a result and closes the activity. Otherwise use posts the voice id to the server, and only
 * on success saves parame and reloads the system list. Delete is shown only for system voices.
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
import com.telbera.meshequ.bean.RobotVoiceBean;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.view.mainrecview.AbstractCustomView;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import java.util.List;

public class RobotVoiceMainAdapter extends BaseAdapter {

    private Context ctx;
    private List<RobotVoiceBean> datas;

    /**
     * The context is kept only with a non-null list; with a null list getCount returns 0, so no
     * row ever reaches the null context.
     */
    public RobotVoiceMainAdapter(Context ctx, List<RobotVoiceBean> data) {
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
        return datas==null?null:datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is ignored, and the tagged holder is
        // never read back.
        View itemView = View.inflate(ctx, R.layout.item_robot_main_voice,null);
        final Holder mHolder = new Holder();
        mHolder.tv_title = (TextView)itemView.findViewById(R.id.tv_title);
        mHolder.tv_use_state = (TextView)itemView.findViewById(R.id.tv_use_state);
        mHolder.tv_play = (TextView)itemView.findViewById(R.id.tv_play);
        mHolder.tv_delete = (TextView)itemView.findViewById(R.id.tv_delete);
        itemView.setTag(mHolder);

        mHolder.tv_title.setText(""+datas.get(pos).name);
        // Delete shows only when isSys is true; every other row hides it.
        if (!datas.get(pos).isSys) {
            mHolder.tv_delete.setVisibility(View.GONE);
        } else {
            mHolder.tv_delete.setVisibility(View.VISIBLE);
        }
        mHolder.tv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Implicit broadcast: delivery depends on a receiver registered for this action
                // string.
                Intent broatIntent = new Intent("com.telbera.meshequ.ROBOT_SERVICE_SPEAK_CONTENT");
                broatIntent.putExtra("content", datas.get(pos).content);
                broatIntent.putExtra("voicetype", datas.get(pos).parame);
                ctx.sendBroadcast(broatIntent);
            }
        });
        mHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDataDel(pos);
            }
        });
        mHolder.tv_use_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The firstLogon flag is read at click time from the activity.
                if (((RobotVoiceMainActivity) ctx).firstLogon) {
                    // In this branch the server is not contacted; the result code -1 equals
                    // Activity.RESULT_OK for the caller.
                    PrefereUtil.putString(PrefereUtil.ROBOT_SET_KIND, datas.get(pos).parame);
                    Intent in = new Intent();
                    in.putExtra("voicename", datas.get(pos).name);
                    in.putExtra("voicecontent", datas.get(pos).content);
                    in.putExtra("voiceid", datas.get(pos).id);
                    ((RobotVoiceMainActivity) ctx).setResult(-1, in);
                    ((RobotVoiceMainActivity) ctx).finish();
                } else {
                    submitDataUse(pos, v);
                }
            }
        });
        // Only the background shows the state here; the text keeps its layout value, unlike the
        // feature adapter, which also changes the label.
        if ("1".equals(datas.get(pos).isUse)) {
            mHolder.tv_use_state.setBackgroundResource(R.drawable.btn_robot_voice_use);
        } else {
            mHolder.tv_use_state.setBackgroundResource(R.drawable.btn_robot_voice_nouse);
        }
        return itemView;
    }

    private void submitDataUse(final int pos, View v) {
        // pos is captured, and callbacks read datas.get(pos) later, so a reload in between can
        // shift which voice sits at that index.
        MyHttpRequest req = new MyHttpRequest(MyUrl.IP + "userPositionController.do?updateUserCommunication"){
            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (AbstractCustomView.jsonIsSuccess(result)) {
                    // parame is saved only after a successful reply, and only the system list is
                    // then reloaded; the user's list is not.
                    PrefereUtil.putString(PrefereUtil.ROBOT_SET_KIND, datas.get(pos).parame);
                    ((RobotVoiceMainActivity)ctx).loadSysData();
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.showToast(ctx, "连接服务器失败，请稍后重试！");
            }

            @Override
            public void buildParams() {
                // The bean's id is sent as voiceId.
                addParam("voiceId", datas.get(pos).id);
            }
        };
    }

    private void submitDataDel(final int pos) {
        MyHttpRequest req = new MyHttpRequest(MyUrl.IP + "comVoiceController.do?getComVoiceList"){
            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.showToast(ctx, "连接服务器失败，请稍后重试！");
            }

            @Override
            public void buildParams() {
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
