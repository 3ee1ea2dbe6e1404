/*
 * Shows a gift picker for a live chat as a full-width popup. The ten gift rows and the recharge
 * text all send clicks to one listener from the caller, and a coin text from the caller is shown
 * as given. The window keeps no selection state; the listener works out which gift was tapped from
 * the view it receives. Touches above the view with id top close the window.
 */
package com.telbera.meshequ.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telbera.meshequ.R;

public class ChatLiveGiftPopupWindow extends PopupWindow {
    View menuView;
    LinearLayout layout_01;
    LinearLayout layout_02;
    LinearLayout layout_03;
    LinearLayout layout_04;
    LinearLayout layout_05;
    LinearLayout layout_06;
    LinearLayout layout_07;
    LinearLayout layout_08;
    LinearLayout layout_09;
    LinearLayout layout_10;
    TextView tv_my_me_coin;
    TextView tv_recharge;

    /**
     * me_coin_tips is shown without any formatting or checks in this class.
     */
    public ChatLiveGiftPopupWindow(Context ctx, String me_coin_tips, OnClickListener onClickListener) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(R.layout.popupwindow_chat_live_gift, null);

        layout_01 = (LinearLayout) menuView.findViewById(R.id.layout_01);
        layout_02 = (LinearLayout) menuView.findViewById(R.id.layout_02);
        layout_03 = (LinearLayout) menuView.findViewById(R.id.layout_03);
        layout_04 = (LinearLayout) menuView.findViewById(R.id.layout_04);
        layout_05 = (LinearLayout) menuView.findViewById(R.id.layout_05);
        layout_06 = (LinearLayout) menuView.findViewById(R.id.layout_06);
        layout_07 = (LinearLayout) menuView.findViewById(R.id.layout_07);
        layout_08 = (LinearLayout) menuView.findViewById(R.id.layout_08);
        layout_09 = (LinearLayout) menuView.findViewById(R.id.layout_09);
        layout_10 = (LinearLayout) menuView.findViewById(R.id.layout_10);
        tv_my_me_coin = (TextView) menuView.findViewById(R.id.tv_my_me_coin);
        tv_recharge = (TextView) menuView.findViewById(R.id.tv_recharge);

        // Every gift row shares onClickListener, so the listener must branch on the clicked view's
        // id, layout_01 through layout_10, to learn which gift was chosen.
        layout_01.setOnClickListener(onClickListener);
        layout_02.setOnClickListener(onClickListener);
        layout_03.setOnClickListener(onClickListener);
        layout_04.setOnClickListener(onClickListener);
        layout_05.setOnClickListener(onClickListener);
        layout_06.setOnClickListener(onClickListener);
        layout_07.setOnClickListener(onClickListener);
        layout_08.setOnClickListener(onClickListener);
        layout_09.setOnClickListener(onClickListener);
        layout_10.setOnClickListener(onClickListener);
        // tv_my_me_coin only gets text and no listener, so tapping the balance does nothing here.
        // tv_recharge, just below, is wired to the same shared listener as the gifts.
        tv_my_me_coin.setText(me_coin_tips);
        tv_recharge.setOnClickListener(onClickListener);

        setContentView(menuView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take focus and input while it is shown.
        setFocusable(true);

        menuView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Only touches above the top edge of the view with id top dismiss the window.
                // Touches at or below it are consumed without any action, because onTouch always
                // returns true.
                int height = menuView.findViewById(R.id.top).getTop();
                int selectedPosition = (int) event.getY();
                if (selectedPosition < height) {
                    dismiss();
                }
                return true;
            }
        });
    }
}
