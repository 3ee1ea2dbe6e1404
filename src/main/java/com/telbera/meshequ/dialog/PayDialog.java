/*
 * Builds a numeric password prompt in code. Every confirm tap, even an empty one, is handed to
 * ItemClickInterface together with the EditText itself. Cancel closes the dialog without any
 * callback. show() is not overridden, so the field keeps its text when the same instance is shown
 * again.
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
 * Asks for the safe (payment) password before money leaves the account. "确定" hands the field
 * and its trimmed text to the interface; the dialog closes when a password was typed, and stays
 * open on an empty one so it can be typed.
 */
public class PayDialog extends BaseDialog {

    private final ItemClickInterface mInterface;
    private EditText et_safe_pwd;

    public PayDialog(Context context, ItemClickInterface mInterface) {
        super(context, R.style.MyDialogStyle);
        this.mInterface = mInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout panel = DialogViews.panel(getContext());
        DialogViews.title(panel, "请输入安全密码");
        et_safe_pwd = new EditText(getContext());
        // Numeric keyboard with masked digits.
        et_safe_pwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        et_safe_pwd.setHint("安全密码");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int pad = DialogViews.pad(getContext());
        lp.setMargins(pad, 0, pad, pad);
        panel.addView(et_safe_pwd, lp);
        Button[] buttons = DialogViews.buttons(panel, "取消", "确定");
        buttons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the interface is not told.
                dismiss();
            }
        });
        buttons[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so spaces alone count as an empty password.
                String pwd = et_safe_pwd.getText().toString().trim();
                // The callback runs before the length check, so it is called for empty input too.
                // It gets the EditText, so it can act on the field directly.
                mInterface.onClick(et_safe_pwd, pwd);
                // After the callback returns, the dialog closes only when pwd is non-empty; an
                // empty entry leaves it open.
                if (pwd.length() > 0) {
                    dismiss();
                }
            }
        });
        setContentView(panel);
        setScreenSize(0.8f);
    }

    public interface ItemClickInterface {
        void onClick(EditText et_safe_pwd, String pwd);
    }
}
