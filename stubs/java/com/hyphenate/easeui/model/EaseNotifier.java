// Stand-in for the chat UI kit's EaseNotifier: plays the notification tone (and vibrates when allowed) for a new message.
package com.hyphenate.easeui.model;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseUI;

public class EaseNotifier {
    private static final long QUIET_MS = 1000;
    private long lastNotifyTime;

    public synchronized void vibrateAndPlayTone(EMMessage message) {
        Activity top = EaseUI.getInstance().getTopActivity();
        if (top == null) return;
        long now = System.currentTimeMillis();
        if (now - lastNotifyTime < QUIET_MS) return;
        lastNotifyTime = now;
        Context context = top.getApplicationContext();
        try {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int mode = audio == null ? AudioManager.RINGER_MODE_NORMAL : audio.getRingerMode();
            if (mode == AudioManager.RINGER_MODE_SILENT) return;
            if (context.checkCallingOrSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);
            }
            if (mode == AudioManager.RINGER_MODE_NORMAL) {
                Ringtone tone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                if (tone != null) tone.play();
            }
        } catch (RuntimeException e) {
            // no sound or vibration available on this device
        }
    }
}
