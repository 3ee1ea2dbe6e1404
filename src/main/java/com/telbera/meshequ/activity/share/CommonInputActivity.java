/*
 * A one-field text editor. It fills in any text passed as "content", and on confirm returns the
 * non-empty text with the unchanged "conPos" through setResult(RESULT_OK).
 */
package com.telbera.meshequ.activity.share;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;

public class CommonInputActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private EditText mContentEt;
	/**
	 * -1 when the launching intent has no conPos. It is returned unchanged in the result intent.
	 */
	private int mConPos = -1;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_common_input);
		initSwipeBackView();
		titleText("输入内容");
		setRightText("确定")
				.setOnClickListener(CommonInputActivity.this);
		mContentEt = (EditText) generateFindViewById(R.id.et_content);
		mConPos = getIntent().getIntExtra("conPos", -1);
		String oldContent = getIntent().getStringExtra("content");
		if (!TextUtils.isEmpty(oldContent)) {
			mContentEt.setText(oldContent + "");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_right_txt:
				String content = mContentEt.getText().toString();
				// Empty input keeps the screen open with a toast instead of returning a result.
				if (content == null || content.equals("")) {
					Toast.makeText(this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("content", content);
				intent.putExtra("conPos", mConPos);
				setResult(RESULT_OK, intent);
				finish();
				break;
		}
	}


}
