/*
 * Shows a seller account hub. Each time the screen resumes, it fetches the current user's info and
 * writes the available balance into tv_balance. Its click handler sends the buttons and order rows
 * to other activities. initView binds the views and registers this activity as the one click
 * listener for all of them, so onClick needs a case for every id registered there. getData touches
 * the screen only through tv_balance and the detail field, which it overwrites on each usable
 * response.
 */
package com.telbera.meshequ.activity.person;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.money.BankCardsActivity;
import com.telbera.meshequ.activity.money.RechargeActivity;
import com.telbera.meshequ.activity.money.ThirdPaysActivity;
import com.telbera.meshequ.activity.money.WithdrawActivity;
import com.telbera.meshequ.activity.order.JInputVerifyActivity;
import com.telbera.meshequ.activity.order.JOrderListShopActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.UserInfoBean;
import com.telbera.meshequ.dialog.MenuCenterDialog;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.view.other.NewBadgeView;
import com.zxing.android.CaptureActivity;

import java.util.ArrayList;

public class JCenterShopActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Shows the last balance written. It is set only when a response carries a usable
     * availableBalance, so a failed or empty fetch leaves the earlier text in place.
     */
    private TextView tv_balance;

    private RelativeLayout my_order_layout,wait_pay_layout,wait_campaign_layout,wait_comment_layout,refund_other_layout;
    private TextView tv_input_verify, tv_scan_verify,tv_reply;

    private RelativeLayout.LayoutParams mBadgetLayout;
    private NewBadgeView badge_wait_pay, badge_wait_campaign,badge_wait_comment,badge_refund_other;

    /**
     * Set from result.obj in getData. The balance code checks it for null before reading
     * availableBalance.
     */
    private UserInfoBean detail;
    @Override
    protected void onResume() {
        super.onResume();
        // The fetch runs on every resume, not once, so the balance is requested again whenever the
        // screen returns to the foreground, for example after coming back from recharge or
        // withdrawal.
        getData();

    }

    @Override
    protected void initView() {
        // getData writes into tv_balance, so the views must be bound here before any response
        // arrives.
        setContentView(R.layout.activity_jcenter_shop);
        titleText("商家中心");
        tv_balance = (TextView) findViewById(R.id.tv_balance);

        my_order_layout = (RelativeLayout) findViewById(R.id.my_order_layout);
        wait_pay_layout = (RelativeLayout) findViewById(R.id.wait_pay_layout);
        wait_campaign_layout = (RelativeLayout) findViewById(R.id.wait_campaign_layout);
        wait_comment_layout = (RelativeLayout) findViewById(R.id.wait_comment_layout);
        refund_other_layout = (RelativeLayout) findViewById(R.id.refund_other_layout);

        tv_input_verify = (TextView) findViewById(R.id.tv_input_verify);
        tv_scan_verify = (TextView) findViewById(R.id.tv_scan_verify);
        tv_reply = (TextView) findViewById(R.id.tv_reply);


        // Every clickable view routes to the same onClick below, which switches on the view id.
        my_order_layout.setOnClickListener(this);
        wait_pay_layout.setOnClickListener(this);
        wait_campaign_layout.setOnClickListener(this);
        wait_comment_layout.setOnClickListener(this);
        refund_other_layout.setOnClickListener(this);
        tv_input_verify.setOnClickListener(this);
        tv_scan_verify.setOnClickListener(this);
        tv_reply.setOnClickListener(this);
        badge_wait_pay = (NewBadgeView) findViewById(R.id.badge_wait_pay);
        badge_wait_campaign = (NewBadgeView) findViewById(R.id.badge_wait_campaign);
        badge_wait_comment = (NewBadgeView) findViewById(R.id.badge_wait_comment);
        badge_refund_other = (NewBadgeView) findViewById(R.id.badge_refund_other);
        // These buttons are not kept in fields; they only need a listener, and onClick tells them
        // apart by id.
        findViewById(R.id.btn_cz).setOnClickListener(this);
        findViewById(R.id.btn_tx).setOnClickListener(this);
        findViewById(R.id.btn_withdraw).setOnClickListener(this);
        findViewById(R.id.tv_txzhgl).setOnClickListener(this);

    }
    private void initData() {




    }
    private void getData() {
        // buildParams adds nothing, so this call sends no extra parameters of its own.
        new MyHttpRequest(MyUrl.IP + "userController.do?myInfo2ForApp") {

            @Override
            public void buildParams() {
            }

            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr,
                        JsonResult.class);
                // Skips all view updates if the activity is already finishing when the reply
                // arrives, so a late response does not write into a closing screen.
                if (!JCenterShopActivity.this.isFinishing()) {
                    if (jsonObjNotNull(result)) {
                        detail = MyFunc.jsonParce(result.obj,
                                UserInfoBean.class);
                        // The balance is written only when it is non-empty and not the literal
                        // text "null". For example, "12.50" becomes "￥12.50", while "" or "null"
                        // leaves the previous text unchanged.
                        if (detail != null
                                && !TextUtils.isEmpty(detail.availableBalance)
                                && !detail.availableBalance.equals("null")) {
                            tv_balance.setText("￥" + detail.availableBalance);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // On failure only a toast appears; detail and the balance text keep their previous
                // values.
                showToast(R.string.toast_connect_fail);

            }
        };
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both withdraw buttons fall through to the same case and open WithdrawActivity.
            case R.id.btn_withdraw:// 提现
            case R.id.btn_tx:// 提现
                openActivity(WithdrawActivity.class);
                break;
            case R.id.tv_scan_verify:
                // The scanner is opened with startActivity, not startActivityForResult, so no scan
                // result comes back to this screen.
                Intent intentAct = new Intent(this, CaptureActivity.class);
                startActivity(intentAct);
                break;
            case R.id.tv_input_verify:
                JInputVerifyActivity.launche(JCenterShopActivity.this);
                break;
            case R.id.my_order_layout:
            // The all-orders row and the wait-pay row both open the order list at currIndex 0; the
            // next three rows pass 1, 2 and 3 in turn.
            case R.id.wait_pay_layout:

                intentAct = new Intent(this, JOrderListShopActivity.class);
                intentAct.putExtra("currIndex", 0);
                startActivity(intentAct);
                break;
            case R.id.wait_campaign_layout:
                intentAct = new Intent(this, JOrderListShopActivity.class);
                intentAct.putExtra("currIndex", 1);
                startActivity(intentAct);
                break;
            case R.id.wait_comment_layout:
                intentAct = new Intent(this, JOrderListShopActivity.class);
                intentAct.putExtra("currIndex", 2);
                startActivity(intentAct);
                break;
            case R.id.refund_other_layout:
                intentAct = new Intent(this, JOrderListShopActivity.class);
                intentAct.putExtra("currIndex", 3);
                startActivity(intentAct);
                break;
            case R.id.btn_cz:// 充值
                openActivity(RechargeActivity.class);
                break;
            case R.id.tv_txzhgl:// 账户管理：银行卡或第三方支付

                // Builds a two-entry menu whose codes "1" and "2" are matched in the callback
                // below, so a code and its label must be changed together.
                ArrayList<MenuCenterDialog.DlgItem> arrayList = new ArrayList<MenuCenterDialog.DlgItem>();
                arrayList.add(new MenuCenterDialog.DlgItem(
                        "1", "银行卡账户"));
                arrayList.add(new MenuCenterDialog.DlgItem(
                        "2", "第三方支付账户"));
                new MenuCenterDialog(this, new MenuCenterDialog.ItemClickInterface() {
                    @Override
                    public void onClick(String code) {
                        // Code "1" opens the bank cards screen and "2" opens the third-party pay
                        // accounts screen; any other code does nothing here.
                        if (code.equals("1")) {
                            openActivity(
                                    BankCardsActivity.class);

                        } else if (code.equals("2")) {

                            openActivity(ThirdPaysActivity.class);

                        }
                    }
                }, arrayList, "请选择").show();
                break;
            case R.id.tv_reply:

                // Opens the seller comment list in JCommentShopActivity.
                openActivity(JCommentShopActivity.class);

                break;





            default:
                break;
        }
    }



}
