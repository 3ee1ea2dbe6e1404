/*
 * Takes a confirmation code typed by the user and submits it to the server for checking. launche
 * opens the screen with no extras. btn_update triggers toConnect, which rejects empty input, shows
 * a progress dialog and posts the code as confirmCode. On success it broadcasts Update_Order so
 * listening screens can reload their orders, then finishes.
 */
package com.telbera.meshequ.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

/**
 * 
 * <p>
 * Description:输入验证码
 * </p>
 */
public class InputVerifyActivity extends SwipeBackActivity implements View.OnClickListener{

	private Button btn_update;
	private EditText et_content;
	
	private CommitProgress cp;
	

	public static void launche(Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, InputVerifyActivity.class);
		ctx.startActivity(intent);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_input_verify);
		initSwipeBackView();
		titleText("输码验证");
		et_content=(EditText) findViewById(R.id.et_content);
		btn_update=(Button) findViewById(R.id.btn_update);
		btn_update.setOnClickListener(this);
		
	}
	

	/**
	 * 异步请求
	 */
	private void toConnect() {
		
		// Empty input only gets a toast and no request is sent.
		if (TextUtils.isEmpty(et_content.getText().toString())) {
			showToast("请输入验证码");			
		} else {
			
			// Hidden in both onSuccess and onFailure, so the dialog never outlives the request.
			cp = new CommitProgress(InputVerifyActivity.this, "正在连接");
			new MyHttpRequest(MyUrl.IP + "campaignOrderController.do?confirmConsumerCode") {
				@Override
				public void onSuccess(final String resultStr) {
					cp.hide();
					final JsonResult jsonResult = MyFunc.jsonParce(resultStr,JsonResult.class);
					jsonShowMsg(jsonResult);
					// On failure the screen stays open so another code can be entered; the server
					// message was already shown by jsonShowMsg.
					if (jsonIsSuccess(jsonResult)) {
						Intent intent=new Intent();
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
					addParam("confirmCode",et_content.getText().toString().trim());
					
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

		default:
			break;
		}
	}

	
	
	
}
