/*
 * Lets the user type a consumer code and confirms it against the service order endpoint. A click
 * on the update button runs toConnect, which rejects empty input with a toast; otherwise it shows
 * a CommitProgress and sends the trimmed code as "confirmCode". On a successful reply it
 * broadcasts the order update action, which JOrderListHistoryActivity listens for to reload its
 * first page, and then closes itself.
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

public class JInputVerifyActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_content;
    private CommitProgress cp;
    private Button btn_update;

    /** 跳转 */
    public static void launche(Context ctx) {
        Intent intent = new Intent();
        intent.setClass(ctx, JInputVerifyActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_input_verify);
        titleText("输码验证");
        et_content = (EditText) findViewById(R.id.et_content);
        btn_update = (Button) findViewById(R.id.btn_update);
        btn_update.setOnClickListener(this);
    }

    private void toConnect() {
        // The emptiness check reads the raw text while the sent value is trimmed, so input made
        // only of spaces passes here and is sent as an empty code.
        if(TextUtils.isEmpty(et_content.getText().toString())){
        	showToast("请输入验证码");
        }else{
            cp = new CommitProgress(this, "正在连接");
            new MyHttpRequest(MyUrl.IP + "serviceOrderController.do?confirmServiceConsumerCode") {
                @Override
                public void onSuccess(String resultStr) {
                    // Both callbacks hide the progress before doing anything else, whatever the
                    // outcome.
                    cp.hide();
                    JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                    // The server message is shown whether or not the confirmation succeeded; only
                    // success also broadcasts and finishes.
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
                    addParam("confirmCode", et_content.getText().toString().trim());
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
