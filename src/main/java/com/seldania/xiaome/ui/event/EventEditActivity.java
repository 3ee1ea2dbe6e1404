/*
 * Edits or deletes one event passed in through the intent. launche stores an EventBean extra,
 * initView reads it back, and findView then fills the title, remark, alert time and two checkboxes
 * from it, while setOnClick wires the alert-time picker, voice input and delete confirmation.
 * Saving re-reads the push registration ID and calls toEdit only when that ID is non-empty;
 * toEdit's buildParams collects the current widget values, and toDelete sends the bean's matterid.
 * Both requests share the cp progress field and, on resultCode 0, broadcast Update_MyEvent_List
 * and finish.
 */
package com.seldania.xiaome.ui.event;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.datepicker.util.DateDisposeYmdHmUtil;
import com.example.datepicker.view.DatePopupWindow;
import com.seldania.xiaome.bean.EventBean;
import com.seldania.xiaome.bean.JsonResponse;
import com.seldania.xiaome.dialog.VoiceInputDialog;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.LogUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.PrefereUtil;

import java.util.Calendar;

/**
 * Screen state lives in public view fields bound by findView; they stay null until initView has
 * run findView.
 */
public class EventEditActivity extends SwipeBackActivity {
	private static final String TAG = EventEditActivity.class.getSimpleName();
	public CommitProgress cp;
	public EventBean mEventBean;
	public CheckBox cb_to_already;
	public CheckBox cb_notify;
	public EditText et_title;
	public EditText et_remark_value;
	public TextView tv_notify_time;
	public TextView tv_notify_time_value;
	public TextView tv_delete;
	public ImageView iv_micro_title;
	public ImageView iv_micro_remark;
	/**
	 * Shared between the time-field listener, which seeds ymdHmTime with the current text, and
	 * mOnClickListener, which reads ymdHmTime back once the picker confirms.
	 */
	private DateDisposeYmdHmUtil mYmdHmUtil = new DateDisposeYmdHmUtil(this);
	private DatePopupWindow popupWindow_date_ymdhm;

	/**
	 * Starts this screen with the bean as a Serializable extra under the same key initView reads,
	 * so the cast in initView depends on EventBean being Serializable.
	 */
	public static void launche(Context ctx, EventBean mEventBean) {
		Intent intent = new Intent();
		intent.setClass(ctx, EventEditActivity.class);
		intent.putExtra("mEventBean", mEventBean);
		ctx.startActivity(intent);
	}


