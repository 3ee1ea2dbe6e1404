/*
 * Builds a password prompt in code: a title, a password field and cancel/confirm buttons. The
 * user's choice is reported through TipInterface. Confirm goes through only when the trimmed field
 * is non-empty; it calls okClick and then dismisses. Cancel calls cancelClick and then dismisses.
 */
package com.telbera.meshequ.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telbera.meshequ.R;

/**
 * "Forgot gesture": asks for the account's login password in a field with id R.id.password. The
 * caller reads that field in okClick() (it checks the password with the server); the field is
 * emptied each time the dialog is shown again.
 */
public class PassWordDialog extends BaseDialog {

    private final TipInterface mInterface;
    /**
     * Null until onCreate. Dialog.show() runs onCreate from inside super.show(), so on the first
     * show() this is still null.
     */
    private EditText et_password;

    public PassWordDialog(Context context, TipInterface mInterface) {
        super(context, R.style.MyDialogStyle);
        this.mInterface = mInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout panel = DialogViews.panel(getContext());
        DialogViews.title(panel, "请输入登录密码");
        et_password = new EditText(getContext());
        // The fixed id lets the caller reach the field with findViewById, since the dialog has no
        // getter for it.
        et_password.setId(R.id.password);
        // TYPE_TEXT_VARIATION_PASSWORD masks the characters, and it takes effect only when
        // combined with TYPE_CLASS_TEXT.
        et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        et_password.setHint("登录密码");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int pad = DialogViews.pad(getContext());
        lp.setMargins(pad, 0, pad, pad);
        panel.addView(et_password, lp);
        Button[] buttons = DialogViews.buttons(panel, "取消", "确定");
        buttons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInterface.cancelClick();
                dismiss();
            }
        });
        buttons[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only entry shows a toast and keeps the dialog open without
                // calling okClick.
                if (et_password.getText().toString().trim().length() == 0) {
                    showToast("请输入登录密码");
                    return;
                }
                // okClick runs before dismiss, so the field still holds the typed text when the
                // caller reads it.
                mInterface.okClick();
                dismiss();
            }
        });
        setContentView(panel);
        setScreenSize();
    }

    @Override
    public void show() {
        if (et_password != null) {
            // The field is emptied before super.show(). On the first show it does not exist yet,
            // and onCreate creates it empty.
            et_password.setText("");
        }
        super.show();
    }

    public interface TipInterface {
        void cancelClick();

        void okClick();
    }
}
