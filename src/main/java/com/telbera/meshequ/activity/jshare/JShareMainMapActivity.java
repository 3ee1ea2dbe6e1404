/*
 * Shows the activity_search_replay layout and adds no other behavior to BaseActivity.
 */
package com.telbera.meshequ.activity.jshare;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;

public class JShareMainMapActivity extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search_replay);
	}
}
