/*
 * Bottom popup with four publish choices that all report to a single caller-supplied click
 * listener, plus a cancel button that dismisses it. The popup stays open when a choice is clicked,
 * so the caller decides whether to close it. Touches on the content view above R.id.top also
 * dismiss it, and it slides in with the shared popup animation style.
 */
package com.telbera.meshequ.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telbera.meshequ.R;

/**
 * 添加发表
 */
public class AddPublishPopupWindow extends PopupWindow {
    View menuView;
    TextView tv_text, tv_imgtext, tv_video, tv_live;
    Button cancel;

    public AddPublishPopupWindow(Context ctx, View.OnClickListener onClickListener) {
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(R.layout.popupwindow_add_publish, null);
        tv_text = (TextView) menuView.findViewById(R.id.tv_text);
        tv_imgtext = (TextView) menuView.findViewById(R.id.tv_imgtext);
        tv_video = (TextView) menuView.findViewById(R.id.tv_video);
        tv_live = (TextView) menuView.findViewById(R.id.tv_live);
        // All four entries share one listener, so the caller must switch on the clicked view's id
        // to tell text, image-text, video and live apart.
        tv_text.setOnClickListener(onClickListener);
        tv_imgtext.setOnClickListener(onClickListener);
        tv_video.setOnClickListener(onClickListener);
        tv_live.setOnClickListener(onClickListener);

        //取消按钮
        cancel = (Button) menuView.findViewById(R.id.cancel);
        //取消按钮点击事件
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //销毁弹出框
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
        //menuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        menuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch's y is measured inside menuView and compared with the top view's
                // getTop. Any touch above that line closes the popup.
                int height = menuView.findViewById(R.id.top).getTop();
                int y = (int) event.getY();
                if (y < height) {
                    dismiss();
                }
                // Every touch on menuView is consumed here, whether or not it dismissed.
                return true;
            }
        });
    }

}
