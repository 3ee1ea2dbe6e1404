/*
 * Plays one audio file at a time through a MediaPlayer and reports readiness, progress and
 * completion to an AITTSListener. Each file needs setListener(), which creates the MediaPlayer,
 * then setDataSource(), then play(). release() discards the player, so the next file starts that
 * sequence again. The PlayCallback given to play() runs on natural completion and on stop(). A
 * ProgressTimer reports position while the player is playing.
 */
package com.quavador.tts;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.quavador.common.AILog;
import com.quavador.common.AITimer;
import com.quavador.export.listeners.AITTSListener;

import java.io.IOException;
import java.util.TimerTask;

/**
 * 音频播放类
 */
public final class TtsPlayer {

    /**
     * One of "stop", "play" or "pause". resume() acts only from "pause".
     */
    private String state;
    private MediaPlayer mediaPlayer;
    private int streamType;
    private PlayCallback callback;
    private AITTSListener listener;
    private ProgressTimer progressTimer;// 进度获取定时器
    /**
     * Error from the last setDataSource() that reached a player. play() throws it before touching
     * the MediaPlayer.
     */
    private IOException dataSourceError;


    //播放器创建前，首先设置该属性
    public final void setListener(AITTSListener listener) {
        this.listener = listener;
        // A new MediaPlayer is made on every call. After release() nulls the old one,
        // setDataSource() and play() do nothing until this runs again.
        mediaPlayer = new MediaPlayer();
    }

    public TtsPlayer() {
        this.state = "stop";
        this.streamType = AudioManager.STREAM_MUSIC;
        this.progressTimer = null;
    }

    /**
     * 设置数据
     *
     * @param streamType 音频流类型
     * @param from       音频源
     */
    public final void setDataSource(int streamType, String from) {
        // With no MediaPlayer the call is ignored, and dataSourceError keeps its old value.
        if (this.mediaPlayer != null) {
            this.streamType = streamType;
            try {
                // The IOException is kept here, so a bad path surfaces later as an IOException
                // from play().
                this.dataSourceError = null;
                this.mediaPlayer.setDataSource(from);
            } catch (IOException e) {
                e.printStackTrace();
                this.dataSourceError = e;
            }
        }
    }

    /**
     * 播放
     *
     * @param cb
     * @throws IOException
     */
    public final void play(PlayCallback cb) throws IOException {
        // The callback is stored even when nothing is started below, so a later stop() calls this
        // one.
        this.callback = cb;
        // A player that is already playing is left alone, and the call returns without error.
        if (this.mediaPlayer != null && !this.mediaPlayer.isPlaying()) {
            if (this.dataSourceError != null) {
                throw this.dataSourceError;
            }
            this.mediaPlayer.setAudioStreamType(this.streamType);
            this.mediaPlayer.setOnCompletionListener(new CompletionListener());
            this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public final void onPrepared(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onReady(getSessionId());
                    }
                    startProgressTimer();
                    state = "play";
                }
            });
            // prepare() runs on the calling thread, and its IOException reaches the caller.
            // CloudTtsThread treats that as an unusable cached file and posts again.
            this.mediaPlayer.prepare();
            this.mediaPlayer.start();
        }
    }

    /**
     * Calls the stored callback; CloudTtsThread's callbacks then release the player and let the
     * next queued text start. state becomes "stop" only after the callback returns.
     */
    public final void stop() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            stopProgressTimer();
            if (this.callback != null) {
                this.callback.onDone();
            }
            this.state = "stop";
        }
    }

    public final void pause() {
        // Only a playing player is paused. The timer stops, so no progress is reported while
        // paused.
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            stopProgressTimer();
            this.state = "pause";
        }
    }

    public final void resume() {
        // Needs state "pause", so a stopped player is not restarted here.
        if (this.mediaPlayer != null && !this.mediaPlayer.isPlaying() && this.state.equals("pause")) {
            this.mediaPlayer.start();
            startProgressTimer();
            this.state = "play";
        }
    }


    /**
     * After this, getSessionId() returns "-1", and the player needs setListener() before it can
     * play again. callback and listener are cleared even when there is no MediaPlayer.
     */
    public final void release() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.state = "stop";
            this.mediaPlayer = null;
        }
        callback = null;
        listener = null;
    }


    private void startProgressTimer() {
        // The previous task is cancelled first, so repeated starts do not leave extra
        // ProgressTimer tasks running.
        stopProgressTimer();
        this.progressTimer = new ProgressTimer();
        try {
            // Scheduled with delay 0 and period 50. If scheduling throws IllegalStateException, it
            // is printed and playback goes on without progress reports.
            AITimer.getInstance().schedule(this.progressTimer, 0, 50);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    private void stopProgressTimer() {
        if (this.progressTimer != null) {
            this.progressTimer.cancel();
            this.progressTimer = null;
        }

    }

    /**
     * Gives the audio session id as text, or "-1" when there is no player or the call throws.
     * CloudTtsThread passes it to listener callbacks.
     */
    public final String getSessionId() {
        String sessionId = "-1";
        if (this.mediaPlayer != null) {
            try {
                sessionId = "" + this.mediaPlayer.getAudioSessionId();
            } catch (Exception e) {
            }
        }
        return sessionId;
    }

    final class CompletionListener implements MediaPlayer.OnCompletionListener {
        private TtsPlayer player;

        private CompletionListener() {
            this.player = TtsPlayer.this;
        }

        @Override
        public final void onCompletion(MediaPlayer mediaPlayer) {
            // Sends the duration as both position and total, so the listener sees playback as
            // finished before onCompletion.
            this.player.listener.onProgress(mediaPlayer.getDuration(), mediaPlayer.getDuration(), true);
            this.player.listener.onCompletion(this.player.getSessionId());
            this.player.stopProgressTimer();
            AILog.d("TTSMediaPlayer", "CTTS.END");
            // onDone must run last. CloudTtsThread's callbacks call release(), which nulls
            // listener and callback, and the listener calls above depend on both.
            this.player.callback.onDone();
        }
    }

    final class ProgressTimer extends TimerTask {
        private TtsPlayer player;

        private ProgressTimer() {
            this.player = TtsPlayer.this;
        }

        @Override
        public final void run() {
            try {
                // Runs on the timer's thread, so the player can be stopped or released between
                // ticks. An IllegalStateException from the MediaPlayer calls is printed and the
                // tick is skipped.
                if (this.player.mediaPlayer != null && this.player.mediaPlayer.isPlaying()) {
                    int current = this.player.mediaPlayer.getCurrentPosition();
                    int total = this.player.mediaPlayer.getDuration();
                    if (this.player.listener != null) {
                        this.player.listener.onProgress(current, total, true);
                    }

                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
    }
}
