/*
 * Recharges a typed money amount through Alipay or WeChat. mTextWatcher reformats the amount field
 * on every edit: it keeps one dot and at most two decimals, then inserts thousands separators
 * through MoneyTextUtil. The commas are stripped again before the amount is checked and sent. The
 * recharge button validates the amount, asks for a pay method, posts an order, and hands the
 * server's obj to the matching SDK. An Alipay success or failure opens RechargeResultActivity and
 * closes this screen, but an "8000" status keeps it open.
 */
package com.telbera.meshequ.activity.money;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.apliay.PayResult;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.SelectThirdPayDialog;
import com.telbera.meshequ.util.MoneyTextUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends SwipeBackActivity
{
	private EditText et_money;
	private CommitProgress cp;
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Runs on every resume, including returns from the record or result screens.
		checkHasSafePwd();
	}
	
	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_recharge);
		
		initSwipeBackView();
		
		titleText("充值");
		
		setRightText("充值记录").setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(createIntent(RechargeRecordActivity.class));
			}
		});
		et_money = (EditText) generateFindViewById(R.id.et_money);
		et_money.addTextChangedListener(mTextWatcher);
		setClickListenerWithNetCheck(findViewById(R.id.btn_cz), new BaseActivity.MyClickListener()
		{
			@Override
			public void onClick()
			{
				chongzhiSelectPayType();
			}
		});
	}
	
	private void chongzhiSelectPayType()
	{
		// The commas added by the formatter are removed, so "1,234.5" becomes "1234.5" before it
		// is parsed and sent.
		final String money = et_money.getText().toString().replace(",", "").trim();
		if (TextUtils.isEmpty(money))
		{
			showToast("请输入充值金额！");
		}
		else if (Float.parseFloat(money) == 0)
		{
			showToast("请输入大于0的数值！");
		}
		else
		{
			new SelectThirdPayDialog(RechargeActivity.this, new SelectThirdPayDialog.WayInterface()
			{
				@Override
				public void alipaySelect()
				{
					chongzhi(money, 0);
				}
				
				@Override
				public void weixinPaySelect()
				{
					chongzhi(money, 1);
				}
			}).show();
		}
	}
	
	private void chongzhi(final String money, final int payType)
	{
		// The button stays disabled until the request returns, which blocks duplicate orders from
		// repeated taps; both callbacks enable it again.
		findViewById(R.id.btn_cz).setEnabled(false);
		
		cp = new CommitProgress(this, "正在连接");
		new MyHttpRequest(MyUrl.IP + "rechargeController.do?saveRecharge")
		{
			@Override
			public void onSuccess(String resultStr)
			{
				cp.hide();
				
				findViewById(R.id.btn_cz).setEnabled(true);
				
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				
				jsonShowMsg(result);
				
				if (jsonIsSuccess(result))
				{
					if (isFinishing() || !jsonObjNotNull(result))
					{
						return;
					}
					
					if (payType == 0)
					{
						toAlipay(result.obj);
					}
					else if (payType == 1)
					{
						toWeixinpay(result.obj);
					}
				}
			}
			
			@Override
			public void onFailure(String msg)
			{
				cp.hide();
				findViewById(R.id.btn_cz).setEnabled(true);
				showToast(R.string.toast_connect_fail);
			}
			
			@Override
			public void buildParams()
			{
				// Sends the comma-free text as typed, such as "1234.5". Unlike the coin purchase,
				// no purpose parameter is added.
				addParam("rechargeAmount", money);
				if (payType == 0)
				{
					addParam("payType", "alipay");
				}
				else if (payType == 1)
				{
					addParam("payType", "weichat");
				}
			}
		};
	}
	
	public void toAlipay(String obj)
	{
		final String orderInfo = obj;
		final Runnable payRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				final String payInfo = orderInfo;
				PayTask alipay = new PayTask(RechargeActivity.this);
				String result = alipay.pay(payInfo, true);
				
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
	
	private static final int SDK_PAY_FLAG = 1;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case SDK_PAY_FLAG:
			{
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000"))
				{
					showToast("支付成功");
					
					// Success and definite failure both open the result screen and finish this
					// one; "8000" only shows a toast and stays.
					RechargeResultActivity.launche(RechargeActivity.this, true);
					finish();
				}
				else
				{
					if (TextUtils.equals(resultStatus, "8000"))
					{
						showToast("支付结果确认中");
					}
					else
					{
						showToast("支付失败");
						RechargeResultActivity.launche(RechargeActivity.this, false);
						finish();
					}
				}
			}
				break;
				
			default:
				break;
			}
		};
	};
	
	private void toWeixinpay(String obj)
	{
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		api.registerApp("YOUR_WEIXIN_APP_ID");
		try
		{
			PayReq req = new PayReq();
			// A missing key among the seven throws JSONException, which is only printed, so no
			// WeChat request is sent.
			JSONObject json = new JSONObject(obj);

			req.appId = json.getString("appid");
			req.partnerId = json.getString("partnerid");
			req.prepayId = json.getString("prepayid");
			req.nonceStr = json.getString("noncestr");
			req.timeStamp = json.getString("timestamp");
			req.packageValue = json.getString("package");
			req.sign = json.getString("sign");
			api.sendReq(req);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	// 限制最多两位小数，并按千分位格式化
	TextWatcher mTextWatcher = new TextWatcher()
	{
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
		
		// temp holds the text from before any deletion in this call. Examples: ".5" has its dot
		// first, so everything from the dot is deleted, leaving an empty field. "1.2." counts two
		// dots, so the last dot is deleted, leaving "1.2". "1.234" has length 5, which is more
		// than dot index 1 plus 3, so everything from index 4 is cut, leaving "1.23".
		@Override
		public void afterTextChanged(Editable s)
		{
			String temp = et_money.getText().toString();
			
			if ((temp.indexOf(".") != -1))
			{ // 包含小数点
				int posDot = temp.indexOf(".");
				if (posDot == 0)
				{
					s.delete(temp.indexOf("."), (temp.length()));
				}
				int dot = 0;
				
				int pos = 0;
				while (true)
				{
					pos = temp.indexOf(".", pos);
					if (pos < 0)
					{
						break;
					}
					pos += ".".length();
					dot++;
				}
				// The posDot check skips this step when the leading-dot case has already cleared
				// the text.
				if (dot > 1 && posDot != 0)
				{
					s.delete(temp.lastIndexOf("."), (temp.lastIndexOf(".") + 1));
				}
				
				int len = s.length();
				if ((len > (temp.indexOf(".") + 3)))
				{
					s.delete(temp.indexOf(".") + 3, temp.length());
				}
			}
			// The watcher is detached while the formatted text is set, so setText does not call
			// this method again. The caret is then moved to the end.
			et_money.removeTextChangedListener(mTextWatcher);
			et_money.setText(MoneyTextUtil.ConversionThousandUnit(et_money.getText().toString().replace(",", "")));
			et_money.setSelection(et_money.getText().toString().length());
			et_money.addTextChangedListener(mTextWatcher);
		}
	};
}
