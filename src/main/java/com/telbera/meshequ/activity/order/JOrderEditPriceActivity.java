/*
 * Edits the amount of one service order, given its id and current price text through launche.
 * initView prefills the field with that price and puts the cursor after it. A click on the update
 * button runs toConnect, which rejects an empty field and otherwise posts the id and the trimmed
 * amount to updateServiceOrderAmount. On success it broadcasts the order update action and
 * finishes, so the history list reloads.
 */
package com.telbera.meshequ.activity.order;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

public class JOrderEditPriceActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_content;
    private String id;
    private String content;
    private CommitProgress cp;
    private Button btn_update;

    /** 跳转 */
    public static void launche(Context ctx, String id, String content) {
        Intent intent = new Intent();
        intent.setClass(ctx, JOrderEditPriceActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("content", content);
        ctx.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_edit_order_price);
        titleText("修改订单价格");
        id = getIntent().getStringExtra("id");
        // The "content" extra must be non-null because its length positions the cursor; for
        // example "25.00" puts the cursor at index 5, after the last character.
        content = getIntent().getStringExtra("content");
        et_content = (EditText) findViewById(R.id.et_content);
        et_content.setText(content);
        et_content.setSelection(content.length());
        btn_update = (Button) findViewById(R.id.btn_update);
        btn_update.setOnClickListener(this);
    }

    private void toConnect() {
        // Only emptiness is checked here. The amount is sent as typed text with no numeric
        // parsing, and a field of spaces passes the check but is sent trimmed to empty.
        if(TextUtils.isEmpty(et_content.getText().toString())){
        	showToast("价格不能为空哦");
        }else{
            cp = new CommitProgress(this, "正在连接");
            new MyHttpRequest(MyUrl.IP + "serviceOrderController.do?updateServiceOrderAmount") {
                @Override
                public void onSuccess(String resultStr) {
                    cp.hide();
                    JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                    // The server message shows for any reply; only success broadcasts and closes.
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
                    // id comes unchanged from the launching intent, and amount is the only value
                    // the user can change.
                    addParam("id", id);
                    addParam("amount", et_content.getText().toString().trim());
                }
            };
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_update:
            toConnect();
            break;
        }
    }


}
