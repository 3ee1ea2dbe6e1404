/*
 * Shows and edits the signed-in user's profile: user name, sex, signature, birthday, address,
 * email and phone, plus real-name and merchant verification status and bank card and third-party
 * payment counts. Each onResume fetches the profile and the payment counts, so changes made on the
 * screens opened from here show up on return. Sex and birthday changes are posted straight back
 * through toConnect, which re-fetches the profile on success. The other text fields are edited on
 * ModifyInfoActivity, prefilled from values cached by getData. Verification labels come from the
 * user type and status read from preferences in initView, combined with names from the profile.
 */
package com.telbera.meshequ.activity.setting;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.datepicker.util.DateDisposeYmdUtil;
import com.example.datepicker.view.DatePopupWindow;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.money.BankCardsActivity;
import com.telbera.meshequ.activity.money.ThirdPaysActivity;
import com.telbera.meshequ.activity.other.ModifyInfoActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.FormatUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;

import java.util.Date;

public class UserActivity extends SwipeBackActivity implements OnClickListener {
	/** 生日信息 */
	private DatePopupWindow popupWindow_date_ymd;
	/**
	 * Holds ymdTime, the birthday string shared by getData, which fills it, and the date picker,
	 * which opens on it and whose confirm button posts it.
	 */
	private DateDisposeYmdUtil mYmdUtil = new DateDisposeYmdUtil(this);
	private RadioButton rb_boy, rb_girl;
	/**
	 * Fetched lazily on the first long press that has a phone number to copy.
	 */
	private ClipboardManager cmb;
	/** 个性签名 */
	private String signature, address, email, realName, companyName;
	private TextView tv_number_value, tv_phone_value, tv_signature_value,tv_shop_value,tv_realname_value;
	/** 0未认证 1个人 2商家*/
	private int userType = 0;
	/** 认证状态0未认证1已认证2审核中3未通过审核*/
	private int certificateStatus = 0;

