/*
 * Dialog on one shared layout holding a title, a message and two button bars: a sure/cancel pair
 * and a lone sure button. Each constructor sets the layout and looks up every view, so all setters
 * work right after construction. Sure text, tag and listener are written to both sure buttons, so
 * whichever bar is shown acts the same; setSingleButton and setNoneButton pick the bar, and the
 * pair shows otherwise.
 */
package com.telbera.meshequ.view.other;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;

/**
 * 自定义dialog
 *
 */
public class CommonDialog extends Dialog {

	private Button mSureBtn;
	private Button mCancelBtn;
	private TextView mTitleTv, mContentTv;

	private TextView mLovebeanTv;

	/**
	 * Container of the sure/cancel pair; hidden by both setSingleButton and setNoneButton.
	 */
	private LinearLayout doubleBtnLl;
	private LinearLayout singleBtnLl;
	/**
	 * Sure button of the single-button bar, kept in step with mSureBtn by every sure setter.
	 */
	private Button mSingleSure;

	public CommonDialog(Context context) {
		super(context, R.style.CommonDialogStyle);
		// The content must be set before the findViewById calls, which search that content.
		super.setContentView(R.layout.dlg_common);
		mSureBtn = (Button) findViewById(R.id.dlg_sure_btn);
		mCancelBtn = (Button) findViewById(R.id.dlg_cancel_btn);
		mTitleTv = (TextView) findViewById(R.id.dlg_title_tv);
		mContentTv = (TextView) findViewById(R.id.dlg_message_et);
		doubleBtnLl = (LinearLayout) findViewById(R.id.dlg_double_btn_ll);
		singleBtnLl = (LinearLayout) findViewById(R.id.dlg_single_btn_ll);
		mSingleSure = (Button) findViewById(R.id.dlg_sure_btn_only);
	}

	public CommonDialog(Context context, String title, String message) {
		super(context, R.style.CommonDialogStyle);
		super.setContentView(R.layout.dlg_common);
		mSureBtn = (Button) findViewById(R.id.dlg_sure_btn);
		mCancelBtn = (Button) findViewById(R.id.dlg_cancel_btn);

		mTitleTv = (TextView) findViewById(R.id.dlg_title_tv);
		mTitleTv.setText(title);

		mContentTv = (TextView) findViewById(R.id.dlg_message_et);
		mContentTv.setText(message);
		doubleBtnLl = (LinearLayout) findViewById(R.id.dlg_double_btn_ll);
		singleBtnLl = (LinearLayout) findViewById(R.id.dlg_single_btn_ll);
		mSingleSure = (Button) findViewById(R.id.dlg_sure_btn_only);
	}

	/**
	 * Only the message is set; the title keeps whatever text the layout gives it.
	 */
	public CommonDialog(Context context, String message) {
		super(context, R.style.CommonDialogStyle);
		super.setContentView(R.layout.dlg_common);
		mSureBtn = (Button) findViewById(R.id.dlg_sure_btn);
		mCancelBtn = (Button) findViewById(R.id.dlg_cancel_btn);

		mTitleTv = (TextView) findViewById(R.id.dlg_title_tv);

		mContentTv = (TextView) findViewById(R.id.dlg_message_et);
		mContentTv.setText(message);
		doubleBtnLl = (LinearLayout) findViewById(R.id.dlg_double_btn_ll);
		singleBtnLl = (LinearLayout) findViewById(R.id.dlg_single_btn_ll);
		mSingleSure = (Button) findViewById(R.id.dlg_sure_btn_only);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
	}

	public Button getSureBtn() {
		return mSureBtn;
	}

	public Button getCancelBtn() {
		return mCancelBtn;
	}

	public void setTitle(String value) {
		mTitleTv.setText(value);
	}

	/**
	 * A null listener returns before anything is changed, so the text and tag also stay as they
	 * were; the tag lets the listener read obj back with getTag() on the clicked view.
	 */
	public void setSureClickListener(View.OnClickListener listener, Object obj, String sureValue) {
		if (listener == null) {
			return;
		}
		mSureBtn.setText(sureValue);
		mSureBtn.setTag(obj);
		mSureBtn.setOnClickListener(listener);

		mSingleSure.setText(sureValue);
		mSingleSure.setTag(obj);
		mSingleSure.setOnClickListener(listener);
	}

	/**
	 * Changes only the listener; button text and tags are left as they are.
	 */
	public void setSureClickListener(View.OnClickListener listener) {
		if (listener == null) {
			return;
		}
		mSureBtn.setOnClickListener(listener);
		mSingleSure.setOnClickListener(listener);
	}

	public void setCancelClickListener(View.OnClickListener listener, Object obj, String cancelValue) {
		if (listener == null) {
			return;
		}
		mCancelBtn.setText(cancelValue);
		mCancelBtn.setTag(obj);
		mCancelBtn.setOnClickListener(listener);
	}

	/**
	 * Also ignores null, so an earlier cancel listener cannot be cleared through this method.
	 */
	public void setCancelClickListener(View.OnClickListener listener) {
		if (listener == null) {
			return;
		}
		mCancelBtn.setOnClickListener(listener);
	}

	/**
	 * The lone sure button needs no extra setup here, since sure setters have already updated it
	 * with the pair.
	 */
	public void setSingleButton() {
		doubleBtnLl.setVisibility(View.GONE);
		singleBtnLl.setVisibility(View.VISIBLE);
	}

	public void setNoneButton() {
		doubleBtnLl.setVisibility(View.GONE);
		singleBtnLl.setVisibility(View.GONE);
	}

	/**
	 * Both sure buttons get the text so it is right in either button mode.
	 */
	public void setSureBtnText(String value) {
		mSureBtn.setText(value);
		mSingleSure.setText(value);
	}

	/**
	 * Has no visible effect after setSingleButton or setNoneButton, which hide the cancel button's
	 * bar.
	 */
	public void setCancelBtnText(String value) {
		mCancelBtn.setText(value);
	}

	public void setContentGravityLeft() {
		mContentTv.setGravity(Gravity.LEFT);
	}

}
