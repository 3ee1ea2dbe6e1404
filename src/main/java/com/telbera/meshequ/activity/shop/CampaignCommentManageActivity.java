/*
 * Shows three rating scores with their comparison texts, plus a paged list of comments fetched
 * from the server. On the first onResume, a delayed call to setRefreshing drives the
 * pull-to-refresh view, and its listener calls loadData. Later resumes reset page and call
 * loadData directly. loadData sends page as pageNo with a page size of 10. Its success callback
 * fills the score header, then replaces or appends to mCampaignCommentList and advances page.
 * Tapping a row opens BusinessReplyActivity for that comment.
 */
package com.telbera.meshequ.activity.shop;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.adapter.CampaignCommentManageAdapter;
import com.telbera.meshequ.bean.CampaignComment;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.OralManagement;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * Description:口碑管理
 * </p>
 */
public class CampaignCommentManageActivity extends SwipeBackActivity{

	private PullToRefreshScrollView pull_refresh_scrollview;
	private MyListView listview_data_layout;
	
	private TextView tv_service_grade_num,tv_fun_grade_num,tv_des_grade_num,tv_service_grade,tv_fun_grade,tv_des_grade;
	private CampaignCommentManageAdapter mCampaignCommentManageAdapter;
	/**
	 * The adapter is bound to this exact list instance, so it must only be mutated (clear/addAll),
	 * never reassigned, or notifyDataSetChanged would show stale rows.
	 */
	private List<CampaignComment> mCampaignCommentList =new ArrayList<CampaignComment>();
	private LinearLayout null_data_layout;
	
	/**
	 * Next page to request, starting at 1; it only advances after a non-empty response, so after a
	 * first load of 10 rows it is 2.
	 */
	private int page=1;
	/**
	 * Distinguishes the first resume, which animates a refresh, from later resumes such as
	 * returning from a reply screen, which reload page 1 silently.
	 */
	private boolean firstLoad=true;//第一次加载
	

	@Override
	protected void onResume() {
		super.onResume();
		if (firstLoad) {
			firstLoad=false;
			// The 300 ms delay gives the layout time to settle before the refresh header is shown.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pull_refresh_scrollview.setRefreshing();
				}
			}, 300);
			
		} else {
			// Resetting to 1 makes the success handler clear the list, so the reload replaces rows
			// rather than duplicating them.
			page=1;
			loadData();
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_campaign_comment_manage);
		initSwipeBackView();
		titleText("口碑管理");
		
		tv_service_grade_num=(TextView) findViewById(R.id.tv_service_grade_num);
		tv_fun_grade_num=(TextView) findViewById(R.id.tv_fun_grade_num);
		tv_des_grade_num=(TextView) findViewById(R.id.tv_des_grade_num);
		tv_service_grade=(TextView) findViewById(R.id.tv_service_grade);
		tv_fun_grade=(TextView) findViewById(R.id.tv_fun_grade);
		tv_des_grade=(TextView) findViewById(R.id.tv_des_grade);

		pull_refresh_scrollview=(PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		listview_data_layout=(MyListView) findViewById(R.id.listview_data_layout);
		null_data_layout=(LinearLayout) findViewById(R.id.null_data_layout);
		
		
		listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes straight into mCampaignCommentList, which backs the adapter.
				BusinessReplyActivity.launche(CampaignCommentManageActivity.this, 
						mCampaignCommentList.get(position).id,
						mCampaignCommentList.get(position).userName);
			}
		});
		
		
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

					// A header pull (pull down) restarts from page 1, while a footer pull (pull
					// up) requests the current value of page to append more rows.
					if (refreshView.isHeaderShown()) {
						if (NetUtil.isConnect()) {
							page=1;
							loadData();
						} else {
							// The refreshing state must be ended explicitly here, because
							// loadData, which would normally end it, is not called.
							pull_refresh_scrollview.onRefreshComplete();
							showToast(R.string.toast_connect_fail);
						}

					} else {
						if (NetUtil.isConnect()) {
							loadData();
						} else {
							pull_refresh_scrollview.onRefreshComplete();
							showToast(R.string.toast_connect_fail);
						}
					}
				}
			});
	}
	
	/**
	 * 异步获取数据
	 */
	private void loadData(){
		new MyHttpRequest(MyUrl.IP + "campaignCommentController.do?getPublishCampaignCommentList") {
			
			@Override
			public void onSuccess(String resultStr) {
				// Completed first so the indicator stops on every success path, including empty or
				// invalid results.
				pull_refresh_scrollview.onRefreshComplete();
				JsonResult result=MyFunc.jsonParce(resultStr, JsonResult.class);
				// An unparseable or empty result falls to the else branch below and is treated
				// like an empty page.
				if (!isFinishing() && jsonObjNotNull(result)) {
					OralManagement mOralManagement=MyFunc.jsonParce(result.obj, OralManagement.class);
					if(mOralManagement!=null && mOralManagement.user!=null){
						tv_service_grade_num.setText("商家服务 "+mOralManagement.user.serviceStar);
						tv_fun_grade_num.setText("活动趣味 "+mOralManagement.user.funStar);
						tv_des_grade_num.setText("商家描述 "+mOralManagement.user.descStar);
						tv_service_grade.setText(mOralManagement.user.serviceStarCompare);
						tv_fun_grade.setText(mOralManagement.user.funStarCompare);
						tv_des_grade.setText(mOralManagement.user.descStarCompare);
					}
					
					ArrayList<CampaignComment> mCampaignCommentListTemp=new ArrayList<CampaignComment>();
					if(mOralManagement!=null && mOralManagement.commentList!=null){
						mCampaignCommentListTemp.addAll(mOralManagement.commentList);
					}
					
					// The null check cannot fail here, since the temp list is always created just
					// above; the size test decides between data and no-data handling.
					if (mCampaignCommentListTemp!=null && mCampaignCommentListTemp.size()>0) {
						listview_data_layout.setVisibility(View.VISIBLE);
						null_data_layout.setVisibility(View.GONE);
						// Only a page-1 response discards old rows; later pages append.
						if(page==1){
							mCampaignCommentList.clear();
						}
						page++;
						mCampaignCommentList.addAll(mCampaignCommentListTemp);
						if(mCampaignCommentManageAdapter==null){
							mCampaignCommentManageAdapter=new CampaignCommentManageAdapter(CampaignCommentManageActivity.this, mCampaignCommentList);
							listview_data_layout.setAdapter(mCampaignCommentManageAdapter);
						}else{
							mCampaignCommentManageAdapter.notifyDataSetChanged();
						}
					}else{
						// page >= 2 means earlier rows are already shown, so an empty page only
						// shows a toast; on page 1 the empty-state layout replaces the list.
						if(page>=2){//已经有数据显示了
							showToast("没有更多数据了");
						}else{
							listview_data_layout.setVisibility(View.GONE);
							null_data_layout.setVisibility(View.VISIBLE);
						}
					}
					 
					
				}else{
					if(page>=2){//已经有数据显示了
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
				addParam("pageNo", page+"");
				// Server page size; one page of 10 rows advances page by one.
				addParam("pageSize", "10");
			}
		};
	}

}
