/*
 * Popup that prompts the user to get authenticated: the confirm button opens JAuthUserActivity and
 * the cancel button dismisses it. It uses the same full-width, content-height, focusable and
 * animated setup as the other popups but has no outside-touch handler.
 */
package com.telbera.meshequ.popupwindow;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.person.JAuthUserActivity;

/**
 * 认证提示
 */
public class AuthTipsPopwindow extends PopupWindow {
    View menuView;
    Button schedule_ok_btn, schedule_cancel_btn;

    public AuthTipsPopwindow(final Context ctx) {
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(R.layout.pop_auth_tips, null);

        schedule_ok_btn = (Button) menuView.findViewById(R.id.schedule_ok_btn);
        schedule_ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This handler never calls dismiss, so the popup stays open after the activity
                // starts. The cancel button or the caller must close it.
                Intent intent = new Intent(ctx, JAuthUserActivity.class);
                ctx.startActivity(intent);
            }
        });

        schedule_cancel_btn = (Button) menuView.findViewById(R.id.schedule_cancel_btn);
        schedule_cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //设置弹出窗体的View
        this.setContentView(menuView);
        //设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopWinAnimation);
    }
}
