/*
 * Runs the withdrawal screen. On each resume it fetches the available balance and limits, plus the
 * user's bound bank cards and third-party payment accounts, which fill two picker dialogs. The
 * user picks a withdrawal type with PayWayDialog, then an account from the matching dialog, which
 * sets curBank. The amount field's watcher limits the input to a money value no larger than the
 * balance. Submitting checks the balance, the account and the amount in that order, then asks for
 * the safe password in PayDialog before posting the withdrawal.
 */
package com.telbera.meshequ.activity.money;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.BankDialog;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.PayDialog;
import com.telbera.meshequ.dialog.PayWayDialog;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.MoneyTextUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

public class WithdrawActivity extends SwipeBackActivity{
    private EditText et_amount;
    private TextView tv_tx_way,tv_account,tv_relname;
    private LinearLayout way_layout,account_layout;
    /**
     * Set only by a picker dialog's item click and cleared whenever the withdrawal type changes,
     * so a saved account is never sent under the other type.
     */
    private BankCardAddActivity.Bank curBank;//当前要提现到的账户
    private BankDialog bankDialog,thirdPayDialog;
    private CommitProgress cp;
    private String availableBalance;
    /**
     * Three states: null until the user picks a type in showTixianWay, then true for bank card and
     * false for third-party payment.
     */
    private Boolean isBank;
    /**
     * Null while the bank list has not answered, true when at least one account came back, false
     * when the reply was empty or unparsable.
     */
    private Boolean hasBank;
    private Boolean hasThirdPay;
    /**
     * Lets the account click tell a failed load (hasBank still null and this true) from one still
     * in progress (both unset).
     */
    private Boolean getBankFail=false;//获取绑递银行卡失败
    private Boolean getThirdPayFail=false;//获取绑递第三方支付失败

