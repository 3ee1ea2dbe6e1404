// Stand-in for the PLDroid live-stream player: hands the stream to Android's MediaPlayer and reports
// its events through the PLMediaPlayer listeners on the main thread.
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Playback start is reported as info 3 (rendering started), once per player. With the
 * "start-on-prepared" option (1 unless set to 0) playback starts as soon as the stream is ready.
 */
public class PLMediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(PLMediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(PLMediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer mp);
    }

    /** errorCode is Android's error detail (for example -110 for a time-out), else its kind. */
    public interface OnErrorListener {
        boolean onError(PLMediaPlayer mp, int errorCode);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final MediaPlayer player;
    private final boolean startOnPrepared;
    private boolean startReported;

    private OnPreparedListener onPreparedListener;
    private OnInfoListener onInfoListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    public PLMediaPlayer(Context context, AVOptions options) {
        startOnPrepared = options == null || options.getInteger("start-on-prepared", 1) != 0;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (startOnPrepared) {
                            start();
                        }
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared(PLMediaPlayer.this);
                        }
                    }
                });
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, final int what, final int extra) {
                // Android's own rendering-start event is dropped here. start() reports info 3
                // instead on its first call, before any frame is drawn, whereas PLDroid reports it
                // once the first video frame has rendered.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    return true; // already told by start()
                }
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (onInfoListener != null) {
                            onInfoListener.onInfo(PLMediaPlayer.this, what, extra);
                        }
                    }
                });
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, final int percent) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (onBufferingUpdateListener != null) {
                            onBufferingUpdateListener.onBufferingUpdate(PLMediaPlayer.this, percent);
                        }
                    }
                });
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (onCompletionListener != null) {
                            onCompletionListener.onCompletion(PLMediaPlayer.this);
                        }
                    }
                });
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The error code is Android's extra, or its what when extra is 0: what 1 with
                // extra -110 gives -110. PLDroid passes its own error code constants here instead
                // of Android's values.
                final int code = extra != 0 ? extra : what;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        boolean handled = onErrorListener != null
                                && onErrorListener.onError(PLMediaPlayer.this, code);
                        if (!handled && onCompletionListener != null) {
                            onCompletionListener.onCompletion(PLMediaPlayer.this);
                        }
                    }
                });
                // The completion call above stands in for Android's own.
                return true;
            }
        });
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setWakeMode(Context context, int mode) {
        player.setWakeMode(context, mode);
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
        if (!startReported) {
            startReported = true;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (onInfoListener != null) {
                        onInfoListener.onInfo(PLMediaPlayer.this, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        main.removeCallbacksAndMessages(null);
        player.release();
    }

    private void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            main.post(task);
        }
    }
}
