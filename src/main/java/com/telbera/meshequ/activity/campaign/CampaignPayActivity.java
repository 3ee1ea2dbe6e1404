/*
 * Lets the user pay for a campaign order that arrives in the launching intent, using either Alipay
 * or WeChat Pay. initView shows the order and keeps the two payment check boxes mutually
 * exclusive. The submit button asks for confirmation, then toPay sends the order code and the
 * chosen pay type to the server. On success the returned obj string goes to toAlipay, which runs
 * the Alipay SDK on a worker thread and reports back through mHandler, or to toWeixinpay, which
 * parses it as JSON into a WeChat PayReq. A successful Alipay result broadcasts an order update
 * and closes the screen.
 */
package com.telbera.meshequ.activity.campaign;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.apliay.PayResult;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.CampaignOrder;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动支付
 *
 */
public class CampaignPayActivity extends SwipeBackActivity implements View.OnClickListener {
	private CampaignOrder mCampaignOrder;
	private LinearLayout campaign_layout;
	private ImageView iv_icon;
	private TextView tv_price,tv_name;
	private CheckBox cb_alipay,cb_weixin_pay;		
	private Button btn_submit;
	
	/**
	 * Progress dialog created anew by each toPay call and hidden in both of its network callbacks.
	 */
	private CommitProgress cp;
	
	/**
	 * Puts the order in the intent as a Serializable extra under the key that initView reads back.
	 */
	public static void launche(Context ctx,CampaignOrder mCampaignOrder) {
		Intent intent = new Intent();
		intent.setClass(ctx, CampaignPayActivity.class);
		intent.putExtra("mCampaignOrder",mCampaignOrder);
		ctx.startActivity(intent);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_campaign_pay);
		initSwipeBackView();
		
		mCampaignOrder=(CampaignOrder)getIntent().getSerializableExtra("mCampaignOrder");
		
		campaign_layout=(LinearLayout)findViewById(R.id.campaign_layout);
		iv_icon=(ImageView)findViewById(R.id.iv_icon);
		tv_price=(TextView)findViewById(R.id.tv_price);
		tv_name=(TextView)findViewById(R.id.tv_name);
		
		cb_alipay=(CheckBox)findViewById(R.id.cb_alipay);
		cb_weixin_pay=(CheckBox)findViewById(R.id.cb_weixin_pay);
		// Checking one box unchecks the other, so at most one method is selected. Unchecking
		// leaves both boxes clear, which is why onClick checks that one of them is set.
		cb_alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cb_weixin_pay.setChecked(false);
				}
			}
		});	
		cb_weixin_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cb_alipay.setChecked(false);
				}
			}
		});	
		
		btn_submit=(Button)findViewById(R.id.btn_submit);
		
		// The click listeners are attached only when the order arrived, so onClick never runs with
		// a null mCampaignOrder. Without an order the screen shows a connection toast and does not
		// respond to taps.
		if(mCampaignOrder!=null){
			MyFunc.displayImage("http://203.0.113.10:8080/"+mCampaignOrder.campaignLogo, iv_icon, R.drawable.default_loading_square_img);
			tv_price.setText("￥"+mCampaignOrder.amount);
			tv_name.setText(mCampaignOrder.campaignName+"");
			btn_submit.setOnClickListener(this);
			campaign_layout.setOnClickListener(this);
		}else{
			showToast(R.string.toast_connect_fail);
		}
		
		titleText("支付订单");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if(cb_alipay.isChecked()||cb_weixin_pay.isChecked()){
				new TipDialog(CampaignPayActivity.this, new TipDialog.TipInterface() {					
					@Override
					public void okClick() {	
						toPay();						
					}					
					@Override
					public void cancelClick() {}
				}).setTip("确定进行支付吗？").show();						
			}else{
				showToast("请先选择支付方式");
			}
			break;
		case R.id.campaign_layout:
			CampaignDetailActivity.launche(CampaignPayActivity.this, mCampaignOrder.campaignId,false);
			break;
		default:
			break;
		}		
	}

	/**
	 * @Description 支付支付
	 */
	private void toPay() {
		cp=new CommitProgress(this,"正在连接");
		new MyHttpRequest(MyUrl.IP+"rechargeController.do?saveRecharge") {	
			@Override
			public void onSuccess(String resultStr) {
				cp.hide();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				// The response is ignored once the activity is finishing, so no payment app is
				// opened for a screen that is closing.
				if(jsonIsSuccess(result)&&!isFinishing()){
					if(jsonObjNotNull(result)){
						// The boxes are read again at response time, and obj is treated as the
						// payment payload for whichever method is still checked.
						if(cb_alipay.isChecked()){
							toAlipay(result.obj);
						}else if(cb_weixin_pay.isChecked()){							
							toWeixinpay(result.obj);
						}
					}
				}
			}			
			@Override
			public void onFailure(String msg) {
				cp.hide();
				showToast(R.string.toast_connect_fail);
			}			
			@Override
			public void buildParams() {
				addParam("purpose", "campaign");
				addParam("code", mCampaignOrder.code);
				// payType follows the box that is checked when the parameters are built. onClick
				// has already required one of them.
				if(cb_alipay.isChecked()){	
					addParam("payType", "alipay");
				}else if(cb_weixin_pay.isChecked()){	
					addParam("payType", "weichat");
				}
			}
		};
	}
	
	// 支付宝参数
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Created on the UI thread as a field initializer, so handleMessage runs there. It can show
	 * toasts and finish the activity even though the pay result is produced on the worker thread
	 * that toAlipay starts.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					showToast("支付成功");
					// The Update_Order broadcast goes out before finish, so receivers of that
					// action hear of the paid order.
					Intent intent=new Intent();
					intent.setAction(BroadcastConstant.Update_Order);
					sendBroadcast(intent);
					finish();
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						showToast("支付结果确认中");
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						showToast("支付失败");
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};
	
	/**
	 * @Description 支付支付
	 */
	public void toAlipay(String obj) {
		// The server's obj string reaches the SDK unchanged.
		String orderInfo = obj;
		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo;
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(CampaignPayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				// pay blocks until the Alipay flow ends. Its raw result string is posted to
				// mHandler under SDK_PAY_FLAG and parsed on the UI thread.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	private void toWeixinpay(String obj) {
		IWXAPI api = WXAPIFactory.createWXAPI(CampaignPayActivity.this, "WX_APP_ID_PLACEHOLDER");
		api.registerApp("WX_APP_ID_PLACEHOLDER");
		try {
			PayReq req = new PayReq();
			// obj must be a JSON object holding appid, partnerid, prepayid, noncestr, timestamp,
			// package and sign. If the text is not JSON or any key is missing, getString throws,
			// the exception is only printed, and no request is sent to WeChat.
			JSONObject json = new JSONObject(obj);
			req.appId = json.getString("appid");
			req.partnerId = json.getString("partnerid");
			req.prepayId = json.getString("prepayid");
			req.nonceStr = json.getString("noncestr");
			req.timeStamp = json.getString("timestamp");
			req.packageValue = json.getString("package");
			req.sign = json.getString("sign");
			api.sendReq(req);

		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
}
