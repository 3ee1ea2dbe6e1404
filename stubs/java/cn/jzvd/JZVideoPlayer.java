// Stand-in for the JiaoZi video player's JZVideoPlayer: a FrameLayout around Android's VideoView;
// the current player is kept so that it can be released from anywhere.
package cn.jzvd;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

public abstract class JZVideoPlayer extends FrameLayout {

    static final int SCREEN_WINDOW_FULLSCREEN = 2;

    private static JZVideoPlayer current;

    protected final VideoView videoView;
    protected String url;
    protected int screen;
    private boolean prepared;

    public JZVideoPlayer(Context context) {
        this(context, null);
    }

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                android.view.Gravity.CENTER));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onStateChanged();
            }
        });
    }

    /** The address to play; screen is where the player sits (2 is full screen). */
    public void setUp(String url, int screen, Object... objects) {
        if (this == current) {
            release();
        }
        // The objects are ignored here, while JiaoZi keeps them for the player, and its standard
        // player shows the first as the title.
        this.url = url;
        this.screen = screen;
        prepared = false;
    }

    /** Starts or resumes playback, and pauses when playing. */
    protected void togglePlay() {
        if (url == null || url.isEmpty()) {
            return;
        }
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            if (current != null && current != this) {
                current.release();
            }
            current = this;
            if (!prepared) {
                videoView.setVideoURI(Uri.parse(url));
                prepared = true;
            }
            videoView.start();
        }
        onStateChanged();
    }

    protected boolean isPlaying() {
        return videoView.isPlaying();
    }

    protected void onStateChanged() {
    }

    private void release() {
        videoView.stopPlayback();
        prepared = false;
        if (current == this) {
            current = null;
        }
        onStateChanged();
    }

    /** Full screen here means the activity turned to landscape; a second call turns it back. */
    protected void toggleFullscreen() {
        if (screen == SCREEN_WINDOW_FULLSCREEN) {
            screen = 0;
            JZUtils.setRequestedOrientation(getContext(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (current != null && current != this) {
                current.release();
            }
            current = this;
            // Only the screen value and the orientation change here, while JiaoZi moves playback
            // into a new player laid over the window's content.
            screen = SCREEN_WINDOW_FULLSCREEN;
            JZUtils.setRequestedOrientation(getContext(), ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        onStateChanged();
    }

    /** Leaves full screen if the current player is in it; true when it did. */
    public static boolean backPress() {
        if (current != null && current.screen == SCREEN_WINDOW_FULLSCREEN) {
            current.toggleFullscreen();
            return true;
        }
        return false;
    }

    public static void releaseAllVideos() {
        if (current != null) {
            current.release();
        }
    }
}
