/*
 * Collects a feedback type and a text message and posts them to the server's saveProblemFeedback
 * endpoint. The type is chosen in a dialog of four fixed codes. The chosen code is kept in
 * feedbackTypeCode and its label is shown in tv_feedback_type. The submit button calls
 * saveFeedback, which checks the type and then the trimmed text before it builds the request. The
 * screen closes only on a success result. The "历史" button opens FeedbackRecordActivity.
 */
package com.telbera.meshequ.activity.other;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.MenuCenterDialog;
import com.telbera.meshequ.util.EmptyUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.StringUtil;

import java.util.ArrayList;

public class FeedbackAddActivity extends BaseActivity {
	// 反馈类型
	private LinearLayout feedback_type_layout;
	private TextView tv_feedback_type;
	private EditText et_feedBackContent;
	// 反馈类型代码
	private String feedbackTypeCode = "";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_feedback_add);
		titleText("用户反馈");
		feedback_type_layout = (LinearLayout) generateFindViewById(R.id.feedback_type_layout);
		tv_feedback_type = (TextView) generateFindViewById(R.id.tv_feedback_type);
		et_feedBackContent = (EditText) generateFindViewById(R.id.et_feedBackContent);
		setRightBtn("历史").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openActivity(FeedbackRecordActivity.class);
			}
		});
		// The submit action is registered through the BaseActivity network-check wrapper rather
		// than a plain click listener.
		setClickListenerWithNetCheck(findViewById(R.id.btn_feedback_submit),
				new MyClickListener() {
					public void onClick() {
						saveFeedback();
					}
				});
		feedback_type_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showFeedbackType();
			}
		});
	}

	/**
	 * 显示选择反馈类型
	 */
	private void showFeedbackType() {
		ArrayList<MenuCenterDialog.DlgItem> items = new ArrayList<MenuCenterDialog.DlgItem>();
		// Each item pairs the code sent to the server as type with its displayed label, and these
		// labels must match the ones set in the click handler below.
		items.add(new MenuCenterDialog.DlgItem("bug", "平台bug"));
		items.add(new MenuCenterDialog.DlgItem("suggest", "平台建议"));
		items.add(new MenuCenterDialog.DlgItem("question", "使用咨询"));
		items.add(new MenuCenterDialog.DlgItem("help", "申请修改资料"));
		MenuCenterDialog dialog = new MenuCenterDialog(this,
				new MenuCenterDialog.ItemClickInterface() {
					@Override
					public void onClick(String code) {
						// The code is stored even if it matches none of the branches, and in that
						// case the label text stays unchanged.
						feedbackTypeCode = code;
						if (StringUtil.equals("bug", code)) {
							tv_feedback_type.setText("平台bug");
						} else if (StringUtil.equals("suggest", code)) {
							tv_feedback_type.setText("平台建议");
						} else if (StringUtil.equals("question", code)) {
							tv_feedback_type.setText("使用咨询");
						} else if (StringUtil.equals("help", code)) {
							tv_feedback_type.setText("申请修改资料");
						}
					}
				}, items, "反馈类型选择");
		dialog.show();
	}

	/**
	 * 保存反馈问题
	 */
	private void saveFeedback() {
		// The type is checked first, so when both type and text are missing only the type toast
		// appears. An empty feedbackTypeCode means no type has been picked yet.
		if (EmptyUtil.isEmpty(feedbackTypeCode)) {
			showToast("请选择反馈类型！");
		} else {
			// Trimming makes whitespace-only input count as empty. The value is final so the
			// anonymous request can read it in buildParams.
			final String content = et_feedBackContent.getText().toString()
					.trim();
			if (EmptyUtil.isEmpty(content)) {
				showToast("请输入反馈内容！");
			} else {
				// The anonymous subclass supplies the callbacks and parameters, and nothing else
				// is called on the instance here.
				new MyHttpRequest(MyUrl.IP
						+ "problemFeedbackController.do?saveProblemFeedback") {
					@Override
					public void onSuccess(String resultStr) {
						JsonResult result = (JsonResult) MyFunc.jsonParce(
								resultStr, JsonResult.class);
						jsonShowMsg(result);
						// The result message is handled before the check, whatever the outcome. On
						// a failed result the screen stays open with the input kept, so the user
						// can edit and resubmit.
						if (jsonIsSuccess(result)) {
							finish();
						}
					}

					@Override
					public void onFailure(String msg) {
						showToast(R.string.toast_connect_fail);
					}

					@Override
					public void buildParams() {
						// type carries the code, for example "bug", not the Chinese label.
						addParam("type", feedbackTypeCode);
						addParam("feedBackContent", content);
					}
				};
			}
		}
	}
}
