/*
 * Edits one profile field chosen by the caller: the launcher passes a label and the current value,
 * the screen shows them in an editable field, and the update button triggers validation and a
 * server request. The label string drives every branch, selecting the hint, the checks, the
 * endpoint and the single request parameter. A JSON reply is parsed, its message is shown, and the
 * screen closes only when the result reports success.
 */
package com.telbera.meshequ.activity.other;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.RegexManager;

/**
 * 修改信息
 */
public class ModifyInfoActivity extends SwipeBackActivity implements View.OnClickListener {

	private Button btn_update;
	private EditText et_content;
	private String title;
	private String content;

	/**
	 * The arguments come in content-then-title order, and the extras are stored under the keys
	 * that initView reads back.
	 */
	public static void launche(Context ctx, String content, String title) {
		Intent intent = new Intent();
		intent.setClass(ctx, ModifyInfoActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		ctx.startActivity(intent);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_modify_info);
		initSwipeBackView();
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		titleText("修改" + title);
		et_content = (EditText) findViewById(R.id.et_content);
		// The label is compared with exact strings here and below, so a caller must pass one of
		// these literal labels for the matching branch to apply.
		if (title.equals("个性签名")) {
			et_content.setHint("这个人好懒，什么也不写");
		} else {
			et_content.setHint("请输入" + title);
		}
		et_content.setText(content);
		btn_update = (Button) findViewById(R.id.btn_update);
		btn_update.setOnClickListener(this);
	}

	// 请求服务器
	private void toConnect() {
		//地址
		String url = MyUrl.IP + "userController.do?saveUserBasics";
		// Labels other than 用户名 keep the saveUserBasics endpoint; 地址 gets no validation, so an
		// empty address can be sent.
		if (title.equals("用户名")) {
			//检验用户名
			if (TextUtils.isEmpty(et_content.getText().toString())) {
				showToast("你还没有输入信息哦");
				return;
			}
			url = MyUrl.IP + "userController.do?updateUserName";
		}
		if (title.equals("个性签名")) {
			//检验签名长度
			if (TextUtils.isEmpty(et_content.getText().toString())) {
				showToast("你还没有输入信息哦");
				return;
			}
			// Length counts UTF-16 chars of the untrimmed text, e.g. 16 characters are rejected
			// while 15 pass.
			if (et_content.getText().toString().length() > 15) {
				showToast("个性签名长度限制15个字符哦");
				return;
			}
		}
		if (title.equals("邮箱")) {
			//检验邮箱
			if (TextUtils.isEmpty(et_content.getText().toString())) {
				showToast("你还没有输入信息哦");
				return;
			}
			if (!RegexManager.isEmail(et_content.getText().toString())) {
				showToast("请输入正确的邮箱地址！");
				return;
			}
		}
		new MyHttpRequest(url) {
			@Override
			public void onSuccess(String resultStr) {
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				ModifyInfoActivity.this.jsonShowMsg(result);
				if (ModifyInfoActivity.this.jsonIsSuccess(result)) {
					ModifyInfoActivity.this.finish();
				}
			}

			@Override
			public void onFailure(String msg) {
				ModifyInfoActivity.this.showToast(R.string.toast_connect_fail);
			}

			//加入网络请求参数
			@Override
			public void buildParams() {
				// Each label adds exactly one parameter; the value is trimmed only here, after
				// validation has checked the raw text.
				if (title.equals("用户名")) {
					addParam("userName", et_content.getText().toString().trim());
				}
				if (title.equals("个性签名")) {
					addParam("signature", et_content.getText().toString().trim());
				}
				if (title.equals("地址")) {
					addParam("address", et_content.getText().toString().trim());
				}
				if (title.equals("邮箱")) {
					addParam("email", et_content.getText().toString().trim());
				}
			}
		};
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