	@Override
	protected void initView() {
		setContentView(R.layout.cm_activity_event_edit);
		initSwipeBackView();
		titleText("事务详情");



		// Read before findView, which uses it to fill the fields; a null bean leaves the form
		// empty, and save then does nothing once the title check passes.
		mEventBean = (EventBean) getIntent().getSerializableExtra("mEventBean");

		setRightText("保存").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(TextUtils.isEmpty(et_title.getText().toString())){
					showToast("请输入事务名称");
				}else{
					if (mEventBean != null) {
						//get regisid
						MyApplication.applicationContext.registrationID = JPushInterface.getRegistrationID(getApplicationContext());
						LogUtil.d(TAG, "JPush-registrationID:" + MyApplication.applicationContext.registrationID);
						// An empty registration ID stops the save with a toast, because toEdit
						// sends this ID as the registrationID parameter.
						if (TextUtils.isEmpty(MyApplication.applicationContext.registrationID)) {
							showToast("推送提醒开启失败，请稍后重试。");
						} else {
							toEdit();
						}
					}
				}
			}
		});

		// findView must run after mEventBean is set and before setOnClick, which attaches
		// listeners to the views findView binds.
		findView();

		setOnClick();

	}


	private void findView() {
		cb_to_already = (CheckBox)findViewById(R.id.cb_to_already);
		cb_notify = (CheckBox)findViewById(R.id.cb_notify);
		et_title = (EditText)findViewById(R.id.et_title);
		et_remark_value = (EditText)findViewById(R.id.et_remark_value);
		tv_notify_time = (TextView)findViewById(R.id.tv_notify_time);
		tv_notify_time_value = (TextView)findViewById(R.id.tv_notify_time_value);
		tv_delete = (TextView)findViewById(R.id.tv_delete);
		iv_micro_title = (ImageView)findViewById(R.id.iv_micro_title);
		iv_micro_remark = (ImageView)findViewById(R.id.iv_micro_remark);

		//Data
		if (mEventBean != null) {
			// The literal text "null" is treated like an empty value, so a content or remark
			// holding it leaves the field blank.
			if (!TextUtils.isEmpty(mEventBean.content) && !mEventBean.content.equals("null")) {
				et_title.setText(mEventBean.content);
			}

			if (!TextUtils.isEmpty(mEventBean.remark) && !mEventBean.remark.equals("null")) {
				et_remark_value.setText(mEventBean.remark);
			}

			tv_notify_time_value.setText(mEventBean.alertTime);
			// Moves the cursor to the end of the prefilled title.
			et_title.setSelection(et_title.getText().toString().length());
			// flag and isAlert use the string "1" for checked; null or any other value leaves the
			// box unchecked.
			if (mEventBean.flag != null && mEventBean.flag.equals("1")) {
				cb_to_already.setChecked(true);
			} else {
				cb_to_already.setChecked(false);
			}
			if (mEventBean.isAlert != null && mEventBean.isAlert.equals("1")) {
				cb_notify.setChecked(true);
			} else {
				cb_notify.setChecked(false);
			}
		}
	}


	private void setOnClick() {
		tv_notify_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//弹出时间选择框
				mYmdHmUtil.ymdHmTime = tv_notify_time_value.getText().toString();//Y-m-d H:i
				Calendar c = Calendar.getInstance();
				String curYear = "" + c.get(Calendar.YEAR);
				String curMonth = "" + String.valueOf(c.get(Calendar.MONTH) + 1);
				String curDate = "" + c.get(Calendar.DATE);
				String curHour = "" + c.get(Calendar.HOUR_OF_DAY);
				String curMinute = "" + c.get(Calendar.MINUTE);
				// With no stored time the picker opens at the current moment; the month adds 1
				// because Calendar months start at 0.
				if (TextUtils.isEmpty(mYmdHmUtil.ymdHmTime)) {
					popupWindow_date_ymdhm = new DatePopupWindow(EventEditActivity.this, mYmdHmUtil.getDataPickYmdHm(curYear, curMonth, curDate, curHour, curMinute), mOnClickListener);
					popupWindow_date_ymdhm.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} else {
					// Accepts text with exactly three dash parts, a space and a colon, shaped like
					// yyyy-MM-dd HH:mm. The third part "dd HH:mm" splits on the space into the day
					// and "HH:mm", then on the colon into hour and minute. A value saved as "dd
					// HH:mm:00" still yields hour and minute, with the seconds ignored. Any other
					// shape falls back to the current time.
					if (mYmdHmUtil.ymdHmTime.split("-").length == 3 && mYmdHmUtil.ymdHmTime.indexOf(" ") != -1 && mYmdHmUtil.ymdHmTime.indexOf(":") != -1) {
						popupWindow_date_ymdhm = new DatePopupWindow(EventEditActivity.this, mYmdHmUtil.getDataPickYmdHm(mYmdHmUtil.ymdHmTime.split("-")[0], mYmdHmUtil.ymdHmTime.split("-")[1], mYmdHmUtil.ymdHmTime.split("-")[2].split(" ")[0], mYmdHmUtil.ymdHmTime.split("-")[2].split(" ")[1].split(":")[0], mYmdHmUtil.ymdHmTime.split("-")[2].split(" ")[1].split(":")[1]), mOnClickListener);
						popupWindow_date_ymdhm.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					} else {
						popupWindow_date_ymdhm = new DatePopupWindow(EventEditActivity.this, mYmdHmUtil.getDataPickYmdHm(curYear, curMonth, curDate, curHour, curMinute), mOnClickListener);
						popupWindow_date_ymdhm.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				}
			}
		});
		iv_micro_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each voice dialog gets its target EditText, one for the title and one for the
				// remark.
				VoiceInputDialog dialog = new VoiceInputDialog(EventEditActivity.this,0,et_title);
				dialog.show();
			}
		});
		iv_micro_remark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VoiceInputDialog dialog = new VoiceInputDialog(EventEditActivity.this,0,et_remark_value);
				dialog.show();
			}
		});
		tv_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				TipDialog mTipDialog = new TipDialog(EventEditActivity.this, new TipDialog.TipInterface() {
					@Override
					public void okClick() {
						toDelete();
					}

					@Override
					public void cancelClick() {

					}
				});
				mTipDialog.setTip("确定删除该事务吗？").setBtnOkTxt("确定").setBtnCancelTxt("取消");
				// The confirm dialog can only be closed through its buttons, and it is shown only
				// while the activity is not finishing.
				mTipDialog.setCancelable(false);
				mTipDialog.setCanceledOnTouchOutside(false);
				if (!EventEditActivity.this.isFinishing()) {
					mTipDialog.show();
				}
			}
		});
	}

	/**
	 * Handles the picker's confirm button: it closes a showing popup and writes the chosen time
	 * with ":00" appended as seconds. Clicks on other ids are ignored.
	 */
	OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_ok: {
					if (popupWindow_date_ymdhm != null && popupWindow_date_ymdhm.isShowing()) {
						popupWindow_date_ymdhm.dismiss();
						tv_notify_time_value.setText(mYmdHmUtil.ymdHmTime + ":00");
					}
				}
				break;
			}
		}
	};


	/**
	 * Hides any earlier progress before replacing cp, so the hide calls in the callbacks act on
	 * this request's progress.
	 */
	private void toEdit() {
		if (cp != null) {
			cp.hide();
		}
		cp = new CommitProgress(this, "正在连接");

		new MyHttpRequest("http://203.0.113.10:8091/robotapp/app/matter/addOrUpdateMatter.do") {
			@Override
			public void onSuccess(String resultStr) {
				if (cp != null) {
					cp.hide();
				}
				JsonResponse result = MyFunc.jsonParce(resultStr, JsonResponse.class);
				// Only resultCode 0 counts as success; an unparseable body and any other code both
				// show the connection-failure toast and keep the screen open.
				if (result != null && result.resultCode == 0) {
					showToast("修改成功");
					Intent intent = new Intent();
					intent.setAction(BroadcastConstant.Update_MyEvent_List);
					// This broadcast carries an empty id, unlike the delete broadcast, which adds
					// option and id.
					intent.putExtra("id", "");
					sendBroadcast(intent);
					finish();
				} else {
					showToast(R.string.toast_connect_fail);
				}
			}

			@Override

			public void onFailure(String msg) {
				if (cp != null) {
					cp.hide();
				}
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("userid", PrefereUtil.getString(PrefereUtil.USERID));
				// matterid is sent only when the bean has one.
				if (mEventBean != null && mEventBean.matterid != null) {
					addParam("matterid", mEventBean.matterid + "");
				}
				addParam("content",  et_title.getText().toString()+"");
				// Checkbox states map back to "1" and "0", the same encoding findView reads.
				if (cb_notify.isChecked()) {
					addParam("isAlert", "1");
				} else {
					addParam("isAlert", "0");
				}
				// Sent exactly as displayed, including the ":00" seconds that the picker appends.
				addParam("alertTime", tv_notify_time_value.getText().toString());
				addParam("remark",  et_remark_value.getText().toString()+"");
				if (cb_to_already.isChecked()) {
					addParam("flag", "1");
				} else {
					addParam("flag", "0");
				}
				addParam("registrationID", MyApplication.applicationContext.registrationID);

			}
		};
	}


	private void toDelete() {
		if (cp != null) {
			cp.hide();
		}
		cp = new CommitProgress(this, "正在连接");

		new MyHttpRequest("http://203.0.113.10:8091/robotapp/app/matter/batchDelete.do") {
			@Override
			public void onSuccess(String resultStr) {
				if (cp != null) {
					cp.hide();
				}
				JsonResponse result = MyFunc.jsonParce(resultStr, JsonResponse.class);
				if (result != null && result.resultCode == 0) {
					showToast("删除成功");
					Intent intent = new Intent();
					intent.setAction(BroadcastConstant.Update_MyEvent_List);
					// The broadcast names the deleted id with option "delete" only when the bean
					// has a matterid; otherwise it carries no extras.
					if (mEventBean != null && mEventBean.matterid != null) {
						intent.putExtra("option", "delete");
						intent.putExtra("id", mEventBean.matterid);
					}
					sendBroadcast(intent);
					finish();
				} else {
					showToast(R.string.toast_connect_fail);
				}
			}

			@Override

			public void onFailure(String msg) {
				if (cp != null) {
					cp.hide();
				}
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("userid", PrefereUtil.getString(PrefereUtil.USERID));
				if (mEventBean != null && mEventBean.matterid != null) {
					// A single id goes into the same matterids parameter that toClear in the list
					// screen fills with a comma-joined list.
					addParam("matterids", mEventBean.matterid + "");
				}
				addParam("registrationID", MyApplication.applicationContext.registrationID);

			}
		};
	}
}
