/*
 * Provides the screen for creating or editing one question-and-answer training pair for the robot
 * stored in preferences. The TrainBean passed through launche picks the mode: if it is null, Save
 * posts a new pair through toAdd, and otherwise toEdit posts an update keyed by its mainid. On a
 * success response either path broadcasts Update_Train_List so the list screen refreshes, starts a
 * training request through toTrain, and closes the screen. The microphone icons open a voice
 * dialog that fills the matching text field, and cp holds the single progress dialog shared by
 * both save requests.
 */
package com.seldania.xiaome.ui.robot;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.seldania.xiaome.bean.JsonResponse;
import com.seldania.xiaome.bean.TrainBean;
import com.seldania.xiaome.dialog.VoiceInputDialog;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.LogUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.PrefereUtil;

/**
 * 添加修改训练
 */
public class TrainAddEditActivity extends SwipeBackActivity {
	private static final String TAG = TrainAddEditActivity.class
			.getSimpleName();

	public ImageView iv_micro_question, iv_micro_answer;
	public EditText et_question, et_answer;

	public TrainBean mTrainBean;

	/**
	 * The bean travels as a Serializable extra; passing null opens the screen in add mode.
	 */
	public static void launche(Context ctx, TrainBean mTrainBean) {
		Intent intent = new Intent();
		intent.setClass(ctx, TrainAddEditActivity.class);
		intent.putExtra("mTrainBean", mTrainBean);
		ctx.startActivity(intent);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.cm_activity_train_add_edit);
		initSwipeBackView();
		titleText("智能训练");
		// This is read before findView because findView prefills the fields from the bean.
		mTrainBean = (TrainBean) getIntent().getSerializableExtra("mTrainBean");
		// Save runs only when both fields have text. The question is checked first, so with both
		// empty only the question toast appears.
		setRightText("保存").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(et_question.getText().toString())) {
					showToast("请输入问题内容");
				} else if (TextUtils.isEmpty(et_answer.getText().toString())) {
					showToast("请输入答案内容");
				} else {
					if (mTrainBean != null) {
						toEdit();
					} else {
						toAdd();
					}
				}
			}
		});
		// findView must run before setOnClick, because the listeners attach to the views it looks
		// up.
		findView();
		setOnClick();
	}

	private void findView() {
		iv_micro_question = (ImageView) findViewById(R.id.iv_micro_question);
		iv_micro_answer = (ImageView) findViewById(R.id.iv_micro_answer);
		et_question = (EditText) findViewById(R.id.et_question);
		et_answer = (EditText) findViewById(R.id.et_answer);
		if (mTrainBean != null) {
			et_question.setText("" + mTrainBean.question);
			// Moves the cursor to the end of the prefilled text so the user can keep typing.
			et_question.setSelection(et_question.getText().toString().length());
			et_answer.setText("" + mTrainBean.answer);
			et_answer.setSelection(et_answer.getText().toString().length());
		}
	}

	private void setOnClick() {
		iv_micro_question.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each dialog gets the EditText it should write into, so the question and answer
				// icons differ only in their target.
				VoiceInputDialog mVoiceInputDialog = new VoiceInputDialog(
						TrainAddEditActivity.this, 0,
						et_question);
				mVoiceInputDialog.show();
			}
		});
		iv_micro_answer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VoiceInputDialog mVoiceInputDialog = new VoiceInputDialog(
						TrainAddEditActivity.this, 0,
						et_answer);
				mVoiceInputDialog.show();
			}
		});
	}

	/**
	 * Both save paths hide the previous dialog before making a new one, so only one progress
	 * dialog is tracked at a time.
	 */
	public CommitProgress cp;

	/**
	 * 修改
	 */
	private void toEdit() {
		if (cp != null) {
			cp.hide();
		}
		cp = new CommitProgress(TrainAddEditActivity.this, "正在连接");
		new MyHttpRequest(
				"http://203.0.113.10:8092/webadmin/interf/qa/updateInfo.do") {
			@Override
			public void onSuccess(String resultStr) {
				if (cp != null) {
					cp.hide();
				}
				// Only a parsed response with resultCode 0 counts as success. Any other code or
				// unparseable text shows the connection-failure toast and keeps the screen open
				// for a retry.
				JsonResponse result = MyFunc.jsonParce(resultStr,
						JsonResponse.class);
				if (result != null && result.resultCode == 0) {
					Intent intent = new Intent();
					// No id extra is attached, so the list's receiver reloads from page 0.
					intent.setAction(BroadcastConstant.Update_Train_List);
					sendBroadcast(intent);
					// Retraining is limited to the edited entry by passing its mainid as ids.
					if (mTrainBean != null && mTrainBean.mainid != null) {
						toTrain(mTrainBean.mainid);
					}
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
				addParam("robotid", PrefereUtil.getString(PrefereUtil.ROBOTID));
				// The single pair is sent as one-element questions[] and answers[] arrays.
				addParam("questions[]", et_question.getText().toString());
				addParam("answers[]", et_answer.getText().toString());
				addParam("extend_json", "");
				if (mTrainBean != null && mTrainBean.mainid != null) {
					addParam("mainid", mTrainBean.mainid);
				}
			}
		};
	}

	/**
	 * 添加
	 */
	private void toAdd() {
		if (cp != null) {
			cp.hide();
		}
		cp = new CommitProgress(TrainAddEditActivity.this, "正在连接");
		new MyHttpRequest(
				"http://203.0.113.10:8092/webadmin/interf/qa/saveInfo.do") {
			@Override
			public void onSuccess(String resultStr) {
				if (cp != null) {
					cp.hide();
				}
				JsonResponse result = MyFunc.jsonParce(resultStr,
						JsonResponse.class);
				if (result != null && result.resultCode == 0) {
					Intent intent = new Intent();
					intent.setAction(BroadcastConstant.Update_Train_List);
					// toAdd runs only when mTrainBean is null, so this extra is normally absent
					// and the list does a full reload.
					if (mTrainBean != null)
						intent.putExtra("id", mTrainBean.mainid);
					sendBroadcast(intent);
					// An empty id makes toTrain leave out ids.
					toTrain("");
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
				addParam("robotid", PrefereUtil.getString(PrefereUtil.ROBOTID));
				addParam("questions[]", et_question.getText().toString());
				addParam("answers[]", et_answer.getText().toString());
				addParam("extend_json", "");
			}
		};
	}

	/**
	 * 训练
	 * 
	 * @param id
	 *            为空时不传 ids
	 */
	private void toTrain(String id) {
		// Runs in the background: the result is only logged, and the activity may already have
		// finished by the time it arrives.
		new MyHttpRequest(
				"http://203.0.113.10:8092/webadmin/interf/train/train.do") {
			@Override
			public void onSuccess(String resultStr) {
				JsonResponse result = MyFunc.jsonParce(resultStr,
						JsonResponse.class);
				if (result != null && result.resultCode == 0) {
					LogUtil.d(TAG, "训练成功");
				} else {
					LogUtil.d(TAG, "训练失败");
				}
			}

			@Override
			public void onFailure(String msg) {
				LogUtil.d(TAG, "训练失败");
			}

			@Override
			public void buildParams() {
				addParam("robotid", PrefereUtil.getString(PrefereUtil.ROBOTID));
				// A null or empty id sends only robotid.
				if (!TextUtils.isEmpty(id)) {
					addParam("ids", id);
				}
			}
		};
	}
}
