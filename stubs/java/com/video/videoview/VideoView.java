// Stand-in for the video view library's VideoView: Android's VideoView, which layouts name under
// this package and which takes this library's MediaController.
package com.video.videoview;

import android.content.Context;
import android.util.AttributeSet;

public class VideoView extends android.widget.VideoView {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
