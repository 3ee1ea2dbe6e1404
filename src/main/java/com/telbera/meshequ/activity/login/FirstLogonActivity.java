/*
 * Runs first-time registration: the user picks a background, robot figure and voice, and enters a
 * nickname, age, gender, phone and SMS code. After the server and the IM client accept the login,
 * the profile is pushed to the server and the app opens HomePageActivity. The picker screens
 * return data through onActivityResult (voice, background) or onNewIntent (figure). The results
 * land in shared fields (backgroundUrl, galleryId, voiceId, displayUrl, sexFlag, age) that
 * updateConfig and sendPotrait read later. The SMS countdown runs on a Timer that posts numbered
 * messages to handler, which does all button updates. cp2 must be created by loginSMS before
 * updateConfig runs, because every end of the config chain hides it.
 */
package com.telbera.meshequ.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.alibaba.fastjson.JSON;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.HomePageActivity;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.other.CommonWebViewActivity;
import com.telbera.meshequ.activity.robot.RobotBackgroundMainActivity;
import com.telbera.meshequ.activity.robot.RobotFeatureActivity;
import com.telbera.meshequ.activity.robot.RobotVoiceMainActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.User;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.receiver.SMSReceiver;
import com.telbera.meshequ.service.FloatRecordService;
import com.telbera.meshequ.util.BitmapUtils;
import com.telbera.meshequ.util.DateUtils;
import com.telbera.meshequ.util.EmptyUtil;
import com.telbera.meshequ.util.LogUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.StringUtil;
import com.telbera.meshequ.util.UploadUtil;
import com.telbera.meshequ.util.tecent.Img2Base64Util;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstLogonActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Request codes for startActivityForResult. RESULT_VOICE and RESULT_BACKGROUND are matched in
	 * onActivityResult. Figure selection is started with plain startActivity and comes back
	 * through onNewIntent instead.
	 */
	public static final int RESULT_VOICE = 2001;
	public static final int RESULT_BACKGROUND = 2002;
	public static final int RESULT_FEATURE = 2003;
	private static final String TAG = FirstLogonActivity.class.getSimpleName();

	/**
	 * cp covers the SMS code request and loginNoPwd, and is hidden by handler messages 3 and 4 or
	 * by the login callbacks. cp2 covers loginSMS and the whole updateConfig/upload chain.
	 */
	private CommitProgress cp;
	private CommitProgress cp2;
	/**
	 * Holds the SMSSDK handler currently registered. A repeat code request can then unregister the
	 * old one, and onDestroy can remove the last one.
	 */
	private EventHandler smsEventHandler;
	/**
	 * 0 selects female and 1 selects male in the UI. refreshSexUI reads it, and saveUserBasics
	 * sends the inverted value to the server.
	 */
	private int sexFlag = 0; // 性别表示
	private int gender;

	private EditText et_account;
	private EditText et_code;
	private ImageView iv_bg_first;
	private ImageView iv_feature_first;
	private RelativeLayout rl_code;
	private TextView tv_agreement;
	private TextView tv_bg_first;
	private TextView tv_code;
	private TextView tv_feature_first;
	private TextView tv_sec_change; // 更改声音
	private TextView tv_sec_play; // 播放声音
	private TextView tv_sec_user;
	private TextView tv_sex_female;
	private TextView tv_sex_male;
	private TextView tv_submit;
	private CheckBox agree_checkbox;
	private EditText et_age;
	private ImageView iv_feature_first_return;

	/**
	 * Filled from the voice picker result. voiceContent is the text spoken by the play button, and
	 * voiceId is sent to the server only when non-empty.
	 */
	private String voiceContent, voiceId; // 保存需要发的参数
	/**
	 * Taken from the first element of the upload response array and sent as userFigurePath.
	 */
	private String downloadUrl;// 存放上传到图床之后的图片链接地址
	/**
	 * backgroundUrl is a path appended to the image host for display and sent as userGalleryPath.
	 * A non-empty galleryId is sent instead of it. displayUrl is a string that
	 * Img2Base64Util.stringtoBitmap turns into the figure bitmap.
	 */
	private String backgroundUrl, galleryId, voiceName, displayUrl; // 显示地址

	// ========================短信验证=======================
	private int time;
	/**
	 * Index 1 is the value passed as the country code to SMSSDK.getVerificationCode and to
	 * noPasswordLogin.
	 */
	private String[] country = { "中国", "86", "42", "46006|46007|46005|46002|46003|46000|46001" };
	private TextView tv_already_account;
	private EditText et_nickname;
	/**
	 * Kept in step with et_age by the watcher and restored from the figure picker's extras.
	 * saveUserBasics turns it into a birthday.
	 */
	private int age;

	@Override
	protected void initView() {
		// findViews must run before setViews, because setViews attaches listeners to the fields
		// that findViews assigns.
		setContentView(R.layout.activity_logon_first);
		findViews();
		setViews();
	}

	private void findViews() {
		iv_bg_first = (ImageView) findViewById(R.id.iv_bg_first);
		iv_feature_first = (ImageView) findViewById(R.id.iv_feature_first);
		iv_feature_first_return = (ImageView) findViewById(R.id.iv_feature_first_return);
		tv_bg_first = (TextView) findViewById(R.id.tv_bg_first);
		tv_feature_first = (TextView) findViewById(R.id.tv_feature_first);

		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		tv_sec_user = (TextView) findViewById(R.id.tv_sec_user);
		tv_sec_change = (TextView) findViewById(R.id.tv_sec_change);
		tv_sec_play = (TextView) findViewById(R.id.tv_sec_play);

		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_age = (EditText) findViewById(R.id.et_age);
		tv_sex_male = (TextView) findViewById(R.id.tv_sex_male);
		tv_sex_female = (TextView) findViewById(R.id.tv_sex_female);

		rl_code = (RelativeLayout) findViewById(R.id.rl_code);
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_already_account = (TextView) findViewById(R.id.tv_already_account);
		et_account = (EditText) findViewById(R.id.et_account);
		et_code = (EditText) findViewById(R.id.et_code);

		tv_submit = (TextView) findViewById(R.id.tv_submit);
		agree_checkbox = (CheckBox) findViewById(R.id.agree_checkbox);
		// Re-parses the age after every edit. Text cleared to empty leaves age at its last value:
		// editing "25" down to "2" and then to "" leaves age at 2.
		et_age.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(!TextUtils.isEmpty(s)){
					age = Integer.valueOf(et_age.getText().toString());
				}
			}
		});
	}

	/**
	 * 刷新性别UI
	 */
	private void refreshSexUI() {
		// Highlights the chosen option with the red shape and white text, and resets the other to
		// the alpha background and black text. Values other than 0 or 1 leave both views
		// unchanged.
		switch (sexFlag) {
		case 0: // 女
			tv_sex_male.setBackgroundResource(R.drawable.alpha_bg);
			tv_sex_male.setTextColor(getResources().getColor(R.color.black));
			tv_sex_female.setBackgroundResource(R.drawable.bg_first_logon_radius_shape_red);
			tv_sex_female.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1: // 男
			tv_sex_female.setBackgroundResource(R.drawable.alpha_bg);
			tv_sex_female.setTextColor(getResources().getColor(R.color.black));
			tv_sex_male.setBackgroundResource(R.drawable.bg_first_logon_radius_shape_red);
			tv_sex_male.setTextColor(getResources().getColor(R.color.white));
			break;

		default:
			break;
		}
	}

	/**
	 * 启动悬浮录音服务
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the floating record service each time the activity is created, independently of
		// the view setup done in initView.
		Intent intent = new Intent(this, FloatRecordService.class);
		startService(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The figure picker returns here with a new intent rather than through onActivityResult.
		// The background fields are overwritten from its extras on every new intent, and the image
		// is reloaded.
		backgroundUrl = intent.getStringExtra("backgroundUrl");
		galleryId = intent.getStringExtra("galleryId");
		MyFunc.displayImage("http://203.0.113.10:8081/" + backgroundUrl, iv_bg_first);
		displayUrl = intent.getStringExtra("displayUrl");// 选完形象之后返回，显示泡泡
		// Age and gender are restored only when a figure came back. The defaults are 18 and 0
		// (female) when the extras are absent.
		if (StringUtil.isNotEmpty(displayUrl)) {
			age = intent.getIntExtra("age",18);
			sexFlag = intent.getIntExtra("gender", 0);
			refreshSexUI();
			// Setting the text fires the age watcher, which parses the same value back into age.
			et_age.setText("" + age);
			iv_feature_first.setVisibility(View.GONE);
			iv_feature_first_return.setVisibility(View.VISIBLE); // 显示泡泡
			// Swaps the placeholder for the decoded figure bitmap. The same displayUrl is later
			// written to a file and uploaded in updateConfig.
			iv_feature_first_return.setImageBitmap(Img2Base64Util.stringtoBitmap(displayUrl));// 添加进去
		}
	}

	private void setViews() {
		tv_bg_first.setOnClickListener(this);
		tv_feature_first.setOnClickListener(this);

		tv_sec_change.setOnClickListener(this);
		tv_sec_play.setOnClickListener(this);

		tv_sex_male.setOnClickListener(this);
		tv_sex_female.setOnClickListener(this);

		tv_code.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		tv_agreement.setOnClickListener(this);
		tv_already_account.setOnClickListener(this);

		// 自动获取验证码
		SMSReceiver.registReceiver(this, et_code);

		// 第一次注册之前需要注销当前用户
		if (DemoHelper.getInstance().isLoggedIn()) {
			DemoHelper.getInstance().logout(true, null);
		}
		new MyHttpRequest(MyUrl.IP + "loginController.do?" + "logout") {

			@Override
			public void onSuccess(String resultStr) {

			}

			@Override
			public void onFailure(String msg) {

			}

			@Override
			public void buildParams() {

			}
		};

	}

	@Override
	public void onClick(View v) {
		Intent intentAct;
		switch (v.getId()) {
		case R.id.tv_agreement:
			CommonWebViewActivity.launche(FirstLogonActivity.this, "您好机器人注册协议", MyUrl.IP + "loginController.do?" + "regAgree");
			break;
		case R.id.tv_bg_first:
			// The picked background comes back through onActivityResult under RESULT_BACKGROUND.
			intentAct = new Intent(FirstLogonActivity.this, RobotBackgroundMainActivity.class).putExtra("firstLogon", true);
			startActivityForResult(intentAct, RESULT_BACKGROUND); // 选择背景成功后回调，显示背景
			break;

		case R.id.tv_feature_first:
			intentAct = new Intent(FirstLogonActivity.this, RobotFeatureActivity.class).putExtra("firstLogon", true);
			startActivity(intentAct);
			break;
		case R.id.tv_sec_change:
			intentAct = new Intent(FirstLogonActivity.this, RobotVoiceMainActivity.class).putExtra("firstLogon", true);
			startActivityForResult(intentAct, RESULT_VOICE); // 设置声音成功后回调，加载声音数节
			break;

		case R.id.tv_sec_play: // 文字转语音播放
			// With no voice chosen, the default sentence is stored into voiceContent, so later
			// plays and the chosen-voice check both see it. The broadcast carries the text under
			// "content".
			Intent broatIntent = new Intent("com.telbera.meshequ.ROBOT_SERVICE_SPEAK_CONTENT");
			if (StringUtil.isEmpty(voiceContent)) {
				voiceContent = "你好，我是小燕";
			}
			broatIntent.putExtra("content", voiceContent);
			sendBroadcast(broatIntent);
			break;
		case R.id.tv_sex_female:
			// Tapping the gender that is already selected does nothing, so the UI is only redrawn
			// on a real change.
			if (sexFlag != 0) {
				sexFlag = 0;
				refreshSexUI();
			}
			break;
		case R.id.tv_sex_male:
			if (sexFlag != 1) {
				sexFlag = 1;
				refreshSexUI();
			}
			break;
		case R.id.tv_code:
			sendCodeSMS();
			break;
		case R.id.tv_submit:
			// No login path runs until the agreement box is checked.
			if (!agree_checkbox.isChecked()) {
				showToast("请先同意注册协议");
				return;
			}
			// isCodeLogon starts true, so submit goes to loginSMS unless it has been changed.
			if (isCodeLogon) {
				loginSMS();
			} else {
				loginNoPwd();
			}
			break;
		case R.id.tv_already_account:
			Intent intentAct1 = new Intent(FirstLogonActivity.this, JLogonActivity.class);
			startActivity(intentAct1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled picker keeps the earlier choices.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == RESULT_VOICE) { // 返回是创建声音标标示的时候处理代码
				voiceContent = data.getStringExtra("voicecontent");
				voiceName = data.getStringExtra("voicename");
				voiceId = data.getStringExtra("voiceid");
				tv_sec_user.setText(voiceName);
			}
			if (requestCode == RESULT_BACKGROUND) {
				backgroundUrl = data.getStringExtra("backgroundUrl");
				// Clearing galleryId makes the later updateUserCommunication request send
				// userGalleryPath for this background. Otherwise a galleryId left over from
				// onNewIntent would be sent.
				galleryId = "";
				MyFunc.displayImage("http://203.0.113.10:8081/" + backgroundUrl, iv_bg_first);
			}
			break;

		default:
			break;
		}
	}

	/** 发送验证码的方法 */
	private void sendCodeSMS() {
		String phone = et_account.getText().toString().trim();

		// Only the trimmed length is checked: "12345" is rejected, but any 11 characters pass.
		if (phone == null || phone.length() < 11) {
			showToast("请输入完整的手机号码！");
			return;
		}
		// The button stays disabled until handler message 2 (countdown end) or 4 (request failure)
		// re-enables it.
		tv_code.setEnabled(false);
		tv_code.setTextColor(Color.parseColor("#888888"));

		cp = new CommitProgress(this, "正在连接");
		SMSSDK.getVerificationCode(country[1], phone);
		EventHandler eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				// A completed GET event posts message 3, which hides cp and starts the countdown.
				// Any other result treats data as a Throwable whose message is JSON with a
				// "detail" field. That detail is toasted, or a generic failure is shown if it is
				// blank or unparsable, and message 4 resets the button.
				if (result == SMSSDK.RESULT_COMPLETE) { // 回调完成

					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						// 提交验证码成功
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						// 获取验证码成功
						showToast("验证码发送成功，请注意查收");
						handler.sendEmptyMessage(3);
					}
				} else {

					try {
						JSONObject jsonTemp = new JSONObject(((Throwable) data).getMessage().toString());
						if (!TextUtils.isEmpty(jsonTemp.getString("detail"))) {
							showToast(jsonTemp.getString("detail"));
						} else {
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
		};
		// Only one handler is ever left registered. Otherwise each tap would add another handler,
		// and every SMS event would toast once per handler.
		if (smsEventHandler != null) {
			SMSSDK.unregisterEventHandler(smsEventHandler);
		}
		smsEventHandler = eh;
		SMSSDK.registerEventHandler(eh);
	}

	/**
	 * # 验证码倒计时操作 #
	 */
	private Timer timer;

	/** 计时 */
	private void setTimer() {
		// The task runs at once and then every 1000 ms. The first tick drops time to 59 and shows
		// "59S可再次发送". The 60th tick, about 59 s later, reaches 0, posts message 2 and cancels the
		// timer.
		time = 60;
		// Cancels a countdown already running, so a resend never has two timers decrementing time
		// at once.
		stopTimer();
		timer = new Timer();
		timer.schedule(new TimerTask() {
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
		}, 0, 1000);
	}

	/** 停止计时 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Created in a field initializer of the activity, so it handles messages on the thread that
	 * built the activity. Messages 1 and 2 come from the Timer, and 3 and 4 come from the SMS
	 * handler.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1: // 表示倒计时
				tv_code.setText(time + "S可再次发送");
				tv_code.setTextColor(Color.parseColor("#888888"));
				break;
			case 2: // 表示第二次验证
				tv_code.setEnabled(true);
				tv_code.setText("再次发送");
				tv_code.setTextColor(getResources().getColor(R.color.theme));
				break;

			case 3:
				cp.hide();
				setTimer();
				break;
			case 4:
				cp.hide();
				tv_code.setEnabled(true);
				tv_code.setText("获取验证码");
				tv_code.setTextColor(getResources().getColor(R.color.theme));
			default:
				break;
			}
		};
	};

	/**
	 * 上传形象图片
	 * 
	 */
	private void sendPotrait(final File tempFile, final String type) {
		// UploadUtil is a shared instance, and its listener is replaced on every call. On a
		// sessionTimeOut response, autoLogin runs and then the same file and type are uploaded
		// again. Otherwise the first downloadUrl feeds updateUserCommunication, whose success
		// saves preferences and opens the home page.
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
			@Override
			public void initUpload(int fileSize) {

			}

			@Override
			public void onUploadProcess(int uploadSize) {

			}

			@Override
			public void onUploadDone(int responseCode, String message) {
				if (message.trim().startsWith("{")) {
					JsonResult jsonResult = JSON.parseObject(message, JsonResult.class);
					if (jsonResult.status != null && jsonResult.status.equals("sessionTimeOut")) {
						MyHttpRequest.autoLogin(new MyHttpRequest.LoginCallBack() {

							@Override
							public void onSuccess(String resultStr) {
								sendPotrait(tempFile, type);
							}

							@Override
							public void onFailure(String msg) {
								hideCp2();
								showToast(R.string.toast_connect_fail);
							}
						});
					} else {
						// An empty obj array ends the chain with the progress hidden and a failure
						// toast.
						if (!jsonObjNotNull(jsonResult) || JSON.parseArray(jsonResult.obj).size() == 0) {
							hideCp2();
							showToast(R.string.toast_connect_fail);
							return;
						}

						downloadUrl = JSON.parseArray(jsonResult.obj).getJSONObject(0).getString("downloadUrl");
						// An empty link hides the progress without a toast, so the user stays on
						// this screen.
						if(StringUtil.isEmpty(downloadUrl)){
							hideCp2();
							return;
						}
						new MyHttpRequest(MyUrl.IP + "userPositionController.do?" + "updateUserCommunication") {

							@Override
							public void buildParams() {
								// A non-empty galleryId replaces userGalleryPath, and voiceId is
								// added only when one was picked. The only difference from the
								// request in updateConfig is the extra userFigurePath.
								if (StringUtil.isEmpty(galleryId)) {
									addParam("userGalleryPath", backgroundUrl);
								} else {
									addParam("galleryId", galleryId); // 切换场景时
								}
								if (!StringUtil.isEmpty(voiceId)) { // 不为空传递声音象征
									addParam("voiceId", voiceId);
								}
								addParam("userFigurePath",downloadUrl);
							}

							@Override
							public void onSuccess(String resultStr) {
								cp2.hide();
								JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
								// A non-success status leaves the user here with cp2 already
								// hidden.
								if (jsonIsSuccess(result)) {

									// The home screen reads these keys. HOME_USER_FIGURE stores
									// the encoded displayUrl string itself, not the uploaded link.
									PrefereUtil.putString(PrefereUtil.HOME_BACKGROUND, backgroundUrl); // 保存家的背景
									PrefereUtil.putString(PrefereUtil.HOME_USER_FIGURE, displayUrl); // 并且保存机器人形象
									Intent intentTemp = new Intent(FirstLogonActivity.this, HomePageActivity.class);
									startActivity(intentTemp);
									finish();
								}
							}

							@Override
							public void onFailure(String msg) {
								cp2.hide();
								showToast(R.string.toast_connect_fail);
							}

						};
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							cp2.hide();
							showToast(R.string.toast_connect_fail);

						}
					});

				}
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		// No extra form fields are sent, and type names the upload category ("userFeature" from
		// updateConfig).
		uploadUtil.uploadFile(tempFile, type, "http://upload.example:8080/attachController.do?uploadFiles", params);
	}

	/**
	 * Posts the hide to the UI thread, like the non-JSON branch of onUploadDone does.
	 */
	private void hideCp2() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cp2.hide();
			}
		});
	}

	/** 调用更改昵称、性别、头像，背景，声音及形象的接口 注意顺序，上传形象之后更改配置*/
	private void updateConfig() {
		// Three requests start without waiting on each other: updateUserName, saveUserBasics, and
		// then either the figure upload chain or updateUserCommunication. Only the third path
		// hides cp2 and moves to the home page, so the first two never block or redirect the flow.
		new MyHttpRequest(MyUrl.IP + "userController.do?" + "updateUserName") {

			@Override
			public void onSuccess(String resultStr) {
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {

				}
			}

			@Override
			public void onFailure(String msg) {
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("userName", et_nickname.getText().toString());
			}
		};
		
		new MyHttpRequest(MyUrl.IP + "userController.do?" + "saveUserBasics") {

			@Override
			public void onSuccess(String resultStr) {
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
			}

			@Override
			public void onFailure(String msg) {
			}

			@Override
			public void buildParams() {
				// The birthday is derived from age by DateUtils.getBirthDay. The server's sex
				// value is the opposite of sexFlag: UI 0 (female) is sent as "1", and UI 1 as "0".
				String birthDay = DateUtils.getBirthDay(age);
				addParam("birthday",birthDay);
				// 界面的性别标识与接口的取值相反
				int sex;
				if(sexFlag==0){
					sex = 1;
				}else{
					sex=0;
				}
				addParam("sex",sex+"");
			}
		};
		
		if (!StringUtil.isEmpty(displayUrl)) { // 形象不为空，将形象转换成图片上传
			// The figure bitmap is written to MyConstant.IMAGE_DIR under a name made unique by the
			// current millisecond. An example name is "upload_file_<millis>_idcard.jpg".
			File tmpFile = BitmapUtils.BitmapToFile(Img2Base64Util.stringtoBitmap(displayUrl), MyConstant.IMAGE_DIR, "upload_file_" + System.currentTimeMillis() + "_idcard.jpg");
			sendPotrait(tmpFile, "userFeature"); // 上传成功后，自动调用背景、声音、形象配置接口

		} else { // 背景，声音，形象配置接口
			// With no figure chosen, only the background and voice are sent, and userFigurePath is
			// omitted.
			new MyHttpRequest(MyUrl.IP + "userPositionController.do?" + "updateUserCommunication") {

				@Override
				public void buildParams() {
					if (StringUtil.isEmpty(galleryId)) {
						addParam("userGalleryPath", backgroundUrl);
					} else {
						addParam("galleryId", galleryId); // 切换场景时
					}
					if (!StringUtil.isEmpty(voiceId)) { // 不为空传递声音象征
						addParam("voiceId", voiceId);
					}
				}

				@Override
				public void onSuccess(String resultStr) {
					cp2.hide();
					JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
					if (jsonIsSuccess(result)) {

						PrefereUtil.putString(PrefereUtil.HOME_BACKGROUND, backgroundUrl); // 保存家的背景
						PrefereUtil.putString(PrefereUtil.HOME_USER_FIGURE, displayUrl); // 并且保存机器人形象
						Intent intentTemp = new Intent(FirstLogonActivity.this, HomePageActivity.class);
						startActivity(intentTemp);
						finish();
					}
				}

				@Override
				public void onFailure(String msg) {
					cp2.hide();
					showToast(R.string.toast_connect_fail);
				}

			};
		}
	}

	// =====================短信====================
	/**
	 * 登录
	 * 
	 */
	
	private boolean isCodeLogon = true;

	/**
	 * The checks run in order: network, nickname, a phone of at least 11 characters, and a code of
	 * at least 4 characters ("123" is rejected). cp2 cannot be dismissed, so it stays up through
	 * the whole login and config chain. The server's noPasswordLogin receives phone, code, country
	 * code and app type.
	 */
	private void loginSMS() {
		if (!NetUtil.isConnect()) {
			showToast(R.string.toast_no_net);
			return;
		}
		String nickName = et_nickname.getText().toString();
		if (StringUtil.isEmpty(nickName)){
			showToast("请输入昵称");
			return;
		}
				String phone = et_account.getText().toString().trim();
				String code = et_code.getText().toString().trim();

				if (phone == null || phone.length() < 11) {
					showToast("请输入完整的手机号码！");
					return;
				}
				if (code == null || code.length() < 4) {
					showToast("请输入您的验证码！");
					return;
				}
				cp2 = new CommitProgress(this,"正在连接");
				cp2.setCancelable(false);
				cp2.setCanceledOnTouchOutside(false);
				new MyHttpRequest(MyUrl.IP + "loginController.do?" + "noPasswordLogin") {

					@Override
					public void onSuccess(String resultStr) {
						JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
						jsonShowMsg(result);
						if (jsonIsSuccess(result)) {
							final User user = MyFunc.jsonParce(result.obj, User.class);

							MobclickAgent.onEvent(MyApplication.applicationContext, "app_login");// 统计用户登录次数
							// The current IM user name is set to userName before the IM login and
							// switched to userId once it succeeds, matching loginNoPwd.
							DemoDBManager.getInstance().closeDB(); // 重要

							DemoHelper.getInstance().setCurrentUserName(user.userName);
							System.currentTimeMillis();
							// The IM login uses userId and imPassword from the server reply. The
							// UI and storage work that follows is posted with runOnUiThread.
							EMClient.getInstance().login(user.userId, user.imPassword, new EMCallBack() {

								@Override
								public void onSuccess() {
									EMClient.getInstance().groupManager().loadAllGroups();
									EMClient.getInstance().chatManager().loadAllConversations();
									EMClient.getInstance().updateCurrentUserNick(user.userName.trim()); // 每次登录都更新一下
									DemoHelper.getInstance().getUserProfileManager().setCurrentUserAvatar(user.avatarUrl); // 每次登录都更新一下
									DemoHelper.getInstance().setCurrentUserName(user.userId);

									runOnUiThread(new Runnable() {
										public void run() {
											// The account, user and alias are stored, data
											// refreshed and the online flag set before
											// updateConfig. cp2 is still showing and is hidden
											// only by the end of the config chain.
											PrefereUtil.putString(PrefereUtil.USERACCOUNT, phone); // 登录成功之后保存用户账号
											MyApplication.applicationContext.saveUser(user); // 保存用户
											MyApplication.applicationContext.setUserAlias(user);
											RefreshDataUtils.updateAllData(FirstLogonActivity.this); // 登录之后只刷新一次
											PrefereUtil.putBoolean(PrefereUtil.IS_IN_LINE, true); // 标记在线状态
											updateConfig(); // 登录成功之后，再更新用户配置
											
										}
									});
								}

								@Override
								public void onProgress(int progress, String status) {
									Log.d(TAG, "login: onProgress");
								}

								@Override
								public void onError(final int code, final String message) {

									Log.d(TAG, "login: onError: " + code);
									runOnUiThread(new Runnable() {
										public void run() {
											// An IM login failure hides cp2 and appends the
											// client's message to the failure text.
											cp2.hide();
											Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
										}
									});
								}
							});
						} else {
							// jsonShowMsg has already shown the server's message, so only the
							// progress is hidden.
							cp2.hide();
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
						addParam("countryCode", country[1]);
						addParam("appType", "android");
					}
				};
	}

	// ===================手机号码免登录==================

	public void loginNoPwd() { // 不需要输入密码
		// Only a non-empty phone is required here, with no length or code check. On success it
		// goes straight to HomePageActivity without calling updateConfig, so the nickname, age,
		// gender, background, voice and figure chosen on this screen are not sent.
		final String userName = et_account.getText().toString().trim();
		if (EmptyUtil.isEmpty(userName)) {
			showToast("请输入手机号码！");
			return;
		} else if (!NetUtil.isConnect()) {
			showToast(R.string.toast_no_net);
			return;
		}
		cp = new CommitProgress(this, "正在连接");
		cp.setCancelable(false);
		cp.setCanceledOnTouchOutside(false);

		new MyHttpRequest(MyUrl.IP + "loginController.do?" + "checkuser") {

			@Override
			public void onSuccess(String resultStr) {

				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				if (jsonIsSuccess(result)) {
					final User user = MyFunc.jsonParce(result.obj, User.class);

					// Closes the local database before the current user changes, as in loginSMS.
					DemoDBManager.getInstance().closeDB();
					// 设置APP账号--这里是环信账号
					DemoHelper.getInstance().setCurrentUserName(user.userName);// 由用户ID改成用户的名字
					System.currentTimeMillis();
					LogUtil.d(TAG, "EMClient.getInstance().login");
					EMClient.getInstance().login(user.userId, user.imPassword, new EMCallBack() {

						@Override
						public void onSuccess() {
							// 加载所有群组和会话到内存
							EMClient.getInstance().groupManager().loadAllGroups();
							EMClient.getInstance().chatManager().loadAllConversations();
							// 更新当前用户的nickname 此方法的作用是在ios离线推送时能够显示用户nick
							EMClient.getInstance().updateCurrentUserNick(user.userName.trim());
							DemoHelper.getInstance().getUserProfileManager().setCurrentUserAvatar(user.avatarUrl);
							DemoHelper.getInstance().setCurrentUserName(user.userId);

							runOnUiThread(new Runnable() {
								public void run() {
									cp.hide();
									LogUtil.d(TAG, "login: onSuccess");
									Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();

									MobclickAgent.onEvent(MyApplication.applicationContext, "app_login");// 统计用户登录次数

									PrefereUtil.putString(PrefereUtil.USERACCOUNT, userName); // 登录成功之后保存用户账号
									MyApplication.applicationContext.saveUser(user); // 保存用户
									MyApplication.applicationContext.setUserAlias(user);
									RefreshDataUtils.updateAllData(FirstLogonActivity.this); // 登录之后只刷新一次
									PrefereUtil.putBoolean(PrefereUtil.IS_IN_LINE, true); // 标记在线状态
									openActivity(HomePageActivity.class);
									finish();// 跳转之后才finish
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

									cp.hide();
									Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
				} else {
					// Shows the server's message for a failed checkuser and leaves the user on
					// this screen.
					jsonShowMsg(result);
					cp.hide();
				}
			}

			@Override
			public void onFailure(String msg) {
				cp.hide();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				// The phone number is sent as userName.
				addParam("userName", userName);
			}
		};
	}
	
	@Override
	protected void onDestroy() {
		//取消注册短信广播接收者
		SMSReceiver.unregistReceiver(this);
		// Removes the last SMSSDK handler, so SMS events after the activity is gone are no longer
		// delivered to it.
		if (smsEventHandler != null) {
			SMSSDK.unregisterEventHandler(smsEventHandler);
			smsEventHandler = null;
		}
		super.onDestroy();
	}
}
