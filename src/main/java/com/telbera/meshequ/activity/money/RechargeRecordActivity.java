/*
 * Lists the user's recharge records page by page inside a pull-to-refresh scroll view. Pulling
 * down resets page to 1 and reloads, and pulling up asks for the next page; both go through
 * loadData, which sends pageNo with a fixed pageSize of 10. page advances only when a response
 * holds rows, so a failed or empty load retries the same page next time. The first refresh is
 * started 300 ms after initView.
 */
package com.telbera.meshequ.activity.money;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.adapter.RechargeRecordAdapter;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.RechargeRecordBean;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;

public class RechargeRecordActivity extends SwipeBackActivity {
	private PullToRefreshScrollView pull_refresh_scrollview;
	private MyListView listview_data_layout;
	private RechargeRecordAdapter mRechargeRecordAdapter;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place and never replaced.
	 */
	private ArrayList<RechargeRecordBean> mRechargeRecordBeanList = new ArrayList<RechargeRecordBean>();
	/**
	 * The next page number to request; it starts at 1.
	 */
	private int page = 1;
	private LinearLayout null_data_layout;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_recharge_record);
		initSwipeBackView();
		titleText("充值记录");
		pull_refresh_scrollview=(PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		listview_data_layout=(MyListView)findViewById(R.id.listview_data_layout);
		null_data_layout=(LinearLayout)findViewById(R.id.null_data_layout);
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The header shows on a pull-down (reset to page 1) and the footer on a pull-up
				// (next page).
				if(refreshView.isHeaderShown()){
					if(NetUtil.isConnect()){
						page = 1;
						loadData();
					}else{
						// With no request sent, the refresh indicator has to be closed here.
						pull_refresh_scrollview.onRefreshComplete();
						showToast(R.string.toast_connect_fail);
					}
				}else{
					if(NetUtil.isConnect()){
						loadData();
					}else{
						pull_refresh_scrollview.onRefreshComplete();
						showToast(R.string.toast_connect_fail);
					}
				}
			}
		});
		// setRefreshing starts the refresh, so the first load goes through the same listener as a
		// manual pull-down.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pull_refresh_scrollview.setRefreshing();
			}
		}, 300);
	}
	private void loadData() {
		new MyHttpRequest(MyUrl.IP+"rechargeController.do?getRechargeListByUserId"){
			@Override
			public void onSuccess(String resultStr) {
				pull_refresh_scrollview.onRefreshComplete();
				JsonResult result=MyFunc.jsonParce(resultStr, JsonResult.class);
				// An empty obj on page 1 shows the empty-data layout. On later pages it only shows
				// a toast and leaves the loaded rows in place.
				if(isFinishing()||!jsonObjNotNull(result)){
					if(page >= 2){
						showToast("没有更多数据了");
					}else{
						listview_data_layout.setVisibility(View.GONE);
						null_data_layout.setVisibility(View.VISIBLE);
					}
					return;
				}
				RechargeRecordBean[] datas = MyFunc.jsonParce(result.obj, RechargeRecordBean[].class);
				ArrayList<RechargeRecordBean> mRechargeRecordBeanListTemp=new ArrayList<RechargeRecordBean>();
				if(datas != null && datas.length > 0) {
					mRechargeRecordBeanListTemp.addAll(Arrays.asList(datas));
				}
				
				if(mRechargeRecordBeanListTemp != null && mRechargeRecordBeanListTemp.size() > 0){
					listview_data_layout.setVisibility(View.VISIBLE);
					null_data_layout.setVisibility(View.GONE);
					// The old rows are cleared only once a page-1 reload has returned rows, so a
					// failed or empty refresh keeps the earlier list.
					if(page == 1){
						mRechargeRecordBeanList.clear();
					}
					// After the first page loads, page becomes 2, so the next pull-up asks for
					// page 2.
					page++;
					mRechargeRecordBeanList.addAll(mRechargeRecordBeanListTemp);
					// The adapter is created once, on the first non-empty page; later loads only
					// notify it.
					if(mRechargeRecordAdapter == null){
						mRechargeRecordAdapter = new RechargeRecordAdapter(RechargeRecordActivity.this, mRechargeRecordBeanList);
						listview_data_layout.setAdapter(mRechargeRecordAdapter);
					}else{
						mRechargeRecordAdapter.notifyDataSetChanged();
					}
				}else{
					if(page >= 2){
						showToast("没有更多数据了");
					}else{
						listview_data_layout.setVisibility(View.GONE);
						null_data_layout.setVisibility(View.VISIBLE);
					}
				}
			}
			@Override
			public void onFailure(String msg) {
				pull_refresh_scrollview.onRefreshComplete();
				showToast(R.string.toast_connect_fail);
			}
			@Override
			public void buildParams() {
				addParam("pageNo", page + "");  
				addParam("pageSize",  "10");  
			}
		};
	}
}
