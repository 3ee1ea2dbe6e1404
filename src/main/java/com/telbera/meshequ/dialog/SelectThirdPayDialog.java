/*
 * Asks the user to pick one of two options and reports the choice through WayInterface. onCreate
 * inflates the layout, passes 0.8f to the base class sizing helper, and wires each button to call
 * its callback and then dismiss.
 */
package com.telbera.meshequ.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.telbera.meshequ.R;

public class SelectThirdPayDialog extends BaseDialog {

    /**
     * Called with no null check, so it must be supplied to the constructor.
     */
    private WayInterface mInterface;

    public SelectThirdPayDialog(Context context, WayInterface mInterface) {
        super(context, R.style.MyDialogStyle);
        this.mInterface=mInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_third_pay_way);

        setScreenSize(0.8f);

        findViewById(R.id.btn_alipay).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mInterface.alipaySelect();
                dismiss();
            }});

        findViewById(R.id.btn_weixin_pay).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mInterface.weixinPaySelect();
               dismiss();
            }});

    }

    public interface WayInterface {
        void alipaySelect();
        void weixinPaySelect();
    }
}
