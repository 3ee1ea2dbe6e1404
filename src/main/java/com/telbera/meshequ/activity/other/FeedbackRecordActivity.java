/*
 * Lists the user's past feedback, fetched page by page from getFeedbackList, inside a
 * pull-to-refresh scroll view. Pulling down resets page to 1 and reloads, while pulling up
 * requests the next page, and both first check the network. loadData sends the current page
 * number, replaces dataList for page 1 or appends otherwise, and advances page only when rows
 * arrive. An empty first page swaps the list for null_data_layout. Tapping a row expands its
 * content, plus the reply when status is "1", and collapses the row that was open before.
 * currentPosition tracks the open row and is passed to the adapter.
 */
package com.telbera.meshequ.activity.other;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.adapter.ProblemFeedbackAdapter;
import com.telbera.meshequ.bean.ProblemFeedback;
import com.telbera.meshequ.layoutmanager.LoadingLayoutMgr;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackRecordActivity extends BaseActivity {
	private ProblemFeedbackAdapter problemFeedbackAdapter;
	private List<ProblemFeedback> dataList; // 数据列表
	// 遮挡层
	LoadingLayoutMgr ld;
	RelativeLayout load_layout;
	// 无数据时显示的布局
	LinearLayout null_data_layout;
	PullToRefreshScrollView pull_refresh_scrollview;
	MyListView listview_data_layout;
	/**
	 * Next page to request. It starts at 1, goes back to 1 on pull-down, and goes up by one after
	 * each non-empty response, so it is 2 after the first successful load.
	 */
	private int page = 1;
	/**
	 * Index of the expanded row, or -1 when no row is open.
	 */
	private int currentPosition = -1;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_feedback_record);
		titleText("反馈历史");
		// 遮挡层
		load_layout = (RelativeLayout) findViewById(R.id.load_layout);
		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
		null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
		// 初始化遮挡层
		ld = new LoadingLayoutMgr(this, false, "正在加载...");
		load_layout.addView(ld.getLayout());
		// getLoadingLayoutProxy(true, false) sets the header (pull-down) labels, and (false, true)
		// below sets the footer (pull-up) labels.
		pull_refresh_scrollview.getLoadingLayoutProxy(true, false)
				.setLastUpdatedLabel("");
		pull_refresh_scrollview.getLoadingLayoutProxy(true, false)
				.setPullLabel("下拉刷新");
		pull_refresh_scrollview.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel("正在刷新...");
		pull_refresh_scrollview.getLoadingLayoutProxy(true, false)
				.setReleaseLabel("放开以刷新");
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true)
				.setLastUpdatedLabel("");
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载");
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开以加载");
		pull_refresh_scrollview.setScrollingWhileRefreshingEnabled(true);
		// 正在上拉下拉中
		pull_refresh_scrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// 下拉
						if (refreshView.isHeaderShown()) {
							if (NetUtil.isConnect()) {
								page = 1;
								loadData();
							} else {
								// Without onRefreshComplete the refresh indicator would stay shown
								// when no request is sent.
								pull_refresh_scrollview.onRefreshComplete();
								showToast(R.string.toast_connect_fail);
							}

						} else {// 上拉
							if (NetUtil.isConnect()) {
								// page is not reset here, so the request asks for the page after
								// the last one that returned rows.
								loadData();
							} else {
								pull_refresh_scrollview.onRefreshComplete();
								showToast(R.string.toast_connect_fail);
							}

						}
					}
				});
		listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Scans the visible children and collapses the first LinearLayout row whose
				// content is showing, then stops, because at most one row is open. The exact
				// class-name match skips children that are not plain LinearLayout.
				for (int i = 0; i < listview_data_layout.getChildCount(); i++) {
					View layoutView = listview_data_layout.getChildAt(i);
					if (layoutView.getClass().getName()
							.equals("android.widget.LinearLayout")) {
						final TextView tmpView = (TextView) layoutView
								.findViewById(R.id.msg_content);
						final TextView recontent = (TextView) layoutView
								.findViewById(R.id.re_msg_content);
						if (tmpView.getVisibility() == View.VISIBLE) {
							final ImageView imageView = (ImageView) layoutView
									.findViewById(R.id.drop);
							imageView.setImageResource(R.drawable.arrow_down);
							tmpView.setVisibility(View.GONE);
							recontent.setVisibility(View.GONE);
							break;
						}
					}
				}
				final TextView content = (TextView) view
						.findViewById(R.id.msg_content);
				final TextView recontent = (TextView) view
						.findViewById(R.id.re_msg_content);
				final ImageView imageView = (ImageView) view
						.findViewById(R.id.drop);
				// Tapping the open row again only resets the position, because the loop above has
				// already collapsed it. For example, tap row 2 and it opens with currentPosition
				// 2; tap row 2 again and it closes with -1; tap row 2 and then row 5, and row 2
				// closes while row 5 opens.
				if (position == currentPosition) {
					currentPosition = -1;
				} else {
					currentPosition = position;
					content.setVisibility(View.VISIBLE);
					imageView.setImageResource(R.drawable.arrow_up);
					// The reply view is shown only when the item's status is "1".
					if (dataList.get(position).status.equals("1")) {
						recontent.setVisibility(View.VISIBLE);
					} else {
						recontent.setVisibility(View.GONE);
					}
				}
				problemFeedbackAdapter.setCurrPosition(currentPosition);
			}
		});
		// The list is created before the first load so onSuccess can clear it and add to it.
		dataList = new ArrayList<ProblemFeedback>();
		loadData();
	}

	/**
	 * 获取数据
	 */
	private void loadData() {
		new MyHttpRequest(MyUrl.IP
				+ "problemFeedbackController.do?getFeedbackList") {
			@Override
			public void onSuccess(String resultStr) {
				// Every response, whether it has rows or not, removes the overlay and ends the
				// pull refresh.
				load_layout.removeAllViews();
				pull_refresh_scrollview.onRefreshComplete();
				ArrayList<ProblemFeedback> problemFeedbackTemp=new ArrayList<ProblemFeedback>();
				ProblemFeedback[] datas = null;
				try {
					JSONObject json = new JSONObject(resultStr);
					// The rows come from the "obj" field. A JSONException leaves datas null, which
					// is then treated as an empty page.
					datas = MyFunc.jsonParce(json.getString("obj"),
							ProblemFeedback[].class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (datas != null) {
					problemFeedbackTemp.addAll(Arrays.asList(datas));
				}
				if (problemFeedbackTemp != null && problemFeedbackTemp.size() > 0) {
					listview_data_layout.setVisibility(View.VISIBLE);
					null_data_layout.setVisibility(View.GONE);
					// For example, page 1 returns 10 rows, so the list holds 10 and page becomes
					// 2. A pull-up that returns 10 more gives 20 with page 3. A pull-down resets
					// page to 1, and the next response clears the list before adding.
					if (page == 1) {
						dataList.clear();
					}
					page++;
					dataList.addAll(problemFeedbackTemp);
					// The adapter is created on the first non-empty response with the same
					// dataList reference, so later loads only need notifyDataSetChanged.
					if (problemFeedbackAdapter == null) {
						problemFeedbackAdapter = new ProblemFeedbackAdapter(
								FeedbackRecordActivity.this, dataList);
						listview_data_layout.setAdapter(problemFeedbackAdapter);
					} else {
						problemFeedbackAdapter.notifyDataSetChanged();
					}

				} else {
					// page of 2 or more means earlier rows are already shown, so they stay and
					// only a toast appears. An empty first page hides the list and shows the
					// no-data layout.
					if (page >= 2) {
						showToast("没有更多数据了");
					} else {
						listview_data_layout.setVisibility(View.GONE);
						null_data_layout.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailure(String msg) {
				load_layout.removeAllViews();
				pull_refresh_scrollview.onRefreshComplete();
				// A failed request leaves page and dataList unchanged, so the same page is
				// requested on the next pull.
				showToast(R.string.toast_connect_fail);
			}

			public void buildParams() {
				// The page number is sent as a decimal string in pageNo.
				addParam("pageNo", "" + page);
			}
		};
	}
}
