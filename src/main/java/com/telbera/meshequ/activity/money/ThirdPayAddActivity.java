/*
 * Adds a new third-party payment account or edits an existing one, then saves it to the server.
 * initView picks the mode from the optional "zhifu" extra, fills the form in edit mode and routes
 * the button to addZhifuWay. addZhifuWay copies the form into the shared zhifu object, validates
 * it, sets type and typeName from the radio buttons, and posts it. On success, a new account opens
 * a confirmation screen while an edit simply closes.
 */
package com.telbera.meshequ.activity.money;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.BankCard;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

public class ThirdPayAddActivity extends SwipeBackActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_thirdpay_add);
        initSwipeBackView();

        // The extra is the serialized BankCard that ThirdPaysActivity.edit passes; its absence
        // means add mode.
        zhifu = (BankCard) getIntent().getSerializableExtra("zhifu");

        et_relname = (EditText) generateFindViewById(R.id.et_relname);
        et_acount = (EditText) generateFindViewById(R.id.et_acount);
        rb_zfb = (RadioButton) generateFindViewById(R.id.rb_zfb);
        rb_wx = (RadioButton) generateFindViewById(R.id.rb_wx);

        if (zhifu == null) {
            // A fresh BankCard has no id, which later marks the save as a create rather than an
            // update.
            zhifu = new BankCard();
            titleText("添加第三方支付");
            rb_zfb.setChecked(true);
        } else {
            titleText("编辑第三方支付");
            et_relname.setText(zhifu.ownerName);
            et_acount.setText(zhifu.account);

            // A stored type other than "alipay" or "wechatpay" leaves both buttons unchecked, so
            // the user must pick one before saving.
            if ("alipay".equals(zhifu.type))
                rb_zfb.setChecked(true);
            else if ("wechatpay".equals(zhifu.type)) {
                // The WeChat button is made visible before it is checked so a stored WeChat
                // account shows its choice.
                rb_wx.setVisibility(View.VISIBLE);
                rb_wx.setChecked(true);
            }
        }

        // The save only runs through this helper, which handles the network check first.
        setClickListenerWithNetCheck(findViewById(R.id.btn_next), new BaseActivity.MyClickListener() {
            @Override
            public void onClick() {
                addZhifuWay();
            }
        });
    }

    private void addZhifuWay() {
        // The trimmed input is written into zhifu before validation, so the object keeps the typed
        // values even when a check below returns early.
        zhifu.ownerName = et_relname.getText().toString().trim();
        zhifu.account = et_acount.getText().toString().trim();
        if (TextUtils.isEmpty(zhifu.ownerName)) {
            showToast("请输入开户人姓名！");
            return;
        }
        if (TextUtils.isEmpty(zhifu.account)) {
            showToast("请输入第三方支付账号！");
            return;
        }

        if (!rb_zfb.isChecked() && !rb_wx.isChecked()) {
            showToast("请选择支付方式！");
            return;
        }

        // If both buttons were somehow checked, Alipay wins because it is tested first.
        if (rb_zfb.isChecked()) {
            zhifu.type = "alipay";
            zhifu.typeName = "支付宝";
        }
        else if (rb_wx.isChecked()) {
            zhifu.type = "wechatpay";
            zhifu.typeName = "微信支付";
        }

        // A new progress dialog is made for each submit and hidden in both callbacks.
        cp = new CommitProgress(this, "正在连接");
        // Posts to the same save endpoint used for both create and update; buildParams supplies
        // the fields and the two callbacks handle the reply.
        new MyHttpRequest(MyUrl.IP + "thirdPayController.do?savethirdPay") {

            @Override
            public void onSuccess(String resutlstr) {
                cp.hide();
                JsonResult result= MyFunc.jsonParce(resutlstr, JsonResult.class);
                jsonShowMsg(result);
                if (jsonIsSuccess(result)) {
                    // An empty id means this was a new account, so only then is the add-success
                    // screen shown with type "thirdpay"; edits just close.
                    if (TextUtils.isEmpty(zhifu.id)) {
                        startActivity(createIntent(AddSuccessActivity.class).putExtra("type", "thirdpay"));
                    }
                    finish();
                }
            }

            @Override
            public void onFailure(String strMsg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // The id is sent only in edit mode, so an add request carries no id and an edit
                // carries the existing one.
                if (!TextUtils.isEmpty(zhifu.id))
                    addParam("id", zhifu.id);
                addParam("ownerName", zhifu.ownerName);
                addParam("account", zhifu.account);
                addParam("type", zhifu.type);
                addParam("typeName", zhifu.typeName);
            }
        };
    }

    private EditText et_relname;
    private EditText et_acount;
    private RadioButton rb_zfb;
    private RadioButton rb_wx;
    private BankCard zhifu;
    private CommitProgress cp;
}
