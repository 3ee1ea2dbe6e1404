/*
 * Shows the members of a campaign, passed in as a serialized list in the launching intent, with an
 * empty-state layout when there are none. Tapping a member opens that member's detail page.
 */
package com.telbera.meshequ.activity.campaign;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.adapter.CampaignUserListAdapter;
import com.telbera.meshequ.bean.CampaignDetailUser;

import java.io.Serializable;
import java.util.List;

public class CampaignUserListActivity extends SwipeBackActivity {

	private SwipeMenuListView listview_data_layout;
	private LinearLayout null_data_layout;

	private CampaignUserListAdapter mCampaignUserListAdapter;

	private List<CampaignDetailUser> userList;

	public static void launche(Context ctx, List<CampaignDetailUser> userList) {
		Intent intent = new Intent();
		intent.setClass(ctx, CampaignUserListActivity.class);
	 
		// The cast requires the runtime List to be Serializable, for example an ArrayList. Any
		// other list throws ClassCastException here, before the activity starts.
		intent.putExtra("userList", (Serializable)userList);
		
		ctx.startActivity(intent);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_campaign_userlist);
		initSwipeBackView();

		titleText("活动参加成员");
		// Read back under the same key that launche uses. The unchecked cast assumes the extra
		// holds CampaignDetailUser elements.
		userList=(List<CampaignDetailUser>)getIntent().getSerializableExtra("userList");
		
		listview_data_layout = (SwipeMenuListView) findViewById(R.id.listview_data_layout);
		null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);

		initData();

	}

	protected void initData() {
		
		// A null or empty list hides the list view and shows null_data_layout instead.
		if (userList != null && userList.size() > 0) {
			listview_data_layout.setVisibility(View.VISIBLE);
			null_data_layout.setVisibility(View.GONE);

			mCampaignUserListAdapter = new CampaignUserListAdapter(this,
					userList);
			listview_data_layout.setAdapter(mCampaignUserListAdapter);
			
			listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// position indexes userList directly, the same list the adapter was built
					// from. The member's id and userType are passed on to choose the detail
					// screen.
					GoToFriendUtil.goToDetail(CampaignUserListActivity.this, userList
							.get(position).id,userList
							.get(position).userType);
				}
			});

		} else {
			listview_data_layout.setVisibility(View.GONE);
			null_data_layout.setVisibility(View.VISIBLE);
		}

	}

}
