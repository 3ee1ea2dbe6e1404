/*
 * Shows a dimmed hint overlay while the user holds the talk button and turns each stage of that
 * touch into a broadcast whose action is a CMRobotServiceType constant. Whatever receives those
 * actions starts, ends or cancels the recording. The host sends its button's touches to
 * onPressToSpeakBtnTouch. This view only changes the button's pressed state, its own visibility
 * and the hint text.
 */
package com.seldania.xiaome.view.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldania.chat.util.robot.lib.CMRobotServiceType;

/**
 * The "hold to talk" panel of the robot chat. While the talk button is held it shows a hint and the robot service
 * records; releasing ends the recording, releasing after sliding up cancels it.
 */
public class CMEaseVoiceRecorderView extends LinearLayout {
    /**
     * The only child, created in init. Its text changes with the finger's position while the
     * button is held.
     */
    private TextView hintView;

    public CMEaseVoiceRecorderView(Context context) {
        super(context);
        init(context);
    }

    public CMEaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        hintView = new TextView(context);
        hintView.setTextColor(Color.WHITE);
        hintView.setGravity(Gravity.CENTER);
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // 0x99000000 is black with alpha 0x99, about 60% opacity, so the screen behind stays
        // faintly visible.
        setBackgroundColor(0x99000000);
        // INVISIBLE and not GONE, so the panel keeps its layout space and appears in place on
        // ACTION_DOWN without a relayout.
        setVisibility(View.INVISIBLE);
    }

    /** Handles a touch on the talk button; always consumes it. */
    public boolean onPressToSpeakBtnTouch(View button, MotionEvent event) {
        // Each touch stage sends at most one action: DOWN starts, and UP or CANCEL ends or
        // cancels. MOVE only changes the hint.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                button.setPressed(true);
                hintView.setText("手指上滑，取消发送");
                setVisibility(View.VISIBLE);
                send(CMRobotServiceType.ROBOT_SERVICE_START_RECORD);
                return true;
            case MotionEvent.ACTION_MOVE:
                // event.getY() is relative to the button, so a negative value means the finger is
                // above the button's top edge.
                hintView.setText(event.getY() < 0 ? "松开手指，取消发送" : "手指上滑，取消发送");
                return true;
            case MotionEvent.ACTION_UP:
                button.setPressed(false);
                setVisibility(View.INVISIBLE);
                // The choice depends only on where the finger is lifted. y = -20 cancels and y =
                // 15 ends, even if the finger went above the button and came back.
                send(event.getY() < 0 ? CMRobotServiceType.ROBOT_SERVICE_CANCEL_RECORD
                        : CMRobotServiceType.ROBOT_SERVICE_END_RECORD);
                return true;
            // The system or a parent took the gesture away, so the recording is always cancelled
            // and never sent.
            case MotionEvent.ACTION_CANCEL:
                button.setPressed(false);
                setVisibility(View.INVISIBLE);
                send(CMRobotServiceType.ROBOT_SERVICE_CANCEL_RECORD);
                return true;
            default:
                // Returning true for every action keeps the rest of the gesture coming to this
                // button, including the MOVE and UP events above.
                return true;
        }
    }

    private void send(String action) {
        // The action string is the whole message. Only receivers registered for these
        // CMRobotServiceType actions react to it.
        getContext().sendBroadcast(new Intent(action));
    }
}
