/*
 * Shows an order passed in as an intent extra, lets the user pick one of two payment methods, and
 * after a confirmation dialog asks the server to create a recharge record for the order code. The
 * server's `obj` payload is then handed to the Alipay SDK or to the WeChat open SDK, depending on
 * which checkbox is ticked when the reply arrives. An Alipay payment runs on a worker thread, and
 * its result comes back to the main thread through `mHandler`. A successful Alipay payment
 * broadcasts an order-update action, opens the success screen and closes this one.
 */
package com.telbera.meshequ.activity.jshare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.apliay.PayResult;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.campaign.CampaignDetailActivity;
import com.telbera.meshequ.bean.JOrderBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class JOrderPayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created anew on every `toPay` call and hidden in both the success and the failure callback,
     * so the progress dialog closes whatever the outcome.
     */
    private CommitProgress cp;

    private Button btn_submit;
    private CheckBox cb_alipay, cb_weixin_pay;

    private LinearLayout campaign_layout;
    private TextView tv_price, tv_name;
    /**
     * Read from the "shareOrder" extra. When it is null, no click listeners are attached, so
     * submit and the campaign row stay inert.
     */
    private JOrderBean mOrderData;
    private ImageView iv_icon;

    /**
     * The bean goes in as a Serializable extra under "shareOrder", the same key `initView` reads
     * it back with.
     */
    public static void launche(Context ctx, JOrderBean shareOrder) {
        Intent intent = new Intent();
        intent.setClass(ctx, JOrderPayActivity.class);
        intent.putExtra("shareOrder", shareOrder);
        ctx.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_jorder_pay);

        mOrderData = (JOrderBean) getIntent().getSerializableExtra("shareOrder");

        campaign_layout = (LinearLayout) findViewById(R.id.campaign_layout);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_name = (TextView) findViewById(R.id.tv_name);

        cb_alipay = (CheckBox) findViewById(R.id.cb_alipay);
        cb_weixin_pay = (CheckBox) findViewById(R.id.cb_weixin_pay);

        // Together with the next listener this makes the two boxes mutually exclusive: ticking one
        // unticks the other. Unticking never ticks the other one, so both can end up empty, which
        // `onClick` guards against.
        cb_alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_weixin_pay.setChecked(false);
                }
            }
        });
        cb_weixin_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_alipay.setChecked(false);
                }
            }
        });

        btn_submit = (Button) findViewById(R.id.btn_submit);

        // Both listeners are set only inside this branch, which is why the campaign click can
        // dereference `mOrderData` without a null check.
        if (mOrderData != null) {
            MyFunc.displayImage("http://203.0.113.1:8081/" + mOrderData.serviceMainLogo, iv_icon,
                    R.drawable.default_loading_square_img);
            tv_price.setText("￥" + mOrderData.amount);
            tv_name.setText("" + mOrderData.serviceMainName);

            btn_submit.setOnClickListener(this);
            campaign_layout.setOnClickListener(this);
        } else {
            showToast(R.string.toast_connect_fail);
        }

        titleText("支付订单");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (!cb_alipay.isChecked() && !cb_weixin_pay.isChecked()) {
                    showToast("请先选择支付方式");
                } else {
                    // `toPay` runs only when the dialog's OK is pressed; cancel just closes the
                    // dialog.
                    new TipDialog(JOrderPayActivity.this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            toPay();
                        }

                        @Override
                        public void cancelClick() {

                        }
                    }).setTip("确定进行支付吗？").show();
                }
                break;
            case R.id.campaign_layout:
                CampaignDetailActivity.launche(this, mOrderData.servicemainId, false);
                break;
            default:
                break;
        }
    }

    /**
     * The request object is only constructed here. `buildParams` supplies the form fields, and
     * `onSuccess` or `onFailure` receives the response.
     */
    private void toPay() {
        cp = new CommitProgress(JOrderPayActivity.this, "正在连接");

        new MyHttpRequest(MyUrl.IP + "rechargeController.do?saveRecharge") {
            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                jsonShowMsg(result);
                if (jsonIsSuccess(result)) {
                    // The `isFinishing` check keeps a payment SDK from being started after the
                    // user has left. `result.obj` carries the payload passed to the SDK: a raw
                    // order string for Alipay, a JSON string for WeChat.
                    if (!isFinishing() && jsonObjNotNull(result)) {
                        // The route is chosen from the checkbox state when the response arrives,
                        // not when the request was sent.
                        if (cb_alipay.isChecked()) {
                            toAlipay(result.obj);
                        } else if (cb_weixin_pay.isChecked()) {
                            toWeixinpay(result.obj);
                        }
                    }
                } else {
                    if (result != null && !TextUtils.isEmpty(result.msg)) {
                        jsonShowMsg(result);
                    } else {
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // `payType` is "alipay" or "weichat", matching the box ticked when the parameters
                // are built. The order is identified by `mOrderData.code`.
                addParam("purpose", "serviceMain");
                addParam("code", mOrderData.code);
                if (cb_alipay.isChecked()) {
                    addParam("payType", "alipay");
                } else if (cb_weixin_pay.isChecked()) {
                    addParam("payType", "weichat");
                }
            }
        };
    }

    /**
     * `PayTask.pay` blocks until the payment UI returns, so it runs on a new thread. Its raw
     * result string is posted to `mHandler` under `SDK_PAY_FLAG`, so that UI work happens on the
     * main thread.
     */
    public void toAlipay(String obj) {
        final String payInfo = obj; // 订单信息
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(JOrderPayActivity.this);
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // `PayResult` parses the raw string the SDK returned. Only its status code
                    // drives the branches below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast("支付成功");

                        Intent intent = new Intent();
                        // Lets any receiver registered for this action react to the paid order.
                        intent.setAction("com.telbera.meshequ.update.order");
                        sendBroadcast(intent);

                        // Finishing after the launch means Back from the success screen does not
                        // return to this payment page.
                        JOrderNoPaySuccessActivity.launche(JOrderPayActivity.this);
                        finish();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // A pending result neither finishes the activity nor broadcasts, so
                            // the user stays on this page.
                            showToast("支付结果确认中");

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            showToast("支付失败");

                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Copies the seven signed fields from the server JSON into a `PayReq` and sends it. If any key
     * is missing, `getString` throws `JSONException`, which is only printed, so no request is sent
     * and the user sees no message. Nothing here handles the WeChat result or finishes this
     * activity.
     */
    private void toWeixinpay(String obj) {
        IWXAPI weixin = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // Registration with the app id comes before `sendReq`, and the factory is given the same
        // id.
        weixin.registerApp("YOUR_WX_APP_ID");

        PayReq req = new PayReq();
        try {
            JSONObject json = new JSONObject(obj);
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");

            weixin.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
