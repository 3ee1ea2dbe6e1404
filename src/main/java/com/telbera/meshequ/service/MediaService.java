/*
 * Changes only how a start is handled: the start intent's action is echoed back as a broadcast,
 * and START_STICKY asks for a restart after a kill. A restart brings a null intent, which
 * broadcasts nothing.
 */
package com.telbera.meshequ.service;

import android.content.Intent;

import com.seldania.chat.service.CMMediaService;

/**
 * 音乐播放服务 of the robot chat screen: the same service as CMMediaService, whose binder
 * (MediaService.MediaBinder) takes this package's OnMediaChangeListener. Started with an action,
 * it announces with that action that it runs, and the starter (RobotChatActivity) then binds it.
 */
public class MediaService extends CMMediaService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            sendBroadcast(new Intent(intent.getAction()));
        }
        return START_STICKY;
    }
}
