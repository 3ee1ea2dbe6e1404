/*
 * Bottom popup of extra login options. One button opens registration, another opens the first step
 * of password recovery, and a cancel button closes the popup. Both navigation buttons start their
 * activity and then dismiss, so the popup does not stay over the new screen. Unlike the other
 * popups here, it sets no animation style and no outside-touch handler.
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
import com.telbera.meshequ.activity.login.RegisterActivity;
import com.telbera.meshequ.activity.loginpassword.FindPwdActivityFirst;

/**
 * 登录更多
 */

public class JLogonMorePopupWindow extends PopupWindow{

    View menuView;

    /**
     * The button handlers use this context to start activities after construction, and the popup
     * holds it for its whole lifetime.
     */
    private Context context;

    Button cancel;//取消
    Button btn_register;
    Button btn_forgetpwd;

    public JLogonMorePopupWindow(Context context) {
        super();

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(R.layout.popwindow_logon_more, null);

        btn_register = (Button) menuView.findViewById(R.id.btn_register);
        btn_forgetpwd = (Button) menuView.findViewById(R.id.btn_forgetpwd);

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity starts before dismiss is called, the same order the forgot-password
                // handler uses.
                Intent intent = new Intent(JLogonMorePopupWindow.this.context, RegisterActivity.class);
                JLogonMorePopupWindow.this.context.startActivity(intent);
                dismiss();
            }
        });

        btn_forgetpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JLogonMorePopupWindow.this.context, FindPwdActivityFirst.class);
                JLogonMorePopupWindow.this.context.startActivity(intent);
                dismiss();
            }
        });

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
    }
}
