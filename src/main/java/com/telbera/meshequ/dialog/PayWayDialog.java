/*
 * Builds a two-button choice dialog in code. Each button calls its interface method first and then
 * dismisses. Because the callback runs before dismiss, the dialog is still showing when the caller
 * starts the next step. There is no cancel button, and closing the dialog any other way calls
 * neither method.
 */
package com.telbera.meshequ.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telbera.meshequ.R;

/**
 * Asks where a withdrawal goes: to a bank card (bankSelect) or to a third-party pay account
 * (thirdPaySelect). Each choice calls the interface and closes the dialog.
 */
public class PayWayDialog extends BaseDialog {

    private final WayInterface mInterface;

    public PayWayDialog(Context context, WayInterface mInterface) {
        super(context, R.style.MyDialogStyle);
        this.mInterface = mInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout panel = DialogViews.panel(getContext());
        DialogViews.title(panel, "选择提现方式");
        Button[] buttons = DialogViews.buttons(panel, "银行卡", "第三方支付");
        buttons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss; the second button follows the same order.
                mInterface.bankSelect();
                dismiss();
            }
        });
        buttons[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInterface.thirdPaySelect();
                dismiss();
            }
        });
        setContentView(panel);
        setScreenSize(0.8f);
    }

    public interface WayInterface {
        void bankSelect();

        void thirdPaySelect();
    }
}
