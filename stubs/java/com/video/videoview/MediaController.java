// Stand-in for the video view library's MediaController: Android's play/pause/seek controller
// with an added "全屏" button that calls the full-screen listener.
package com.video.videoview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MediaController extends android.widget.MediaController {

    public interface onClickIsFullScreenListener {
        void setOnClickIsFullScreen();
    }

    private onClickIsFullScreenListener fullScreenListener;

    public MediaController(Context context) {
        super(context);
    }

    public void setClickIsFullScreenListener(onClickIsFullScreenListener listener) {
        this.fullScreenListener = listener;
    }

    /** Android builds the controls here; the full-screen button is put on top of them. */
    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        TextView fullScreen = new TextView(getContext());
        fullScreen.setText("全屏");
        fullScreen.setTextColor(Color.WHITE);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        fullScreen.setPadding(pad, pad, pad, pad);
        fullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreenListener != null) {
                    fullScreenListener.setOnClickIsFullScreen();
                }
            }
        });
        addView(fullScreen, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }
}
