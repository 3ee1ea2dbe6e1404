/*
 * Sends merchant reply text for the id passed in the launch intent to the campaign-comment reply
 * endpoint, and closes the screen when the server reports success. launche supplies the id and
 * userName extras; userName only shapes the input hint, while the id is sent with the trimmed
 * text. Submit checks that the text is not blank before sending, and the clear button only empties
 * the field.
 */
package com.telbera.meshequ.activity.shop;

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
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

public class BusinessReplyActivity extends SwipeBackActivity implements View.OnClickListener {

	private Button btn_submit;
	private EditText et_content;
	private ImageView delete_content;
	
	private String id,userName;
	
	public static void launche(Context ctx,String id,String userName){
		Intent intent = new Intent();
		intent.setClass(ctx, BusinessReplyActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("userName", userName);
		ctx.startActivity(intent);
	}
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_business_reply);
		initSwipeBackView();
		titleText("商家回复");
		id = getIntent().getStringExtra("id");
		userName = getIntent().getStringExtra("userName");
		et_content = (EditText) findViewById(R.id.et_content);
		// userName comes from the intent as is; if the extra is absent, Java string concatenation
		// puts "null" into the hint.
		et_content.setHint("请输入回复 "+userName+" 的内容");
		delete_content = (ImageView) findViewById(R.id.delete_content);
		delete_content.setOnClickListener(this);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//提交
		case R.id.btn_submit:
			// The text is trimmed first, so input made only of spaces counts as empty and no
			// request is sent.
			if (TextUtils.isEmpty(et_content.getText().toString().trim()))
				showToast("请先输入回复内容哦");
			else 
				toConnect();
			break;
		// 清除文本
		case R.id.delete_content:
			et_content.setText("");
			break;
		}
	}
	
	/**
	 * 提交回复
	 */
	private void toConnect() {
		new MyHttpRequest(MyUrl.IP + "campaignCommentController.do?replayCampaignComment") {
			@Override
			public void onSuccess(String resultStr) {
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				// The screen closes only on success, so after a failure the typed reply stays
				// available for another try. isFinishing keeps a late response from acting on a
				// closed screen.
				if (!isFinishing()) {
					jsonShowMsg(result);
					if (jsonIsSuccess(result))
						finish();
				}
			}

			@Override
			public void onFailure(String msg) {
				if (!isFinishing())
					showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("id", id);
				// The text is read and trimmed when the request is built, the same way submit
				// validated it.
				addParam("replayContent", et_content.getText().toString().trim());
			}
		};
	}

}
