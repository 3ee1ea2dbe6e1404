/*
 * Converts the user's me-coin balance into account balance. Each onResume fetches the current
 * balance into mMyMeCoin and the label. The text watcher caps typed amounts at that balance, and
 * the button runs submit, which validates the amount, asks for confirmation and posts it, closing
 * the screen on success. Until the first load succeeds mMyMeCoin is null and no cap applies.
 */
package com.telbera.meshequ.activity.money;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.MyMeCoin;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

/**
 * me币兑换
 */

public class MeCoinConvertActivity extends SwipeBackActivity implements View.OnClickListener{
    private TextView tv_my_me_coin;
    private EditText et_count;
    private Button btn_ok;

    private CommitProgress cp;
    /**
     * Filled by loadData; zhibobi holds the balance shown on screen and used as the input cap.
     */
    private MyMeCoin mMyMeCoin;

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mecoin_convert);
        initSwipeBackView();
        titleText("me币兑换");
        tv_my_me_coin=(TextView)findViewById(R.id.tv_my_me_coin);
        et_count=(EditText)findViewById(R.id.et_count);
        btn_ok=(Button)findViewById(R.id.btn_ok);

        et_count.addTextChangedListener(mTextWatcher);
        btn_ok.setOnClickListener(this);
    }

    /**
     * Example: with a balance of 50, typing 120 rewrites the field to "50" with the cursor at the
     * end; the rewrite fires the watcher again, but 50 is not above 50, so it stops there.
     */
    TextWatcher mTextWatcher = new TextWatcher(){
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // parseInt throws on decimals such as "1.5" or on values beyond int range; the
            // exception is swallowed, so those inputs are not capped here.
            try {
                if(s.length()>0 && mMyMeCoin!=null && Integer.parseInt(s.toString())>mMyMeCoin.zhibobi){
                    et_count.setText(""+mMyMeCoin.zhibobi);
                    et_count.setSelection(et_count.getText().toString().length());
                    showToast("兑换数值不能大于me币余额！");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    private void loadData(){
        new MyHttpRequest(MyUrl.IP+"chatRoomController.do?getZhibobi"){

            @Override
            public void onSuccess(String resultStr) {
                JsonResult result= MyFunc.jsonParce(resultStr,JsonResult.class);
                if(jsonIsSuccess(result)){
                    // A successful reply with no obj, or one arriving after the activity started
                    // finishing, falls to the message branch.
                    if(!isFinishing() && jsonObjNotNull(result)){
                        mMyMeCoin= MyFunc.jsonParce(result.obj,MyMeCoin.class);
                        if(mMyMeCoin!=null){
                            tv_my_me_coin.setText(""+mMyMeCoin.zhibobi);
                        }
                    }else {
                        jsonShowMsg(result);
                    }
                }else{
                    jsonShowMsg(result);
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

    private void submit(){
        final String amount=et_count.getText().toString().trim();
        if(TextUtils.isEmpty(amount)){
            showToast("请输入要兑换me币的数值！");
            return;
        }
        // Parsed as a float, so decimals pass here even though the watcher only caps integers; the
        // number is used only for these checks, and the trimmed text is what gets sent.
        float value;
        try {
            value=Float.parseFloat(amount);
        }catch (NumberFormatException e){
            showToast("请输入要兑换me币的数值！");
            return;
        }
        // Rejects "0", "0.0" and the like, after the empty and unparsable checks.
        if(value==0.0f){
            showToast("请输入大于0的数值！");
            return;
        }
        new TipDialog(this,new TipDialog.TipInterface() {
            @Override
            public void okClick() {
                // The progress dialog is created only after confirmation and is hidden in both
                // callbacks, whichever way the request ends.
                cp=new CommitProgress(MeCoinConvertActivity.this,"正在连接");
                new MyHttpRequest(MyUrl.IP+"zhibobiController.do?changeBalance"){
                    @Override
                    public void onSuccess(String resultStr) {
                        cp.hide();
                        JsonResult result= MyFunc.jsonParce(resultStr,JsonResult.class);
                        jsonShowMsg(result);
                        if(jsonIsSuccess(result)){
                            // On success the screen closes; on an error result the message is
                            // shown and the user stays here to retry.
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
                        addParam("rechargeAmount",amount);
                    }
                };
            }

            @Override
            public void cancelClick() {
            }
        }).setTip("确定要兑换 "+amount+"me币 为相应的余额吗？").show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                submit();
                break;
        }
    }
}