    @Override
    protected void onResume() {
        super.onResume();
        checkHasSafePwd();
        getData();
        getBanks();
        getThirdPays();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_withdraw);
        initSwipeBackView();
        titleText("提现");
        way_layout = generateFindViewById(R.id.way_layout);
        account_layout = generateFindViewById(R.id.account_layout);
        tv_tx_way = generateFindViewById(R.id.tv_tx_way);
        tv_account = generateFindViewById(R.id.tv_account);
        tv_relname = generateFindViewById(R.id.tv_relname);
        et_amount = generateFindViewById(R.id.et_amount);
        setRightText("提现记录").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(createIntent(WithdrawRecordActivity.class));
            }
        });


        way_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTixianWay();
            }
        });

        account_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account picker depends on state from earlier steps: no type chosen, list
                // still loading or failed, accounts present, or none bound (which offers the
                // matching add screen).
                if (isBank==null){
                    showToast("请选择提现方式！");
                }else if(isBank){
                    if (hasBank==null){
                        if (getBankFail){
                            showToast(R.string.toast_connect_fail);
                        }else {
                            showToast("正在联网加载，请稍后！");
                        }
                    }else if (hasBank){
                        bankDialog.show();
                    }else {
                        new TipDialog(WithdrawActivity.this, new TipDialog.TipInterface() {
                            @Override
                            public void okClick() {
                                openActivity(BankCardAddActivity.class);
                            }

                            @Override
                            public void cancelClick() {

                            }
                        }).setBtnOkTxt("进入添加").setTip("没有获取到你的银行卡账户哦").show();
                    }
                }else {//第三方
                    if (hasThirdPay==null){
                        if (getThirdPayFail){
                            showToast(R.string.toast_connect_fail);
                        }else {
                            showToast("正在联网加载，请稍后！");
                        }
                    }else if (hasThirdPay){
                        thirdPayDialog.show();
                    }else {
                        new TipDialog(WithdrawActivity.this, new TipDialog.TipInterface() {
                            @Override
                            public void okClick() {
                                openActivity(ThirdPayAddActivity.class);
                            }

                            @Override
                            public void cancelClick() {

                            }
                        }).setBtnOkTxt("进入添加").setTip("没有获取到你的第三方支付账户哦").show();
                    }
                }
            }
        });

        et_amount.addTextChangedListener(mTextWatcher);
        setClickListenerWithNetCheck(findViewById(R.id.btn_tixian), new BaseActivity.MyClickListener() {
            @Override
            public void onClick() {
                tixian();
            }
        });
    }

    /**
     * Both choices reset the shown name and account to the "please choose" state, because an
     * account from the other list no longer fits the new type.
     */
    private void showTixianWay(){
        new PayWayDialog(this, new PayWayDialog.WayInterface() {
            @Override
            public void bankSelect() {
                tv_tx_way.setText("银行卡");
                tv_relname.setText("");
                tv_account.setText("请选择");
                curBank=null;
                isBank=true;
            }

            @Override
            public void thirdPaySelect() {
                tv_tx_way.setText("第三方支付");
                tv_relname.setText("");
                tv_account.setText("请选择");
                curBank=null;
                isBank=false;
            }
        }).show();
    }

    /**
     * Fields of the parsed "obj" part of the withdrawInfo reply, all kept as strings exactly as
     * the server sends them.
     */
    static class JsonData{
        public String availableBalance;//可提现金额 元
        public String minWithdraw;//单次提现最低 元
        public String maxWithdraw;//单次提现最高 元
        public String dayMaxWithdraw;//一天最多提现次数
    }
    /**
     * Stores availableBalance for the amount watcher and for tixian, and shows it together with a
     * tip built from the min, max and daily-count limits. Parsing problems leave the old values in
     * place.
     */
    private void getData(){
        new MyHttpRequest(MyUrl.IP+"withdrawController.do?withdrawInfo") {
            @Override
            public void onSuccess(String resultStr) {
                JsonResult result= MyFunc.jsonParce(resultStr,JsonResult.class);
                if (!isFinishing()&&jsonObjNotNull(result)){
                    JsonData data=MyFunc.jsonParce(result.obj,JsonData.class);
                    if (data!=null){
                        availableBalance=data.availableBalance;
                        setText(R.id.tv_money,data.availableBalance);
                        String tip="单次提现不低于"+data.minWithdraw+"，不超过"+data.maxWithdraw+"，一天最多提现"+data.dayMaxWithdraw+"次";
                        setText(R.id.tv_tip,tip);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {

            }
        };
    }

    private void getBanks(){
        // Once a dialog has been built it is kept, so later resumes skip the request. After a user
        // adds a first card and returns, bankDialog is still null and the list is fetched again.
        if (bankDialog==null){
            new MyHttpRequest(MyUrl.IP+"bankAccountController.do?queryUserBankAccountCombobox") {
                @Override
                public void onSuccess(String resultStr) {
                    BankCardAddActivity.Bank[] banks=MyFunc.jsonParce(resultStr, BankCardAddActivity.Bank[].class);
                    // A reply that arrives after the screen is finishing is treated like an empty
                    // list, so no dialog is built on a closing activity.
                    if (!isFinishing()&&banks!=null&&banks.length>0){
                        hasBank=true;
                        bankDialog=new BankDialog(WithdrawActivity.this, new BankDialog.ItemClickInterface() {
                            @Override
                            public void onClick(BankCardAddActivity.Bank bank) {
                                tv_relname.setText(bank.data.ownerName);
                                tv_account.setText(bank.data.account);
                                curBank=bank;
                            }
                        },banks);
                    }else {
                        hasBank=false;
                    }
                }

                @Override
                public void onFailure(String msg) {
                    getBankFail=true;
                }

                @Override
                public void buildParams() {

                }
            };
        }
    }

    /**
     * Works like getBanks, but fills hasThirdPay, getThirdPayFail and thirdPayDialog. Third-party
     * accounts are parsed into the same Bank type and shown with the same BankDialog class.
     */
    private void getThirdPays(){//获取绑递第三方支付
        if (thirdPayDialog==null){
            new MyHttpRequest(MyUrl.IP+"thirdPayController.do?queryUserThirdPayCombobox") {
                @Override
                public void onSuccess(String resultStr) {
                    BankCardAddActivity.Bank[] banks=MyFunc.jsonParce(resultStr, BankCardAddActivity.Bank[].class);
                    if (!isFinishing()&&banks!=null&&banks.length>0){
                        hasThirdPay=true;
                        thirdPayDialog=new BankDialog(WithdrawActivity.this, new BankDialog.ItemClickInterface() {
                            @Override
                            public void onClick(BankCardAddActivity.Bank bank) {
                                tv_relname.setText(bank.data.ownerName);
                                tv_account.setText(bank.data.account);
                                curBank=bank;
                            }
                        },banks);
                    }else {
                        hasThirdPay=false;
                    }
                }

                @Override
                public void onFailure(String msg) {
                    getThirdPayFail=true;
                }

                @Override
                public void buildParams() {

                }
            };
        }
    }

    /**
     * The checks run before any dialog opens. The balance is needed because without it the watcher
     * could not clamp the amount.
     */
    private void tixian(){
        if (availableBalance==null){
            showToast("未获取到您的可用现金账户！");
            return;
        }
        if (curBank==null){
            showToast("请选择您的现金账户！");
            return;
        }
        // The watcher inserts thousands separators, so "1,234.50" becomes "1234.50" before parsing
        // and sending.
        final String amount=et_amount.getText().toString().replace(",","").trim();//提现金额,去掉千分位逗号
        if (TextUtils.isEmpty(amount)){
            showToast("请输入提现金额！");
            return;
        }
        // Values such as "0" or "0.00" parse to zero and are refused here.
        if (Float.parseFloat(amount)==0){
            showToast("请输入大于0的数值！");
            return;
        }
        PayDialog payDialog=new PayDialog(this, new PayDialog.ItemClickInterface() {
            @Override
            public void onClick(EditText et_safe_pwd, String pwd) {
                if (TextUtils.isEmpty(pwd)){
                    showToast("请输入安全密码！");
                }else {
                    // Hides the keyboard opened for the password field before the progress dialog
                    // appears.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(et_safe_pwd.getApplicationWindowToken(), 0);
                    }
                    // The button stays disabled until either callback re-enables it, which blocks
                    // a second submit while the request is pending.
                    findViewById(R.id.btn_tixian).setEnabled(false);
                    cp=new CommitProgress(WithdrawActivity.this,"正在连接");
                    new MyHttpRequest(MyUrl.IP+"withdrawController.do?saveWithdraw"){
                        @Override
                        public void onSuccess(String resultStr) {
                            cp.hide();
                            findViewById(R.id.btn_tixian).setEnabled(true);
                            JsonResult result=MyFunc.jsonParce(resultStr,JsonResult.class);
                            jsonShowMsg(result);
                            // The server's message is shown in every case, but the screen closes
                            // only when the result reports success, so the user can retry after a
                            // rejected password.
                            if (jsonIsSuccess(result)){
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            cp.hide();
                            findViewById(R.id.btn_tixian).setEnabled(true);
                            showToast(R.string.toast_connect_fail);
                        }

                        @Override
                        public void buildParams() {
                            // isBank cannot be null here because curBank is only set after a type
                            // was chosen. The third-party case always sends the one fixed type
                            // string.
                            addParam("withdrawType",isBank?"bankCard":"alipay");
                            addParam("accountId",curBank.id);
                            addParam("account",curBank.data.account);
                            addParam("ownerName",curBank.data.ownerName);
                            addParam("amount",amount);//提现金额,元单位
                            addParam("safePwd",pwd);//安全密码
                        }
                    };
                }
            }
        });
        payDialog.show();
    }

    //过滤输入只能输入金额类型的数字
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Each edit is normalised in four steps: fix decimal points, cut to two decimals, clamp to
        // the balance, then reformat with thousands separators.
        @Override
        public void afterTextChanged(Editable s) {

            String temp = et_amount.getText().toString();
            // temp is read once, before any deletion. A leading point is not allowed, so ".5"
            // clears everything after and including index 0, leaving an empty field.
            if (temp.indexOf(".") != -1) {
                if (temp.indexOf(".") == 0) {
                    s.delete(temp.indexOf("."), temp.length());
                    return;
                }
                int count = 0;
                int start = 0;
                int end = 0;
                // Counts the points. When a second one is typed, as in "1.2.3", the last one at
                // index 3 is deleted, giving "1.23".
                while ((start = temp.indexOf(".", start)) >= 0) {
                    start = start + ".".length();
                    count++;
                }
                if (count > 1) {
                    end = temp.lastIndexOf(".");
                    s.delete(end, end + 1);
                }
                // Keeps at most two digits after the first point. For "12.345" the point is at 2,
                // the length 6 exceeds 5, and characters from index 5 are cut, giving "12.34".
                if (s.length() > temp.indexOf(".") + 3) {
                    s.delete(temp.indexOf(".") + 3, temp.length());
                }
            }

            try {
                // The separators are stripped before comparing. For example, with a balance of
                // "500" an entry of "600" is replaced by "500" and the cursor moves to its end.
                // Parse errors are caught and skip the clamp.
                if (s.length() > 0 && availableBalance!=null && Double.parseDouble(s.toString().replace(",", "")) > Double.parseDouble(availableBalance)) {
                    et_amount.setText(availableBalance);
                    et_amount.setSelection(availableBalance.length());
                    showToast("提现金额不能大于可用金额哦！");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // The listener is detached while the text is rewritten, so the watcher does not run
            // again on its own change. It is attached again afterwards.
            et_amount.removeTextChangedListener(mTextWatcher);
            et_amount.setText(MoneyTextUtil.ConversionThousandUnit(et_amount.getText().toString().replace(",", "")));
            et_amount.setSelection(et_amount.getText().toString().length());
            et_amount.addTextChangedListener(mTextWatcher);
        }
    };

}
