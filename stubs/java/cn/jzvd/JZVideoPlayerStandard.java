// Stand-in for the JiaoZi video player's JZVideoPlayerStandard: the player with a top bar (back
// button, title) and a bottom bar (play/pause, full-screen button) over the video.
package cn.jzvd;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class JZVideoPlayerStandard extends JZVideoPlayer {

    public ImageView backButton;
    public TextView titleTextView;
    public ImageView fullscreenButton;
    private ImageView startButton;

    public JZVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);

        // The library's standard player inflates its own layout, which also holds a progress bar,
        // time labels, a thumbnail and a loading view; this stub builds only the back button,
        // title, play button and full-screen button in code.
        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_media_previous);
        backButton.setPadding(pad, pad, pad, pad);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setSingleLine(true);
        titleTextView.setPadding(pad, pad, pad, pad);
        top.addView(backButton);
        top.addView(titleTextView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        startButton = new ImageView(context);
        startButton.setPadding(pad, pad, pad, pad);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        fullscreenButton.setPadding(pad, pad, pad, pad);
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullscreen();
            }
        });
        bottom.addView(startButton);
        bottom.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bottom.addView(fullscreenButton);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        onStateChanged();
    }

    /** objects[0], when given, is the title. */
    @Override
    public void setUp(String url, int screen, Object... objects) {
        super.setUp(url, screen, objects);
        titleTextView.setText(objects != null && objects.length > 0 && objects[0] != null
                ? objects[0].toString() : "");
    }

    @Override
    protected void onStateChanged() {
        if (startButton != null) {
            startButton.setImageResource(isPlaying() ? android.R.drawable.ic_media_pause
                    : android.R.drawable.ic_media_play);
        }
    }
}
