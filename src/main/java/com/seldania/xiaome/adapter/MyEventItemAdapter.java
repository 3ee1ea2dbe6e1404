/*
 * Lists events with a done checkbox, content and alert time. Ticking or unticking posts the whole
 * event with flag "1" or "0" through toConnect; a click elsewhere on the row opens
 * EventEditActivity for the bean. The bean's flag drives the checkbox on each bind and changes
 * only after the server confirms, while a failed post resets the checkbox, so the view and the
 * bean stay in step. On a confirmed "1", playBeepSound plays an asset sound and vibrates.
 */
package com.seldania.xiaome.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.seldania.xiaome.bean.EventBean;
import com.seldania.xiaome.bean.JsonResponse;
import com.seldania.xiaome.ui.event.EventEditActivity;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.PrefereUtil;

import java.io.IOException;
import java.util.List;

public class MyEventItemAdapter extends BaseAdapter {
    private List<EventBean> data;
    private Context ctx;
    /**
     * Progress dialog shared by requests; each new request hides the previous one first.
     */
    private CommitProgress cp;

    public MyEventItemAdapter(Context ctx, List<EventBean> data) {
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
    public View getView(final int pos, View view, ViewGroup arg2) {
        final Holder mHolder;
        if (view == null) {
            view = View.inflate(ctx, R.layout.cm_item_my_event_item, null);
            mHolder = new Holder();
            mHolder.cb_to_already = (CheckBox) view.findViewById(R.id.cb_to_already);
            mHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            mHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }
        mHolder.tv_title.setText("" + data.get(pos).content);
        mHolder.tv_time.setText("" + data.get(pos).alertTime);

        final CheckBox cb_to_already_temp = mHolder.cb_to_already;
        // Only the exact string "1" counts as done; a null or any other value shows unchecked.
        if (data.get(pos).flag != null && data.get(pos).flag.equals("1")) {
            cb_to_already_temp.setChecked(true);
        } else {
            cb_to_already_temp.setChecked(false);
        }
        // A CheckBox toggles itself before onClick runs, so isChecked here is already the new
        // state: ticking sends "1" and unticking sends "0".
        mHolder.cb_to_already.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb_to_already_temp.isChecked()) {
                    toConnect(cb_to_already_temp, "1", data.get(pos));
                } else {
                    toConnect(cb_to_already_temp, "0", data.get(pos));
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventEditActivity.launche(ctx, data.get(pos));
            }
        });
        return view;
    }

    /**
     * Posts the whole event with the new flag. If the request fails or the result code is not 0,
     * the checkbox is put back to its state before the click. On success the bean's own flag is
     * set to the new flag.
     */
    private void toConnect(final CheckBox cb_to_alread, final String flag, final EventBean mEventBean) {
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
                // A parse that yields null counts as a failure and takes the revert branch.
                JsonResponse result = MyFunc.jsonParce(resultStr, JsonResponse.class);
                if (result != null && result.resultCode == 0) {
                    mEventBean.flag = flag;
                    if (flag.equals("1")) {
                        playBeepSound();
                    }
                    Toast.makeText(ctx, "请求成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ctx, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                    // flag is what was sent, so the opposite is restored: a failed "0" (the user
                    // unticked) ticks the box again, and a failed "1" unticks it.
                    if (flag.equals("0")) {
                        cb_to_alread.setChecked(true);
                    } else if (flag.equals("1")) {
                        cb_to_alread.setChecked(false);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                if (cp != null) {
                    cp.hide();
                }
                Toast.makeText(ctx, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                if (flag.equals("0")) {
                    cb_to_alread.setChecked(true);
                } else if (flag.equals("1")) {
                    cb_to_alread.setChecked(false);
                }
            }

            @Override
            public void buildParams() {
                // Every field of the bean is sent, not just the flag, together with the user id
                // from preferences and the registrationID held by the application context.
                addParam("userid", PrefereUtil.getString(PrefereUtil.USERID));
                addParam("matterid", mEventBean.matterid);
                addParam("content", mEventBean.content);
                addParam("isAlert", mEventBean.isAlert);
                addParam("alertTime", mEventBean.alertTime);
                addParam("remark", mEventBean.remark);
                addParam("flag", flag);
                addParam("registrationID", MyApplication.applicationContext.registrationID);
            }
        };
    }

    /**
     * The casts to Activity require ctx to be one. Volume keys are pointed at the music stream,
     * the same stream the player below uses, and a new player is created for each beep.
     */
    private void playBeepSound() {
        ((Activity) ctx).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(beepListener);

        // An IOException from opening or preparing the asset skips everything after it in the try,
        // so neither the sound nor the 200 ms vibration happens; the exception is only printed.
        try {
            AssetFileDescriptor file = ((Activity) ctx).getAssets().openFd("qr_beep.ogg");
            mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            // 0.10 is a tenth of full volume on each channel, relative to the music stream's
            // level.
            mediaPlayer.setVolume(0.10f, 0.10f);
            mediaPlayer.prepare();
            mediaPlayer.start();
            ((Vibrator) ((Activity) ctx).getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewinds the player to position 0 when playback ends.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    class Holder {
        public TextView tv_title, tv_time;
        public CheckBox cb_to_already;
    }
}
