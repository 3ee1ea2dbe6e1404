/*
 * Signs a user in with a phone number and an SMS verification code instead of a password. initView
 * wires the buttons, prefills the last saved account, registers an SMS receiver that fills the
 * code field, and sends a logout request. sendCode asks SMSSDK for a code and reports back through
 * the handler, which drives a resend countdown on tv_get_code. login posts phone and code to the
 * server, then queries a robot service with the returned mobile, and in every outcome of that
 * query signs into the chat client via toLoginHuanXin, which saves the user and opens the home
 * page.
 */
package com.telbera.meshequ.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.seldania.xiaome.bean.JsonResponse;
import com.seldania.xiaome.bean.RobotInfo;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.homepage.HomePageActivity;
import com.telbera.meshequ.activity.other.CommonWebViewActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.User;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.receiver.SMSReceiver;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.LogUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.UmengUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速登录（不用输入密码，短信验证码登录）
 */
@SuppressLint("HandlerLeak")
public class QuickLoginActivity extends SwipeBackActivity {

	private static final String TAG = QuickLoginActivity.class.getSimpleName();

	/**
	 * Only index 1 is read, as the country code passed to SMSSDK; login sends its country code as
	 * a separate literal.
	 */
	private String [] country = { "中国", "86", "42", "46006|46007|46005|46002|46003|46000|46001" };
	private EditText et_phone, et_code;
	private TextView tv_get_code;
	private CommitProgress cp;
	private Timer timer;
	/**
	 * Seconds left in the resend countdown; decremented on the Timer thread and read by the
	 * handler on the UI thread.
	 */
	private int time;
	private CheckBox agree_checkbox;
	/**
	 * cp covers sending the code, cp2 covers the login sequence and is hidden on every path that
	 * ends login or toLoginHuanXin.
	 */
	private CommitProgress cp2;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_quick_login);

		initSwipeBackView();
		
		titleText("手机快捷登录");
		setRightText("帐号登录").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(QuickLoginActivity.this, LoginActivity.class));
			}
		});

		et_phone = generateFindViewById(R.id.et_phone);
		tv_get_code = generateFindViewById(R.id.tv_get_code);
		et_code = generateFindViewById(R.id.et_code);
		// Prefills the account saved by the last successful login and puts the cursor at its end.
		if(!TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil.USERACCOUNT))){
			et_phone.setText(""+PrefereUtil.getString(PrefereUtil.USERACCOUNT));
			et_phone.setSelection(PrefereUtil.getString(PrefereUtil.USERACCOUNT).length());
		}
		agree_checkbox = generateFindViewById(R.id.agree_checkbox);
		
		setClickListenerWithNetCheck(tv_get_code, new MyClickListener() {
			@Override
			public void onClick() {
				sendCode();
			}
		});
		setClickListenerWithNetCheck(findViewById(R.id.btn_login), new MyClickListener() {
			@Override
			public void onClick() {
				login();
			}
		});
		setClickListenerWithNetCheck(findViewById(R.id.tv_agreement), new MyClickListener() {
			@Override
			public void onClick() {
				CommonWebViewActivity.launche(QuickLoginActivity.this, "用户协议", MyUrl.IP + "loginController.do?regAgree");
			}
		});
		setClickListenerWithNetCheck(findViewById(R.id.tv_account_login), new MyClickListener() {
			@Override
			public void onClick() {
				startActivity(new Intent(QuickLoginActivity.this, LoginActivity.class));
			}
		});

		// Paired with unregistReceiver in onDestroy so the receiver does not outlive the activity.
		SMSReceiver.registReceiver(this, et_code);
		
		//退出接口
		new MyHttpRequest(MyUrl.IP + "loginController.do?logout") {
			@Override
			public void onSuccess(String resultStr) {}
			
			@Override
			public void onFailure(String msg) {}
			
			@Override
			public void buildParams() {}
		};
	}
	
	@Override
	protected void onDestroy() {
		SMSReceiver.unregistReceiver(this);
		super.onDestroy();
	}

	private void sendCode(){
		String phone = et_phone.getText().toString().trim();
		// Any trimmed number shorter than 11 characters is refused; longer input is passed on
		// unchecked.
		if(phone == null || phone.length() < 11) {
			showToast("请输入完整的手机号码！");
			return;
		}
		
		// The button stays disabled until the handler gets message 2 (countdown over) or 4 (send
		// failed), which blocks repeated requests.
		tv_get_code.setEnabled(false);
		tv_get_code.setTextColor(Color.parseColor("#888888"));
		cp = new CommitProgress(QuickLoginActivity.this, "正在连接");
		
			SMSSDK.getVerificationCode(country[1], phone);
			EventHandler eh = new EventHandler() {
				@Override
				public void afterEvent(final int event, final int result, final Object data) {
					// Callback results are moved onto the UI thread because they touch views,
					// toasts and the dialog.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							cp.hide();
							if (result == SMSSDK.RESULT_COMPLETE) {
								//回调完成
								if(event == SMSSDK.EVENT_GET_VERIFICATION_CODE){
									showToast("验证码发送成功，请注意查收");
									handler.sendEmptyMessage(3);
								}
							}else{
								try {
									// On failure data is treated as a Throwable whose message is
									// parsed as JSON; a non-empty "detail" is shown, otherwise a
									// generic error, and a message that is not JSON lands in the
									// catch; every branch sends message 4 to reset the button.
									JSONObject jsonTemp=new JSONObject(((Throwable) data).getMessage().toString());
									if(!TextUtils.isEmpty(jsonTemp.getString("detail"))){
										showToast(jsonTemp.getString("detail"));
									}else{
										showToast(R.string.toast_connect_fail);
									}
									handler.sendEmptyMessage(4);
								} catch (JSONException e) {
									e.printStackTrace();
									showToast(R.string.toast_connect_fail);
									handler.sendEmptyMessage(4);
								}
								((Throwable) data).printStackTrace();
							}
						}
					});
				}
			};
			// Clearing all handlers first means only the handler from the latest tap receives
			// events, so repeated sends do not stack callbacks.
			SMSSDK.unregisterAllEventHandler();
			SMSSDK.registerEventHandler(eh);
	}
	
	private void setTimer() {
		// With delay 0 and period 1000 the first run drops time to 59 at once; at about 59 seconds
		// it reaches 0, sends message 2 and the timer cancels itself.
		time = 60;
		// Cancels any countdown still running so two timers never decrement the same counter.
		stopTimer();
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				time--;
				if (time > 0) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
					stopTimer();
				}
			}
		};
		timer.schedule(task, 0, 1000);
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Message codes: 1 shows the remaining seconds, 2 re-enables the button after the countdown, 3
	 * starts the countdown after a code is sent, 4 restores the initial label after a failed send.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					tv_get_code.setText(time + "S可再次发送");
					tv_get_code.setTextColor(Color.parseColor("#888888"));
					break;
				case 2:
					tv_get_code.setEnabled(true);
					tv_get_code.setText("再次发送");
					tv_get_code.setTextColor(getResources().getColor(R.color.theme));
					break;
				case 3:
					setTimer();
					break;
				case 4:
					tv_get_code.setEnabled(true);
					tv_get_code.setText("获取验证码");
					tv_get_code.setTextColor(getResources().getColor(R.color.theme));
					break;
			}
		};
	};

	@SuppressWarnings("deprecation")
	private void login() {
		if(!NetUtil.isConnect()){
			showToast(R.string.toast_no_net);
			return;
		}
		
		final String phone = et_phone.getText().toString().trim();
		final String code = et_code.getText().toString().trim();
		// The code must be at least 4 characters, and the agreement box must be checked before any
		// request is made.
		if(phone == null || phone.length() < 11) {
			showToast("请输入完整的手机号码！");
			return;
		} else if(code == null || code.length() < 4) {
			showToast("请输入您的验证码！");
			return;
		} else if(!agree_checkbox.isChecked()){
			showToast("请先已阅读并同意本平台登录协议！");
			return;
		}

		cp2 = new CommitProgress(this, "正在连接");
		// Not cancelable, so the user cannot dismiss it while the chained requests are still
		// running.
		cp2.setCancelable(false);
		
		new MyHttpRequest(MyUrl.IP + "loginController.do?noPasswordLogin"){
			
			@Override
			public void onSuccess(String resultStr) {
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				if(jsonIsSuccess(result)){
					// The user object comes from result.obj of the login reply; its mobile feeds
					// the robot query and its userId and imPassword feed the chat login.
					final User user = MyFunc.jsonParce(result.obj, User.class);
														
					/**zhu li login*/
					new MyHttpRequest("http://203.0.113.10:8091/robotapp/app/robot/loginByPhoneNumber.do") {
						
						@Override
						public void onSuccess(String resultStr) {
							JsonResponse result = MyFunc.jsonParce(resultStr, JsonResponse.class);
							// A null reply, a non-zero resultCode, or an obj that is empty or the
							// text "null" all count as no robot; robot IDs are stored in
							// preferences only when obj holds data.
							if(result ==null || result.resultCode!=0 || TextUtils.isEmpty(result.obj) || result.obj.equals("null")){
									toLoginHuanXin(user, phone,false);
								}else{
									RobotInfo mRobotInfo = MyFunc.jsonParce(result.obj, RobotInfo.class);
									PrefereUtil.putString(PrefereUtil.XIAOMEUSERID, mRobotInfo.userid);
									PrefereUtil.putString(PrefereUtil.ROBOTID, mRobotInfo.robotid);
									PrefereUtil.putString(PrefereUtil.ROBOTNUMBER, mRobotInfo.robotNumber);
									toLoginHuanXin(user, phone,true);
								}
						}
						
						@Override
						public void onFailure(String msg) {
							// A failed robot query does not block login; the chat login still
							// runs.
							toLoginHuanXin(user, phone,false);
						}
						
						@Override
						public void buildParams() {
							addParam("phoneNumber", user.mobile);
						}
					};
																						
									
				}else{
					cp2.hide();
					jsonShowMsg(result);
				}
			}
			
			@Override
			public void onFailure(String msg) {
				cp2.hide();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("mobile", phone);
				addParam("verifyCode", code);
				// Fixed at "86", the same value as country[1] used when requesting the code.
				addParam("countryCode", "86");
				addParam("appType", "android");
			}
		};
	}
	public void toLoginHuanXin(final User mUser,final String telephone,boolean loginXiaoMeZhuLiSuccess) {
		// The local chat database is closed before the current user name is replaced, so the next
		// user does not reuse the previous user's database handle.
		DemoDBManager.getInstance().closeDB();

		// reset current user name before login
		DemoHelper.getInstance().setCurrentUserName(mUser.userName);
		LogUtil.d(TAG, "EMClient.getInstance().login");
		// Callbacks arrive off the UI thread, so view work in them is posted with runOnUiThread.
		EMClient.getInstance().login(mUser.userId, mUser.imPassword, new EMCallBack() {

			@Override
			public void onSuccess() {
				// ** manually load all local groups and conversation
				EMClient.getInstance().groupManager().loadAllGroups();
				EMClient.getInstance().chatManager().loadAllConversations();

				EMClient.getInstance().updateCurrentUserNick(mUser.userName.trim());
				// get user's info
				DemoHelper.getInstance().setCurrentUserName(mUser.userId);
				DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						cp2.hide();
						LogUtil.d(TAG, "login: onSuccess");
						Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
						MyApplication.applicationContext.saveUser(mUser);
						// This saved account is what initView prefills on the next visit.
						PrefereUtil.putString(PrefereUtil.USERACCOUNT, telephone);//登录成功后保存用户账号
						PrefereUtil.putBoolean(PrefereUtil.IS_IN_LINE, true);
						RefreshDataUtils.updateAllData(QuickLoginActivity.this);
						openActivity(HomePageActivity.class);
						// Finishing every other activity keeps the back button from returning to
						// the login screens.
						AppUtil.finishAllActivityExecpt(HomePageActivity.class);
						UmengUtil.eventById(R.string.app_login);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
				LogUtil.d(TAG, "login: onProgress");
			}

			@Override
			public void onError(final int code, final String message) {
				LogUtil.d(TAG, "login: onError: " + code);
				runOnUiThread(new Runnable() {
					public void run() {
						cp2.hide();
						// The dialog is hidden and the chat client's error message is appended to
						// the failure text; nothing is saved.
						Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
}
