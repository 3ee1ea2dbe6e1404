/*
 * Shows the outcome of a recharge: one boolean extra picks either a success view or a failure
 * view, and each view wires the single button to a different next screen. Callers start it through
 * launche, which packs that flag into the Intent; initView reads the flag back under the same
 * "isSuccess" key.
 */
package com.telbera.meshequ.activity.money;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;

public class RechargeResultActivity extends SwipeBackActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_recharge_result);
        initSwipeBackView();

        tv_img = (TextView) findViewById(R.id.tv_img);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        btn_go = (Button) findViewById(R.id.btn_go);

        titleText("充值结果");

        // A missing extra defaults to false, so starting this screen without launche always shows
        // the failure view.
        isSuccess = getIntent().getBooleanExtra("isSuccess", false);

        // Icon, tip text, button label and button target are all chosen by this one flag: success
        // leads to the recharge record list, failure leads back to the recharge form.
        if (isSuccess) {
            tv_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_success));
            tv_tips.setText("充值成功");
            btn_go.setText("查看充值记录");
            btn_go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(createIntent(RechargeRecordActivity.class));
                    // Finishing after starting the next screen removes this result screen from the
                    // back stack, so Back does not return to it.
                    finish();
                }
            });
        } else {
            tv_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_error));
            tv_tips.setText("充值失败");
            btn_go.setText("重试");
            btn_go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(createIntent(RechargeActivity.class));
                    finish();
                }
            });
        }
    }

    /**
     * Builds an explicit Intent for this activity with the flag under "isSuccess", the key
     * initView reads; ctx must be able to start activities directly.
     */
    public static void launche(Context ctx, boolean isSuccess) {
        Intent i = new Intent();
        i.setClass(ctx, RechargeResultActivity.class);
        i.putExtra("isSuccess", isSuccess);
        ctx.startActivity(i);
    }

    private Button btn_go;
    private TextView tv_img;
    private TextView tv_tips;

    private boolean isSuccess;
}
