/*
 * Submits a text comment for one order, which is passed in as a serialized JOrderBean. The right
 * button in the title bar is the submit control. It requires a logged-in user; then toSubmitBefore
 * rejects empty text, and toSubmit posts the comment along with the order's ids. A successful
 * reply broadcasts the same order update action that the history list reloads on, then closes the
 * screen.
 */
package com.telbera.meshequ.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.bean.JOrderBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.EmojiUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

/**
 * 留言提交
 */
public class JOrderCommentActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_content;
    /**
     * Set from the "orderData" extra in initView and dereferenced in buildParams, so the launching
     * intent must carry it; launche always puts it.
     */
    private JOrderBean mOrderData;
    private CommitProgress cp;

    /** 跳转 */
    public static void launche(Context ctx, JOrderBean orderData) {
        Intent intent = new Intent();
        intent.setClass(ctx, JOrderCommentActivity.class);
        intent.putExtra("orderData", orderData);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_jorder_comments);
        mOrderData = (JOrderBean) getIntent().getSerializableExtra("orderData");
        titleText("订单评价");
        setRightBtn("提交").setOnClickListener(this);
        et_content = (EditText) findViewById(R.id.et_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_right_txt:
            // checkLogin(true) gates the submission, and when it returns false nothing is sent.
            if (checkLogin(true)) {
                toSubmitBefore();
            }
            break;
        }
    }
    
    private void toSubmitBefore() {
        if(TextUtils.isEmpty(et_content.getText().toString())){
            showToast("请输入评价内容");
        }else{
        	toSubmit();
        }
    }

    private void toSubmit() {
        cp = new CommitProgress(this, "正在连接");
        new MyHttpRequest(MyUrl.IP + "serviceMainController.do?saveServiceComment") {
            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // The message is shown regardless of outcome; success also triggers the broadcast
                // and finish.
                jsonShowMsg(result);
                if (jsonIsSuccess(result)) {
                    Intent intent = new Intent();  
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
                // orderId is the order itself while id is its servicemainId; the "" + prefix turns
                // each field into text, giving "null" for a missing value.
                addParam("orderId", ""+mOrderData.id);
                addParam("id", ""+mOrderData.servicemainId);
                // The typed text is passed through EmojiUtil.str2Unicode before sending and,
                // unlike the code and price screens, is not trimmed.
                addParam("content", EmojiUtil.str2Unicode(et_content.getText().toString()));
                addParam("sellerId", ""+mOrderData.sellerId);
                // The fixed type "order" goes with every comment sent from this screen.
                addParam("type", "order");
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
