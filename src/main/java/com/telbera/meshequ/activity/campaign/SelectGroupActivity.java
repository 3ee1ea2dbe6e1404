/*
 * Lets the user pick one of their own groups, either owned or administered, and hands it back to
 * the calling screen as a result. On the first resume it shows the pull-to-refresh header after
 * 300 ms, and the refresh listener then calls loadData; later resumes call loadData directly, so a
 * group made through the add button appears on return. loadData merges owner rows, then admin
 * rows, into mGroupBeanList and switches between the list and the empty-state layout. Tapping a
 * row returns that GroupBean under the extra "groupBean" with RESULT_OK and closes the screen.
 */
package com.telbera.meshequ.activity.campaign;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.group.CreateGroupActivity;
import com.telbera.meshequ.adapter.GroupAdapter;
import com.telbera.meshequ.bean.GroupBean;
import com.telbera.meshequ.bean.GroupRecordBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布活动时，选择社群搞活动
 */
public class SelectGroupActivity extends SwipeBackActivity{
	private MyListView listview_data_layout;
	private LinearLayout null_data_layout;
	private List<GroupBean> mGroupBeanList = new ArrayList<>();
	private GroupAdapter mGroupAdapter;
	private PullToRefreshScrollView pull_refresh_scrollview;
	
	/**
	 * True only until the first onResume, so the delayed refresh animation runs once per activity
	 * instance.
	 */
	private Boolean firstLoad = true;
	@Override
	protected void onResume(){
		super.onResume();
		if(firstLoad){
			firstLoad = false;
			// The 300 ms delay lets the layout settle before the header is shown; the refresh
			// listener below then triggers the actual load.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				@Override
				public void run(){
					pull_refresh_scrollview.setRefreshing();
				}
			}, 300);
		}else{
			loadData();
		}
	}
	
	@Override
	protected void initView(){
		setContentView(R.layout.activity_select_group);
		initSwipeBackView();
		titleText("选择社群");
		setRightBtnImg01(R.drawable.icon_top_right_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(CreateGroupActivity.class);
			}
		});
		
		pull_refresh_scrollview=(PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		listview_data_layout=(MyListView)findViewById(R.id.listview_data_layout);
		null_data_layout=(LinearLayout)findViewById(R.id.null_data_layout);
		
		listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The position indexes mGroupBeanList, which is the same list instance the adapter
				// displays, so the row tapped and the bean returned match.
				intent.putExtra("groupBean", (Serializable) mGroupBeanList.get(position));  
				SelectGroupActivity.this.setResult(RESULT_OK,intent);
				finish();
			}
		});

		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Only a header pull loads data; without a network the spinner is stopped at once
				// and no request is made.
				if(refreshView.isHeaderShown()){
					if(NetUtil.isConnect()){
						loadData();
					}else{
						pull_refresh_scrollview.onRefreshComplete();
						showToast(R.string.toast_connect_fail);
					}
				}
			}
		});

	}
	
	private void loadData(){
		new MyHttpRequest(MyUrl.IP+"groupController.do?myGroupListByGroup"){
			@Override
			public void onSuccess(String resultStr) {
				// The spinner is stopped before parsing, so it ends even when the response is
				// empty or unreadable.
				pull_refresh_scrollview.onRefreshComplete();
				JsonResult result=MyFunc.jsonParce(resultStr, JsonResult.class);
				// A response arriving after the screen started closing is ignored for the list and
				// shown as the empty state.
				if(!isFinishing()&&jsonObjNotNull(result)){
					ArrayList<GroupBean> mGroupBeanListTemp=new ArrayList<>();
					// The result's obj holds owner and admin, each a JSON array string parsed on
					// its own; owner groups are added first, so they lead the list.
					GroupRecordBean mGroupRecordBean=MyFunc.jsonParce(result.obj, GroupRecordBean.class);
					if(mGroupRecordBean!=null){
						List<GroupBean> datas1 = JSON.parseArray(mGroupRecordBean.owner, GroupBean.class);
						List<GroupBean> datas2 = JSON.parseArray(mGroupRecordBean.admin, GroupBean.class);
						if(datas1!=null&&datas1.size()>0){
							mGroupBeanListTemp.addAll(datas1);
						}
						if(datas2!=null&&datas2.size()>0){
							mGroupBeanListTemp.addAll(datas2);
						}
					}
					
					// When nothing comes back, mGroupBeanList is left as it was and only the
					// visible layout changes to the empty view.
					if(mGroupBeanListTemp!=null&&mGroupBeanListTemp.size()>0){
						listview_data_layout.setVisibility(View.VISIBLE);
						null_data_layout.setVisibility(View.GONE);
						mGroupBeanList.clear();
						mGroupBeanList.addAll(mGroupBeanListTemp);
						// The adapter is built once around mGroupBeanList; later loads refill that
						// same list in place and only notify, so the list reference must never be
						// reassigned.
						if (mGroupAdapter == null) {
							mGroupAdapter = new GroupAdapter(SelectGroupActivity.this, mGroupBeanList);
							listview_data_layout.setAdapter(mGroupAdapter);
						}else{
							mGroupAdapter.notifyDataSetChanged();
						}
					}else{
						listview_data_layout.setVisibility(View.GONE);
						null_data_layout.setVisibility(View.VISIBLE);
					}
				}else{
					listview_data_layout.setVisibility(View.GONE);
					null_data_layout.setVisibility(View.VISIBLE);
				}
			}
            
			@Override
			public void onFailure(String msg) {
				pull_refresh_scrollview.onRefreshComplete();
				showToast(R.string.toast_connect_fail);
			}
			
			// This request sends no parameters.
			@Override
			public void buildParams(){
				
			}
			
		};
	}

}
