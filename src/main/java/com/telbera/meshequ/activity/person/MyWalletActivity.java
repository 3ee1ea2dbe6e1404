/*
 * Shows the wallet screen: a balance fetched from the server each time the screen resumes, plus
 * shortcuts to recharge, withdrawal, coin, coupon and order-list screens. initView wires every
 * clickable view to onClick, which routes by view id, while getData fills tv_balance from the
 * user-info response. The only shared state is the parsed UserInfoBean kept in detail and the
 * balance text set from it. Withdrawal account management goes through a two-item MenuCenterDialog
 * whose chosen code picks the next screen.
 */
package com.telbera.meshequ.activity.person;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.money.BankCardsActivity;
import com.telbera.meshequ.activity.money.MyMeCoinActivity;
import com.telbera.meshequ.activity.money.RechargeActivity;
import com.telbera.meshequ.activity.money.ThirdPaysActivity;
import com.telbera.meshequ.activity.money.WithdrawActivity;
import com.telbera.meshequ.activity.order.OrderListActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.UserInfoBean;
import com.telbera.meshequ.dialog.MenuCenterDialog;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.view.other.NewBadgeView;

import java.util.ArrayList;

/**
 * 我的钱包
 */
public class MyWalletActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Shows the balance prefixed with ￥; it keeps its previous text when the server returns no
     * usable balance.
     */
    private TextView tv_balance;

    private RelativeLayout my_order_layout;// 全部订单
    private RelativeLayout wait_pay_layout;// 待付款
    private RelativeLayout wait_campaign_layout;// 待参加活动
    private RelativeLayout refund_other_layout;// 退货/售后
    private RelativeLayout wait_comment_layout;// 待评价

    private NewBadgeView badge_wait_pay;
    private NewBadgeView badge_wait_campaign;
    private NewBadgeView badge_wait_comment;
    private NewBadgeView badge_refund_other;

    private RelativeLayout.LayoutParams mBadgetLayout;
    /**
     * Last parsed user info; replaced on each successful response, and set to null when parsing
     * yields nothing.
     */
    private UserInfoBean detail;

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume, rather than once at creation, makes the balance current
        // again after the user comes back from screens such as recharge or withdrawal.
        getData();
    }

    @Override
    protected void initView() {
        // The layout must be set before any findViewById call below, or those lookups would find
        // no views.
        setContentView(R.layout.activity_my_wallet);
        initSwipeBackView();
        titleText("我的钱包");

        tv_balance = (TextView) findViewById(R.id.tv_balance);

        my_order_layout = (RelativeLayout) findViewById(R.id.my_order_layout);
        wait_pay_layout = (RelativeLayout) findViewById(R.id.wait_pay_layout);
        wait_campaign_layout = (RelativeLayout) findViewById(R.id.wait_campaign_layout);
        wait_comment_layout = (RelativeLayout) findViewById(R.id.wait_comment_layout);
        refund_other_layout = (RelativeLayout) findViewById(R.id.refund_other_layout);
        my_order_layout.setOnClickListener(this);
        wait_pay_layout.setOnClickListener(this);
        wait_campaign_layout.setOnClickListener(this);
        wait_comment_layout.setOnClickListener(this);
        refund_other_layout.setOnClickListener(this);
        badge_wait_pay = (NewBadgeView) findViewById(R.id.badge_wait_pay);
        badge_wait_campaign = (NewBadgeView) findViewById(R.id.badge_wait_campaign);
        badge_wait_comment = (NewBadgeView) findViewById(R.id.badge_wait_comment);
        badge_refund_other = (NewBadgeView) findViewById(R.id.badge_refund_other);

        // These six controls have no stored field; onClick tells them apart only by their id.
        findViewById(R.id.btn_cz).setOnClickListener(this);
        findViewById(R.id.btn_tx).setOnClickListener(this);
        findViewById(R.id.btn_withdraw).setOnClickListener(this);
        findViewById(R.id.tv_txzhgl).setOnClickListener(this);
        findViewById(R.id.tv_my_coupon).setOnClickListener(this);
        findViewById(R.id.tv_my_me_coin).setOnClickListener(this);
    }

    private void initData() {
    }

    private void getData() {
        // Nothing is called on this request object after construction, and buildParams adds no
        // parameters.
        new MyHttpRequest(MyUrl.IP + "userController.do?myInfo2ForApp") {
            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // Stops if the screen is closing, so no view is touched after finish, or if the
                // result carries no object.
                if (isFinishing() || !jsonObjNotNull(result))
                    return;
                detail = MyFunc.jsonParce(result.obj, UserInfoBean.class);
                if (detail != null) {
                    // Skips both an empty value and the literal text "null", so a missing balance
                    // never shows as "￥null"; for example "25.00" becomes "￥25.00".
                    if (!TextUtils.isEmpty(detail.availableBalance) && !detail.availableBalance.equals("null")) {
                        tv_balance.setText("￥" + detail.availableBalance);
                    }
                }

            }

            @Override
            public void onFailure(String msg) {
                // On failure only a toast is shown; the balance keeps whatever it displayed
                // before.
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Each case opens one screen; ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.tv_my_me_coin:// 美谷币明细
                openActivity(MyMeCoinActivity.class);
                break;
            // Both withdraw buttons fall through to the same WithdrawActivity.
            case R.id.btn_tx:// 提现
            case R.id.btn_withdraw:
                openActivity(WithdrawActivity.class);
                break;
            case R.id.my_order_layout:// 全部订单
                // Each order entry passes a title and a status key to OrderListActivity; the keys
                // used are all, pay, comfirm, comment and refund, spelled exactly as the list
                // screen receives them.
                OrderListActivity.launche(this, "全部订单", "all");
                break;
            case R.id.wait_pay_layout:// 待付款
                OrderListActivity.launche(this, "待付款订单", "pay");
                break;
            case R.id.wait_campaign_layout:// 待参加活动
                OrderListActivity.launche(this, "待活动订单", "comfirm");
                break;
            case R.id.wait_comment_layout:// 待评价
                OrderListActivity.launche(this, "待评价订单", "comment");
                break;
            case R.id.refund_other_layout:// 退货/售后
                OrderListActivity.launche(this, "退款/售后订单", "refund");
                break;
            case R.id.btn_cz:// 充值
                openActivity(RechargeActivity.class);
                break;
            case R.id.tv_my_coupon// 优惠券
            :
                openActivity(MyCouponActivity.class);
                break;
            case R.id.tv_txzhgl:// 提现账户管理
                // The codes "1" and "2" given here must match the checks in the dialog callback
                // below.
                ArrayList<MenuCenterDialog.DlgItem> arrayList = new ArrayList<MenuCenterDialog.DlgItem>();
                arrayList.add(new MenuCenterDialog.DlgItem("1", "银行卡账户"));
                arrayList.add(new MenuCenterDialog.DlgItem("2", "第三方支付账户"));

                new MenuCenterDialog(this, new MenuCenterDialog.ItemClickInterface() {
                    @Override
                    public void onClick(String code) {
                        // A code other than "1" or "2" opens nothing.
                        if (code.equals("1")) {// 银行卡账户
                            openActivity(BankCardsActivity.class);
                        } else if (code.equals("2")) {// 第三方支付账户
                            openActivity(ThirdPaysActivity.class);
                        }
                    }
                }, arrayList, "请选择").show();

                break;
        }

    }
}