	@Override
	protected void onResume() {
		super.onResume();
		// Both requests run on every resume, not only on first start, so values edited on other
		// screens are reloaded.
		getData();
		getBankCard();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_user);
		initSwipeBackView();
		titleText("个人信息");
		// The user type and status are read once here; they only change on this screen if the
		// activity is recreated.
		userType = PrefereUtil.getInt(PrefereUtil.USERTYPE, 0);
		certificateStatus = PrefereUtil.getInt(PrefereUtil.CERTIFICATESTATE, 0);
		findViewById(R.id.tv_number).setOnClickListener(this);
		findViewById(R.id.tv_signature).setOnClickListener(this);
		findViewById(R.id.tv_birthday).setOnClickListener(this);
		findViewById(R.id.tv_address).setOnClickListener(this);
		findViewById(R.id.tv_email).setOnClickListener(this);
		findViewById(R.id.tv_bankcard).setOnClickListener(this);
		findViewById(R.id.tv_thirdpay).setOnClickListener(this);
		rb_boy = (RadioButton) findViewById(R.id.rb_boy);
		rb_girl = (RadioButton) findViewById(R.id.rb_girl);
		rb_boy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is sent only when the click leaves this button checked; 0 is sent
				// for rb_boy and 1 for rb_girl, matching how getData maps data.sex.
				if (rb_boy.isChecked()) {
					toConnect("sex", "0");
				}
			}
		});
		rb_girl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rb_girl.isChecked()) {
					toConnect("sex", "1");
				}
			}
		});
		tv_number_value=(TextView) findViewById(R.id.tv_number_value);
		tv_phone_value=(TextView) findViewById(R.id.tv_phone_value);
		tv_signature_value=(TextView) findViewById(R.id.tv_signature_value);
		tv_realname_value=(TextView) findViewById(R.id.tv_realname_value);
		tv_shop_value=(TextView) findViewById(R.id.tv_shop_value);
		findViewById(R.id.phone_layout).setOnLongClickListener(new OnLongClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onLongClick(View v) {
				// Nothing is copied while the phone field is empty. Returning true consumes the
				// long press in both cases.
				if (!TextUtils.isEmpty(tv_phone_value.getText().toString())) {
					if(cmb==null){
						cmb=(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					}
					if(cmb!=null){
						cmb.setText(tv_phone_value.getText());
						showToast("复制成功！");
					}
				}
				return true;
			}
		});
		// Runs before any profile arrives, so realName and companyName are not set yet; getData
		// calls it again once they are.
		refreshAuthUI();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_signature:
			ModifyInfoActivity.launche(this, signature, "个性签名");
			break;

		case R.id.tv_number:
		    // The value is only filled after getData succeeds, so an empty field means the profile
		    // has not loaded and the edit screen is not opened.
		    if(TextUtils.isEmpty(((TextView) findViewById(R.id.tv_number_value)).getText().toString())){
		    	showToast(R.string.toast_connect_fail);
		    }else{
			  if(checkLogin(false)){
			      ModifyInfoActivity.launche(this, tv_number_value.getText().toString(), "用户名");
			  }
		    }
			break;

		case R.id.tv_birthday:
			if (TextUtils.isEmpty(mYmdUtil.ymdTime)) {
				// The picker is given this activity as its click listener, which is how its
				// confirm button reaches the tv_ok case below.
				popupWindow_date_ymd = new DatePopupWindow(this, mYmdUtil.getDataPickYmd("1996", "1", "1"), this);
				popupWindow_date_ymd.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else if (mYmdUtil.ymdTime.split("-").length == 3) {
				popupWindow_date_ymd = new DatePopupWindow(this, mYmdUtil.getDataPickYmd(mYmdUtil.ymdTime.split("-")[0],
						mYmdUtil.ymdTime.split("-")[1], mYmdUtil.ymdTime.split("-")[2]), this);
				popupWindow_date_ymd.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				popupWindow_date_ymd = new DatePopupWindow(this, mYmdUtil.getDataPickYmd("1996", "1", "1"), this);
				popupWindow_date_ymd.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;

		case R.id.tv_address:
			ModifyInfoActivity.launche(this, address, "地址");
			break;

		case R.id.tv_email:
			ModifyInfoActivity.launche(this, email, "邮箱");
			break;

		case R.id.tv_bankcard:
			openActivity(BankCardsActivity.class);
			break;

		case R.id.tv_thirdpay:
			openActivity(ThirdPaysActivity.class);
			break;

		case R.id.tv_ok:
			popupWindow_date_ymd.dismiss();
			// Posts whatever mYmdUtil.ymdTime holds when confirm is pressed.
			toConnect("birthday", mYmdUtil.ymdTime);
			break;
		}
	}

	private void refreshAuthUI() {
		// Type 0 shows both labels unverified. Type 1 (personal) applies certificateStatus to the
		// real-name label and always shows the shop unverified. Type 2 (merchant) always shows the
		// real name verified and applies certificateStatus to the shop label. Other types or
		// statuses leave the text as it was.
		switch (userType) {
		case 0:
			tv_realname_value.setText("未认证实名");
			tv_shop_value.setText("未认证商家");
			break;
		case 1:
			tv_shop_value.setText("未认证商家");
			switch (certificateStatus) {
			case 0:
				tv_realname_value.setText("未认证实名");
				break;
			case 1:
				tv_realname_value.setText(realName + "(已认证)");
				break;
			case 2:
				tv_realname_value.setText(realName + "(审核中)");
				break;
			case 3:
				tv_realname_value.setText(realName + "(未通过审核)");
				break;

			default:
				break;
			}
			break;
		case 2:
			tv_realname_value.setText(realName + "(已认证)");
			switch (certificateStatus) {
			case 0:
				tv_shop_value.setText("未认证商家");
				break;
			case 1:
				tv_shop_value.setText(companyName + "(已认证)");
				break;
			case 2:
				tv_shop_value.setText(companyName + "(审核中)");
				break;
			case 3:
				tv_shop_value.setText(companyName + "(未通过审核)");
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}

	}

	/** 获得个人信息 */
	private void getData() {
		new MyHttpRequest(MyUrl.IP + "userController.do?myInfoForApp") {
			@Override
			public void buildParams() {
			}

			@Override
			public void onSuccess(String resultStr) {
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				// The JSON is parsed first, but views are only touched while the activity is not
				// finishing.
				if (isFinishing()) {
					return;
				}
				if (jsonObjNotNull(result)) {
					JsonData data = MyFunc.jsonParce(result.obj, JsonData.class);
					if (data != null) {
						setText(R.id.tv_number_value, FormatUtil.nullFormat(data.userName));
						// A sex value other than 0 or 1 leaves both radio buttons as they were.
						if (data.sex == 0) {
							rb_boy.setChecked(true);
						}
						if (data.sex == 1) {
							rb_girl.setChecked(true);
						}
						setText(R.id.tv_signature_value, FormatUtil.nullFormat(data.signature));
						setText(R.id.tv_birthday_value, FormatUtil.formatDateWithoutTime(data.birthday));
						setText(R.id.tv_address_value, FormatUtil.nullFormat(data.address));
						setText(R.id.tv_email_value, FormatUtil.nullFormat(data.mail));
						setText(R.id.tv_phone_value, FormatUtil.nullFormat(data.mobile));
						// Uses the same formatted birthday as the visible label, so the picker
						// opens on the date the user sees.
						mYmdUtil.ymdTime = FormatUtil.formatDateWithoutTime(data.birthday);
						signature = FormatUtil.nullFormat(data.signature);
						address = FormatUtil.nullFormat(data.address);
						email = FormatUtil.nullFormat(data.mail);
						realName = FormatUtil.nullFormat(data.trueName);
						companyName =FormatUtil.nullFormat(data.company);
						// Re-run now that realName and companyName are filled, so the verification
						// labels show the names.
						refreshAuthUI();
					}
				}
			}

			@Override
			public void onFailure(String msg) {
			}
		};
	}

	private void getBankCard() {
		new MyHttpRequest(MyUrl.IP + "thirdPayController.do?thirdPayInfo") {
			@Override
			public void buildParams() {
			}

			@Override
			public void onSuccess(String resultStr) {
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				if (isFinishing()) {
					return;
				}
				if (jsonObjNotNull(result)) {
					BankAndThirdPay data = MyFunc.jsonParce(result.obj, BankAndThirdPay.class);
					// Both counts are shown followed by the unit 张. Request failures are ignored
					// and leave the previous text.
					setText(R.id.tv_banckcard_value, data.bankNum + "张");
					setText(R.id.tv_thirdpay_value, data.thirdPayNum + "张");
				}
			}

			@Override
			public void onFailure(String msg) {
			}
		};
	}

	/** 完善个人信息 */
	private void toConnect(final String key, final String value) {
		new MyHttpRequest(MyUrl.IP + "userController.do?saveUserBasics") {

			@Override
			public void buildParams() {
				// Only one field is sent per request; key is a server field name such as "sex" or
				// "birthday".
				addParam(key, value);
			}

			@Override
			public void onSuccess(String resultStr) {
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				// The profile is reloaded after a save, so the screen shows what the server
				// stored. This also resets the sex buttons if the save was rejected.
				getData();
			}

			@Override
			public void onFailure(String msg) {
			}
		};
	}

	/**
	 * Fields are filled by name from the obj of the myInfoForApp response; this screen reads only
	 * some of them.
	 */
	static class JsonData {
		public String mobile;
		public String mail;
		public String signature;
		public String userName;
		public String address;
		public String availableBalance;
		public String birthdayStr;
		public Date birthday;
		public String avatar;
		public String avatarUrl;
		public int sex;
		public String trueName;
		public String company;
	}

	/**
	 * Both counts arrive as strings and are shown without conversion.
	 */
	static class BankAndThirdPay {
		public String bankNum;
		public String thirdPayNum;
	}
}
