/*
 * Screen for answering an order in one of two ways: refusing a refund (flag 0) or appealing to the
 * platform (flag 1). launche passes the mode and the order id, and initView sets the title and
 * hint from the mode. On submit, onClick checks that a reason was typed, asks for confirmation in
 * a TipDialog, and the confirm button calls toProcessOrder with status 8 or 9. toProcessOrder
 * posts the order id, status and reason under a mode-specific key, and on success broadcasts
 * Update_Order and closes.
 */
package com.telbera.meshequ.activity.order;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

public class JOrderReplyActivity extends SwipeBackActivity implements View.OnClickListener{

    private EditText et_content;
    private ImageView delete_content;
    private Button btn_submit;
    private int flag=0;//0-不同意退款  1-订单申诉
    /**
     * Order id from the intent, passed unchanged as orderId.
     */
    private String id;

    /**
     * Started with startActivity, so the caller learns the outcome only through the Update_Order
     * broadcast.
     */
    public static void launche(Context ctx,int flag,String id){
        Intent intent = new Intent();
        intent.setClass(ctx, JOrderReplyActivity.class);
        intent.putExtra("flag",flag);
        intent.putExtra("id",id);
        ctx.startActivity(intent);
    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_reply);
        initSwipeBackView();

        // A missing extra defaults to 0, which is the disagree-with-refund mode.
        flag = getIntent().getIntExtra("flag", 0);
        id = getIntent().getStringExtra("id");

        et_content = (EditText) findViewById(R.id.et_content);
        delete_content = (ImageView) findViewById(R.id.delete_content);
        delete_content.setOnClickListener(this);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        // For a flag other than 0 or 1, the title and hint stay at their layout values, and the
        // dialog shows the generic tip.
        if(flag==0){
            titleText("不同意退款");
            et_content.setHint("请输入不同意退款的理由");
        }else if(flag==1){
            titleText("订单申诉");
            et_content.setHint("请输入订单申诉的理由");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // An empty reason is stopped here, before the confirm dialog.
                if(TextUtils.isEmpty(et_content.getText().toString())){
                    showToast("请先输入内容哦");
                }else{
                    // This generic prompt is used only when flag is neither 0 nor 1.
                    String tips = "确定继续操作吗？";
                    if(flag==0){
                        tips = "确定不同意退款吗？";
                    }else if(flag==1){
                        tips = "确定进行订单申诉吗？";
                    }
                    // Cancelling only closes the dialog, leaving the typed reason in place for
                    // another try.
                    TipDialog mTipDialog = new TipDialog(JOrderReplyActivity.this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            // 8 and 9 are the codes OrderStatusUtil shows as "卖家不同意退款" and
                            // "向平台申诉中". Any other flag makes confirming do nothing.
                            if(flag==0){
                                toProcessOrder(id,8);
                            }else if(flag==1){
                                toProcessOrder(id,9);
                            }
                        }

                        @Override
                        public void cancelClick() {

                        }
                    });
                    mTipDialog.setTip(tips).show();
                }

                break;
            default:
                break;
            // The clear button empties the reason box without any confirmation.
            case R.id.delete_content:
                et_content.setText("");
                break;
        }
    }

    /**
     * 不同意退款 / 订单申诉
     * @param orderId 订单ID
     * @param status 8 or 9
     */
    private void toProcessOrder(final String orderId, final int status) { final CommitProgress cp = new CommitProgress(JOrderReplyActivity.this, "正在连接");
        // Both modes post to the same endpoint; only the status code and the reason key differ.
        new MyHttpRequest(MyUrl.IP + "serviceOrderRefundController.do?doServiceOrderRefundApply") {

            // The progress dialog is hidden before the reply is parsed, in both the success and
            // the failure path.
            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                jsonShowMsg(result);
                // On success, Update_Order is broadcast and the screen closes; on failure it stays
                // open with the text kept.
                if (jsonIsSuccess(result)) {
                    Intent intent = new Intent();
                    intent.setAction(BroadcastConstant.Update_Order);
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
                addParam("orderId", orderId);
                // The status code is sent as its decimal string, for example 8 becomes "8".
                addParam("status", status+"");
                // The reason key depends on flag: rejecteReason for 0, complainReason for 1. Other
                // flags send no reason.
                if(flag==0){
                    // The text is read when the request fields are built, after the user has
                    // confirmed, so it is the text shown at that moment.
                    addParam("rejecteReason", et_content.getText().toString() + "");
                }else if(flag==1) {
                    addParam("complainReason",et_content.getText().toString() + "");
                }
            }
        };
    }



}
