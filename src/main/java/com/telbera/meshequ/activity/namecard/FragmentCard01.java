/*
 * Shows one user's profile card: nickname, sex, birthday and star sign, taken from a
 * UserDetailBean. onActivityCreated looks up the views, so initData has to be called after it.
 * initData either shows the empty-data layout or fills the text views, and it reads the birthday
 * as epoch milliseconds held in a string.
 */
package com.telbera.meshequ.activity.namecard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseFragment;
import com.telbera.meshequ.bean.UserDetailBean;
import com.telbera.meshequ.util.FormatUtil;
import com.telbera.meshequ.util.RegexManager;
import com.telbera.meshequ.util.Tools;

import java.util.Date;

/**
 * 名片资料
 *
 */
public class FragmentCard01 extends BaseFragment{

	private Context ctx;
	private String userId;
	private UserDetailBean mUserDetailBean;

	private LinearLayout info_layout;
	private TextView tv_nick_value;
	private TextView tv_sex_value;
	private TextView tv_birthday_value;
	private TextView tv_astro_value;

	private LinearLayout null_data_layout;
	
	private View main;

	/**
	 * This constructor sets ctx. A fragment built with the no-argument constructor takes ctx from
	 * its activity in onActivityCreated.
	 */
	@SuppressLint("ValidFragment")
	public FragmentCard01(Context ctx, String userId) {
		this.ctx = ctx;
		this.userId = userId;
	}

	public FragmentCard01() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		main = inflater.inflate(R.layout.fragment_card_01, container, false);
		return main;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The no-argument constructor leaves ctx null, so the host activity is used instead;
		// initData treats a null ctx as having no data.
		if (ctx == null) {
			ctx = getActivity();
		}

		info_layout = (LinearLayout) main.findViewById(R.id.info_layout);

		tv_nick_value = (TextView) main.findViewById(R.id.tv_nick_value);
		tv_sex_value = (TextView) main.findViewById(R.id.tv_sex_value);
		tv_birthday_value = (TextView) main.findViewById(R.id.tv_birthday_value);
		tv_astro_value = (TextView) main.findViewById(R.id.tv_astro_value);

		null_data_layout = (LinearLayout) main
				.findViewById(R.id.null_data_layout);

	}

	public void initData(UserDetailBean mUserDetailBean) {
		this.mUserDetailBean = mUserDetailBean;
		// With no context or no bean, only the empty-data layout is shown and no text view is
		// touched.
		if (ctx == null || mUserDetailBean == null) {
			info_layout.setVisibility(View.GONE);
			null_data_layout.setVisibility(View.VISIBLE);
			return;
		} else {
			info_layout.setVisibility(View.VISIBLE);
			null_data_layout.setVisibility(View.GONE);
		}

		tv_nick_value.setText("" + mUserDetailBean.userName);
		// Only the exact string "0" maps to 男; null and any other value map to 女.
		tv_sex_value.setText(mUserDetailBean.sex != null && mUserDetailBean.sex.equals("0") ? "男" : "女");
		// The birthday is parsed only when it is non-empty, does not contain "null" and passes
		// RegexManager.isNum; otherwise the birthday and star-sign views keep whatever text they
		// already had.
		if (!TextUtils.isEmpty(mUserDetailBean.birthday) && !mUserDetailBean.birthday.contains("null") && RegexManager.isNum(mUserDetailBean.birthday)) {
			tv_birthday_value.setText("" + FormatUtil.formatDateWithoutTime(new Date(Long.parseLong(mUserDetailBean.birthday))));
			// Date.getMonth is zero-based, so adding 1 gives 1–12 (a March birthday gives 2 + 1 =
			// 3), while getDate is already the day of the month.
			tv_astro_value.setText(Tools.getAstro(new Date(Long.parseLong(mUserDetailBean.birthday)).getMonth() + 1, new Date(Long.parseLong(mUserDetailBean.birthday)).getDate()));
		}

	}

}
