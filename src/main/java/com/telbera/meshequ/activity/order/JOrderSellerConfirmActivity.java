/*
 * Lets the seller mark an order's service as finished. launche passes the order in, and initView
 * shows it. A confirm dialog guards the button. toConfirm then posts the order id, the target
 * status and an optional note to updateServiceOrder. A successful reply sends the order-update
 * broadcast and closes the screen; a failed or rejected one leaves it open so the seller can send
 * again.
 */
package com.telbera.meshequ.activity.order;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.JOrderBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.EmojiUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

/**
 * 确定服务. For a paid online service order (status 3), the seller confirms the service is done;
 * the order moves to status 14 (待买家确认), where the buyer confirms it in JOrderListAdapter.
 * On success the order lists are told to reload.
 */
public class JOrderSellerConfirmActivity extends SwipeBackActivity implements View.OnClickListener {

    /** OrderStatusUtil: 14 待买家确认. */
    private static final int STATUS_WAIT_BUYER_CONFIRM = 14;

    private EditText et_content;
    private JOrderBean mOrderData;
    private CommitProgress cp;

    /**
     * The order travels as a Serializable extra under "orderData", the key initView reads it back
     * from, so JOrderBean must stay serializable.
     */
    public static void launche(Context ctx, JOrderBean orderData) {
        Intent intent = new Intent();
        intent.setClass(ctx, JOrderSellerConfirmActivity.class);
        intent.putExtra("orderData", orderData);
        ctx.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_jorder_seller_confirm);
        initSwipeBackView();
        titleText("确定服务");

        // The null check below runs after the button listener is set, but it returns before any
        // field of the bean is read, so a missing extra only gives a toast and closes the screen.
        mOrderData = (JOrderBean) getIntent().getSerializableExtra("orderData");
        et_content = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        if (mOrderData == null) {
            showToast(R.string.toast_connect_fail);
            finish();
            return;
        }
        // The logo path in the bean is joined to MyUrl.IP. A null name, code or buyer falls back
        // to empty text, while amount is concatenated as it is.
        MyFunc.displayImage(MyUrl.IP + mOrderData.serviceMainLogo, (ImageView) findViewById(R.id.iv_icon), R.drawable.default_banner);
        ((TextView) findViewById(R.id.tv_name)).setText(mOrderData.serviceMainName == null ? "" : mOrderData.serviceMainName);
        ((TextView) findViewById(R.id.tv_order_no)).setText("订单号：" + (mOrderData.code == null ? "" : mOrderData.code));
        ((TextView) findViewById(R.id.tv_buyer)).setText("买家：" + (mOrderData.buyerName == null ? "" : mOrderData.buyerName));
        ((TextView) findViewById(R.id.tv_amount)).setText("总价：￥" + mOrderData.amount);
    }

    @Override
    public void onClick(View v) {
        // The dialog appears only when checkLogin(true) returns true, so toConfirm is reached only
        // through the dialog's OK button.
        if (v.getId() == R.id.btn_confirm && checkLogin(true)) {
            new TipDialog(this, new TipDialog.TipInterface() {
                @Override
                public void okClick() {
                    toConfirm();
                }

                @Override
                public void cancelClick() {
                }
            }).setTip("确定已完成该订单的服务吗？").show();
        }
    }

    private void toConfirm() {
        // A new progress dialog replaces the field on every request, and both callbacks hide it
        // before doing anything else.
        cp = new CommitProgress(this, "正在连接");
        new MyHttpRequest(MyUrl.IP + "serviceOrderController.do?updateServiceOrder") {
            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                // jsonShowMsg runs for every parsed reply; only a successful result broadcasts and
                // finishes, so a rejected update keeps the screen for another try.
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                jsonShowMsg(result);
                if (jsonIsSuccess(result)) {
                    Intent intent = new Intent();
                    // The action is written out here as a literal, so it must keep matching the
                    // action the order-list receivers register for.
                    intent.setAction("com.telbera.meshequ.update.order");
                    sendBroadcast(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // Status goes as the string "14". The note is trimmed and passed through
                // EmojiUtil.str2Unicode, and it may be empty because nothing checks it.
                addParam("id", mOrderData.id);
                addParam("status", STATUS_WAIT_BUYER_CONFIRM + "");
                addParam("content", EmojiUtil.str2Unicode(et_content.getText().toString().trim()));
            }
        };
    }
}
