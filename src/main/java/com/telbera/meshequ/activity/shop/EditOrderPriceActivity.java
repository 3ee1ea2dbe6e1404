/*
 * Lets the user change an order's amount and submit it to the server. launche passes the order id
 * and current value as extras, and initView reads them back. A click on btn_update runs toConnect,
 * which validates the input, shows a progress dialog and posts id and amount. On success it
 * broadcasts Update_Order so listeners can refresh, then closes.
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
 * Description:修改订单价格
 * </p>
 */
public class EditOrderPriceActivity extends SwipeBackActivity implements View.OnClickListener{

	private Button btn_update;
	private EditText et_content;
	
	private String id,content;
	private CommitProgress cp;
	

	public static void launche(Context ctx ,String id,String content) {
		Intent intent = new Intent();
		intent.setClass(ctx, EditOrderPriceActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("content", content);
		ctx.startActivity(intent);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_edit_order_price);
		initSwipeBackView();
		titleText("修改订单价格");
		
		id =getIntent().getStringExtra("id");
		content =getIntent().getStringExtra("content");
		et_content=(EditText) findViewById(R.id.et_content);
		et_content.setText(content);
		// Puts the cursor after the prefilled value; the content extra must be non-null, since
		// length() is called on it.
		et_content.setSelection(content.length());
		btn_update=(Button) findViewById(R.id.btn_update);
		btn_update.setOnClickListener(this);
		
	}
	

	/**
	 * 异步请求
	 */
	private void toConnect() {
		
		// The blank check uses the raw text, while buildParams sends the trimmed text.
		if (TextUtils.isEmpty(et_content.getText().toString())) {
			showToast("价格不能为空哦");			
		} else {
			
			// The progress dialog is hidden in both callbacks, so every request path dismisses it.
			cp = new CommitProgress(EditOrderPriceActivity.this, "正在连接");
			new MyHttpRequest(MyUrl.IP + "campaignOrderController.do?updateCampaignOrder") {
				@Override
				public void onSuccess(final String resultStr) {
					cp.hide();
					final JsonResult jsonResult = MyFunc.jsonParce(resultStr,JsonResult.class);
					jsonShowMsg(jsonResult);
					// The screen stays open on a rejected update so the user can correct the
					// value; jsonShowMsg above has already shown the server message.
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
					addParam("id",id);
					// Read at request-build time, so the amount sent is whatever the field holds
					// when the request is built.
					addParam("amount",et_content.getText().toString().trim());
					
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
