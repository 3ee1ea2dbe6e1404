/*
 * Offers two ways out after an order: one button hands over to the buyer's order list through
 * openActivityAndFinishSelf, the other just closes this screen.
 */
package com.telbera.meshequ.activity.jshare;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.order.JOrderListUserActivity;

/**
 * 下单成功. Shown after a share/service order is placed, paid (JOrderPayActivity) or with nothing
 * to pay (JOrderConfirmActivity); it leads to the buyer's order list or back.
 */
public class JOrderNoPaySuccessActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Needs no extras, so a caller passes only the Context that starts the screen.
     */
    public static void launche(Context ctx) {
        Intent intent = new Intent();
        intent.setClass(ctx, JOrderNoPaySuccessActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_jorder_pay_success);
        initSwipeBackView();
        titleText("下单成功");
        // Both buttons share the onClick below, which tells them apart by view id.
        findViewById(R.id.btn_look_order).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_look_order:
                openActivityAndFinishSelf(JOrderListUserActivity.class);
                break;
            case R.id.btn_back:
                finish();
                break;
            // Any other clicked view falls through here and is ignored.
            default:
                break;
        }
    }
}
