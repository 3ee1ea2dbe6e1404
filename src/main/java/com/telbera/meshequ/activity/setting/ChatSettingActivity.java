/*
 * Binds four check boxes to boolean preferences under the CHAT_ keys, all defaulting to true, and
 * offers a confirmed wipe of every chat conversation. Each box writes its preference the moment it
 * changes, so there is no save step. Sound and vibration depend on the notice switch twice: in the
 * getters, and in which boxes are enabled.
 */
package com.telbera.meshequ.activity.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.hyphenate.chat.EMClient;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.PrefereUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天设置: new-message notice, sound, vibration and speaker playback of voice messages (kept in
 * the app's preferences, read through the static getters), and clearing all chat history.
 */
public class ChatSettingActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * The getters and the check boxes must use the same key and the same default true, or the
     * screen and its readers would disagree.
     */
    public static final String CHAT_NOTIFY = "chat_set_notify";
    public static final String CHAT_SOUND = "chat_set_sound";
    public static final String CHAT_VIBRATE = "chat_set_vibrate";
    public static final String CHAT_SPEAKER = "chat_set_speaker";

    private CheckBox cb_notify;
    private CheckBox cb_sound;
    private CheckBox cb_vibrate;
    private CheckBox cb_speaker;

    public static boolean isNotifyOn() {
        return PrefereUtil.getBoolean(CHAT_NOTIFY, true);
    }

    public static boolean isSoundOn() {
        // With notify off this returns false even when CHAT_SOUND is true. The stored sound value
        // is kept for when notices come back on.
        return isNotifyOn() && PrefereUtil.getBoolean(CHAT_SOUND, true);
    }

    public static boolean isVibrateOn() {
        return isNotifyOn() && PrefereUtil.getBoolean(CHAT_VIBRATE, true);
    }

    public static boolean isSpeakerOn() {
        // Speaker playback ignores the notice switch.
        return PrefereUtil.getBoolean(CHAT_SPEAKER, true);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_chat_setting);
        initSwipeBackView();
        titleText("聊天设置");

        cb_notify = (CheckBox) findViewById(R.id.cb_notify);
        cb_sound = (CheckBox) findViewById(R.id.cb_sound);
        cb_vibrate = (CheckBox) findViewById(R.id.cb_vibrate);
        cb_speaker = (CheckBox) findViewById(R.id.cb_speaker);

        // The boxes are filled before the listeners are bound, so setting them here does not write
        // the preferences back.
        cb_notify.setChecked(PrefereUtil.getBoolean(CHAT_NOTIFY, true));
        cb_sound.setChecked(PrefereUtil.getBoolean(CHAT_SOUND, true));
        cb_vibrate.setChecked(PrefereUtil.getBoolean(CHAT_VIBRATE, true));
        cb_speaker.setChecked(PrefereUtil.getBoolean(CHAT_SPEAKER, true));
        // Enabled states start from the stored notify value; later changes go through the
        // listener.
        refreshEnabled();

        bind(cb_notify, CHAT_NOTIFY);
        bind(cb_sound, CHAT_SOUND);
        bind(cb_vibrate, CHAT_VIBRATE);
        bind(cb_speaker, CHAT_SPEAKER);
        findViewById(R.id.tv_clear_chat).setOnClickListener(this);
    }

    private void bind(CheckBox cb, final String key) {
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every change is saved at once and re-evaluates the enabled states. Turning
                // notify off greys out sound and vibration but keeps their checked values.
                PrefereUtil.putBoolean(key, isChecked);
                refreshEnabled();
            }
        });
    }

    /** Sound and vibration only matter while notices are on. */
    private void refreshEnabled() {
        cb_sound.setEnabled(cb_notify.isChecked());
        cb_vibrate.setEnabled(cb_notify.isChecked());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_clear_chat) {
            new TipDialog(this, new TipDialog.TipInterface() {
                @Override
                public void okClick() {
                    // The ids are copied into a list first, so deleting conversations does not
                    // change the collection being walked.
                    List<String> ids = new ArrayList<String>(
                            EMClient.getInstance().chatManager().getAllConversations().keySet());
                    for (String id : ids) {
                        // The second argument true deletes the conversation's messages as well as
                        // the conversation.
                        EMClient.getInstance().chatManager().deleteConversation(id, true);
                    }
                    showToast("聊天记录已清空");
                }

                @Override
                public void cancelClick() {
                }
            }).setTip("确定清空所有聊天记录吗？").show();
        }
    }
}
