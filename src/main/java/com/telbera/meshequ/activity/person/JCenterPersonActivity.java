/*
 * Shows the personal-center menu: it sets up the title bar with a back button, then routes taps on
 * eight text entries to their screens. initView must call findViews before setViews, because
 * setViews registers this activity as listener on the fields that findViews fills. The "my
 * publish" entry opens the share list for the user ID stored in preferences, the address entry
 * only shows a notice, and back closes the screen.
 */
package com.telbera.meshequ.activity.person;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.money.MyMeCoinActivity;
import com.telbera.meshequ.activity.order.JOrderListUserActivity;
import com.telbera.meshequ.util.PrefereUtil;

public class JCenterPersonActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = JCenterPersonActivity.class.getClass().getSimpleName();
	private Context ctx;

	private TextView tv_jcenter_person_coin,tv_jcenter_person_order, tv_jcenter_person_coupon, tv_jcenter_person_publish,
			tv_jcenter_person_care, tv_jcenter_person_collect, tv_jcenter_person_reply, tv_jcenter_person_addr;
	private TextView topTitleTv;
	private ImageButton topLeftIB;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_jcenter_person);
		// Kept as the Context passed to JMineShareActivity.launche.
		ctx = this;
		findViews();
		setViews();
	}

	// find views
	private void findViews() {
		topTitleTv = (TextView) findViewById(R.id.bar_title_tv);
		topTitleTv.setText("个人中心");
		topLeftIB = (ImageButton) findViewById(R.id.bar_left_ib);
		topLeftIB.setVisibility(View.VISIBLE);
		topLeftIB.setImageResource(R.drawable.icon_back);

		tv_jcenter_person_coin = (TextView) findViewById(R.id.tv_jcenter_person_coin);
		tv_jcenter_person_order = (TextView) findViewById(R.id.tv_jcenter_person_order);
		tv_jcenter_person_coupon = (TextView) findViewById(R.id.tv_jcenter_person_coupon);
		tv_jcenter_person_publish = (TextView) findViewById(R.id.tv_jcenter_person_publish);
		tv_jcenter_person_care = (TextView) findViewById(R.id.tv_jcenter_person_care);
		tv_jcenter_person_collect = (TextView) findViewById(R.id.tv_jcenter_person_collect);
		tv_jcenter_person_reply = (TextView) findViewById(R.id.tv_jcenter_person_reply);
		tv_jcenter_person_addr = (TextView) findViewById(R.id.tv_jcenter_person_addr);
	}

	// set views
	private void setViews() {
		topLeftIB.setOnClickListener(this);
		tv_jcenter_person_coin.setOnClickListener(this);
		tv_jcenter_person_order.setOnClickListener(this);
		tv_jcenter_person_coupon.setOnClickListener(this);
		tv_jcenter_person_publish.setOnClickListener(this);
		tv_jcenter_person_care.setOnClickListener(this);
		tv_jcenter_person_collect.setOnClickListener(this);
		tv_jcenter_person_reply.setOnClickListener(this);
		tv_jcenter_person_addr.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case maps one entry's view ID to its action; an ID not listed does nothing.
		switch (v.getId()) {
			case R.id.tv_jcenter_person_coin:
				openActivity(MyMeCoinActivity.class);
				break;
			case R.id.tv_jcenter_person_order:
				openActivity(JOrderListUserActivity.class);
				break;
			case R.id.tv_jcenter_person_reply:
				openActivity(JCommentUserActivity.class);
				break;
			case R.id.tv_jcenter_person_publish:
				// Passes the user ID stored in PrefereUtil, so the list opened is the current
				// user's own published content.
				JMineShareActivity.launche(ctx, PrefereUtil.getString(PrefereUtil.USERID));
				break;
			case R.id.tv_jcenter_person_care:
				openActivity(MyAttentionActivity.class);
				break;
			case R.id.tv_jcenter_person_collect:
				openActivity(JMineCollectActivity.class);
				break;
			case R.id.tv_jcenter_person_coupon:
				openActivity(MyCouponActivity.class);
				break;
			case R.id.tv_jcenter_person_addr:
				// The address entry opens no screen; it only shows a toast saying the feature is
				// still in internal testing.
				showToast("内测中，暂不对外开放");
				break;
			case R.id.bar_left_ib:
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
