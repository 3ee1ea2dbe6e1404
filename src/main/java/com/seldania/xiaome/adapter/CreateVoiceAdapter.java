/*
 * Backs the voice list used to choose a speaking voice. Each row shows a voice with a recommended
 * mark, a checkbox for the chosen voice, and an icon that plays a preview. Three public fields
 * carry state across rows: currentSelect for the chosen row, currentSpeakItem for the row whose
 * preview was last tapped, and speakingFlag for whether that preview is marked as playing. Clicks
 * change these fields, send start or stop broadcasts with CMRobotServiceType actions, and redraw
 * the whole list so every row rereads them.
 */
package com.seldania.xiaome.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldania.chat.util.robot.lib.CMRobotServiceType;
import com.seldania.xiaome.bean.VoiceBean;
import com.seldania.xiaome.util.TrainConstant;
import com.telbera.meshequ.R;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.PrefereUtil;

import java.util.List;

public class CreateVoiceAdapter extends BaseAdapter {
    private List<VoiceBean> data;
    private Context ctx;
    /**
     * -1 means no voice is chosen; getView can also set it from an item's isUse flag.
     */
    public int currentSelect = -1;
    /**
     * This starts at 0, so the first row is the one whose icon reflects speakingFlag until another
     * preview is tapped.
     */
    public int currentSpeakItem = 0;
    public boolean speakingFlag = false;

    public CreateVoiceAdapter(Context ctx, List<VoiceBean> data) {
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
            view = View.inflate(ctx, R.layout.cm_item_create_voice, null);
            mHolder = new Holder();
            mHolder.iv_header = (ImageView) view.findViewById(R.id.iv_header);
            mHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            mHolder.iv_rec_flag = (ImageView) view.findViewById(R.id.iv_rec_flag);
            mHolder.iv_shiting_flag = (ImageView) view.findViewById(R.id.iv_shiting_flag);
            mHolder.cb_voice = (CheckBox) view.findViewById(R.id.cb_voice);
            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }

        MyFunc.displayImage("http://203.0.113.1:8080/" + data.get(pos).imgurl, mHolder.iv_header, R.drawable.default_loading_square_img);
        mHolder.tv_title.setText("" + data.get(pos).name);
        if (data.get(pos).isRec == 1) {
            mHolder.iv_rec_flag.setVisibility(View.VISIBLE);
        } else {
            mHolder.iv_rec_flag.setVisibility(View.GONE);
        }

        // A row that is not yet selected takes the selection when its item has isUse set to 1, so
        // the voice marked in use in the data appears checked on first display. Checkbox clicks
        // clear isUse on every item, so this fallback no longer overrides the user's pick.
        if (currentSelect == pos) {
            mHolder.cb_voice.setChecked(true);
        } else {
            mHolder.cb_voice.setChecked(false);
            if (data.get(pos).isUse == 1) {
                currentSelect = pos;
                mHolder.cb_voice.setChecked(true);
            }
        }

        // Only the last tapped row can show the playing icon, and only while speakingFlag is true.
        if (currentSpeakItem == pos) {
            if (speakingFlag) {
                mHolder.iv_shiting_flag.setImageResource(R.drawable.cm_icon_yishiting);
            } else {
                mHolder.iv_shiting_flag.setImageResource(R.drawable.cm_icon_weishiting);
            }
        } else {
            mHolder.iv_shiting_flag.setImageResource(R.drawable.cm_icon_weishiting);
        }

        final ImageView iv_shiting_flag_temp = mHolder.iv_shiting_flag;
        mHolder.iv_shiting_flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on the row that is playing stops it. A tap on any other row starts
                // that row's preview, replacing whatever was playing.
                if (speakingFlag) {
                    if (currentSpeakItem == pos) {
                        iv_shiting_flag_temp.setImageResource(R.drawable.cm_icon_weishiting);
                        speakingFlag = false;
                        ctx.sendBroadcast(new Intent(CMRobotServiceType.ROBOT_SERVICE_START_TEXT_STOP));//停止播报 语音识别
                    } else {
                        iv_shiting_flag_temp.setImageResource(R.drawable.cm_icon_yishiting);
                        speakingFlag = true;
                        // The voice type is saved to preferences and its parameters to
                        // TrainConstant before the speak broadcast, which carries the row's
                        // content as the "content" extra.
                        PrefereUtil.putInt(PrefereUtil.VOICETYPE, data.get(pos).type);
                        TrainConstant.voiceParame = data.get(pos).parame;
                        Intent textbroadIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_START_TEXT_SPEAK);
                        textbroadIntent.putExtra("content", data.get(pos).content);
                        ctx.sendBroadcast(textbroadIntent);//开始播放 语音识别暂停
                    }

                } else {
                    iv_shiting_flag_temp.setImageResource(R.drawable.cm_icon_yishiting);
                    speakingFlag = true;
                    PrefereUtil.putInt(PrefereUtil.VOICETYPE, data.get(pos).type);
                    TrainConstant.voiceParame = data.get(pos).parame;
                    Intent textbroadIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_START_TEXT_SPEAK);
                    textbroadIntent.putExtra("content", data.get(pos).content);
                    ctx.sendBroadcast(textbroadIntent);//开始播放 语音识别暂停
                }
                currentSpeakItem = pos;
                CreateVoiceAdapter.this.notifyDataSetChanged();
            }
        });


        // Example: if item 2 has isUse 1 and the user checks item 0, every isUse becomes 0 and
        // currentSelect becomes 0, so item 2 stops claiming the selection on redraw. Unchecking
        // the selected box leaves -1, with no row checked.
        final CheckBox cb_voice_temp = mHolder.cb_voice;
        cb_voice_temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSelect = -1;
                for (int i = 0; i < data.size(); i++) {
                    data.get(i).isUse = 0;
                }
                if (cb_voice_temp.isChecked()) {
                    currentSelect = pos;
                }
                CreateVoiceAdapter.this.notifyDataSetChanged();
            }
        });
        return view;
    }

    class Holder {
        public ImageView iv_header;
        public TextView tv_title;
        public ImageView iv_rec_flag;
        public ImageView iv_shiting_flag;
        public CheckBox cb_voice;
    }

}
