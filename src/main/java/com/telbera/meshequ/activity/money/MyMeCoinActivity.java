/*
 * Shows the user's me-coin balance, fetched from the server on every resume, and sells six fixed
 * coin packages. Tapping a package opens a pay-method dialog and then a confirmation dialog.
 * Confirming posts a recharge order, and the order string in the server's obj goes either to the
 * Alipay SDK on a worker thread or into a WeChat PayReq. Alipay results come back through mHandler
 * on the main thread, and a "9000" status reloads the balance. Within submit, payType 0 means
 * Alipay and 1 means WeChat.
 */
package com.telbera.meshequ.activity.money;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.apliay.PayResult;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.person.MeCashRecordActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.MyMeCoin;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.SelectThirdPayDialog;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMeCoinActivity extends SwipeBackActivity implements View.OnClickListener
{
	/**
	 * Created anew for each confirmed recharge and hidden by that request's success or failure
	 * callback.
	 */
	private CommitProgress cp;
	private TextView tv_my_me_coin;
	private TextView tv_my_me_coin_record;
	private TextView option_01, option_02, option_03, option_04, option_05, option_06;
	
	/**
	 * Last balance parsed from the server; null until a load succeeds, and read only to render the
	 * balance label.
	 */
	private MyMeCoin mMyMeCoin;
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Running the load on every resume refreshes the balance after returning from the convert
		// or record screens.
		loadData();
	}
	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_my_me_coin);
		
		initSwipeBackView();
		
		titleText("我的me币");
		
		setRightText("兑换").setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openActivity(MeCoinConvertActivity.class);
			}
		});
		
		tv_my_me_coin = (TextView) findViewById(R.id.tv_my_me_coin);
		tv_my_me_coin_record = (TextView) findViewById(R.id.tv_my_me_coin_record);
		
		option_01 = (TextView) findViewById(R.id.option_01);
		option_02 = (TextView) findViewById(R.id.option_02);
		option_03 = (TextView) findViewById(R.id.option_03);
		option_04 = (TextView) findViewById(R.id.option_04);
		option_05 = (TextView) findViewById(R.id.option_05);
		option_06 = (TextView) findViewById(R.id.option_06);
		
		option_01.setOnClickListener(this);
		option_02.setOnClickListener(this);
		option_03.setOnClickListener(this);
		option_04.setOnClickListener(this);
		option_05.setOnClickListener(this);
		option_06.setOnClickListener(this);
		
		tv_my_me_coin_record.setOnClickListener(this);
	}
	
	/**
	 * 加载数据
	 */
	private void loadData()
	{
		new MyHttpRequest(MyUrl.IP + "chatRoomController.do?getZhibobi")
		{
			@Override
			public void onSuccess(String resultStr)
			{
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				if (jsonIsSuccess(result))
				{
					// A success with an empty obj, or one arriving while the activity is closing,
					// only shows the server message; the label changes only when obj parses to a
					// MyMeCoin.
					if (isFinishing() || !jsonObjNotNull(result))
					{
						jsonShowMsg(result);
						return;
					}
					
					mMyMeCoin = MyFunc.jsonParce(result.obj, MyMeCoin.class);
					
					if (mMyMeCoin != null)
					{
						tv_my_me_coin.setText("剩余 " + mMyMeCoin.zhibobi + " me币");
					}
				}
				else
				{
					jsonShowMsg(result);
				}
			}
			
			@Override
			public void onFailure(String msg)
			{
				showToast(R.string.toast_connect_fail);
			}
			
			@Override
			public void buildParams()
			{
				
			}
		};
	}
	
	@Override
	public void onClick(View v)
	{
		// Each option pairs a coin count with an amount at 100 coins per unit: option_01 is 600
		// coins for 6, and option_06 is 51800 coins for 518. Only the amount is sent to the
		// server; the coin count appears only in the confirmation text.
		switch (v.getId())
		{
		case R.id.tv_my_me_coin_record:
			openActivity(MeCashRecordActivity.class);
			break;
		
		case R.id.option_01:
			submitSelectPayType(600, 6);
			break;
		
		case R.id.option_02:
			submitSelectPayType(1200, 12);
			break;
		
		case R.id.option_03:
			submitSelectPayType(3000, 30);
			break;
		
		case R.id.option_04:
			submitSelectPayType(6000, 60);
			break;
		
		case R.id.option_05:
			submitSelectPayType(10800, 108);
			break;
		
		case R.id.option_06:
			submitSelectPayType(51800, 518);
			break;
		
		default:
			break;
		}
	}
	
	private void submitSelectPayType(final int meCoinCount, final int rechargeAmount)
	{
		new SelectThirdPayDialog(MyMeCoinActivity.this, new SelectThirdPayDialog.WayInterface()
		{
			@Override
			public void alipaySelect()
			{
				submit(meCoinCount, rechargeAmount, 0);
			}
			
			@Override
			public void weixinPaySelect()
			{
				submit(meCoinCount, rechargeAmount, 1);
			}
		}).show();
	}
	
	/**
	 * Any payType other than 0 or 1 still sends the order, but with no payType parameter, and the
	 * reply goes to no payment SDK.
	 */
	private void submit(final int meCoinCount, final int rechargeAmount, final int payType)
	{
		new TipDialog(this, new TipDialog.TipInterface()
		{
			@Override
			public void okClick()
			{
				cp = new CommitProgress(MyMeCoinActivity.this, "正在连接");
				
				new MyHttpRequest(MyUrl.IP + "rechargeController.do?saveRecharge")
				{
					@Override
					public void onSuccess(String resultStr)
					{
						cp.hide();
						
						JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
						
						// The server message is shown before the success check, so a message
						// appears whether or not the order succeeds.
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
						showToast(R.string.toast_connect_fail);
					}
					
					@Override
					public void buildParams()
					{
						// The amount goes as a plain integer string, so option_03 sends "30".
						addParam("rechargeAmount", "" + rechargeAmount);
						addParam("purpose", "zhibobi");
						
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
			
			@Override
			public void cancelClick()
			{
				
			}
		}).setTip("确定充值 " + meCoinCount + " me币？").show();
	}
	
	/**
	 * The order string from the server is passed unchanged to PayTask, and the SDK's raw result
	 * string is posted to mHandler so that toasts and the reload run on the main thread.
	 */
	public void toAlipay(String obj)
	{
		final String orderInfo = obj;
		final Runnable payRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				final String payInfo = orderInfo;
				PayTask alipay = new PayTask(MyMeCoinActivity.this);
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
	
	/**
	 * The only message code that mHandler acts on.
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * A Handler built with no looper binds to the thread that constructs the activity, so
	 * handleMessage runs on the main thread.
	 */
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
				// The return value is ignored; only the status string drives the branches below.
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// "9000" shows the success toast and reloads the balance, "8000" shows a pending
				// toast, and any other status, including null, shows the failure toast.
				if (TextUtils.equals(resultStatus, "9000"))
				{
					showToast("支付成功");
					
					loadData();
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
		// The API object is created and registered with the same app ID before the request is
		// sent.
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		api.registerApp("YOUR_WEIXIN_APP_ID");
		try
		{
			PayReq req = new PayReq();
			// obj must be a JSON object holding all seven keys. A missing key throws
			// JSONException, which is only printed, so no request is sent and the user sees
			// nothing.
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
}
