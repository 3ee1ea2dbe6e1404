/*
 * Shows a paged, pull-to-refresh list of shared items of one category, picked by the "shareType"
 * intent extra and fetched from the server ten at a time along with the current location. initView
 * wires up the publish button, the refresh gestures and item taps, then calls loadData for the
 * first page. The page field is shared by the refresh listener, the request parameters and the
 * success handler: it is reset to 1 on pull-down, advanced after each non-empty page, and decides
 * whether results replace or extend mData4Show. Tapping an item opens the detail screen with that
 * item's id and type.
 */
package com.telbera.meshequ.activity.jshare;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.share.JSharePublishActivity;
import com.telbera.meshequ.adapter.JShareMainListAdater;
import com.telbera.meshequ.bean.JShareBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.layoutmanager.LoadingLayoutMgr;
import com.telbera.meshequ.popupwindow.AuthTipsPopwindow;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JShareMainListActivity extends BaseActivity {

	private RelativeLayout load_layout;
	private PullToRefreshScrollView pull_refresh_scrollview;
	private MyListView listview_data_layout;
	private LinearLayout null_data_layout;
	private LoadingLayoutMgr ld;
	private JShareMainListAdater mAdapter;

	/**
	 * Next page number to request; while it is 1, a successful non-empty response replaces the
	 * list instead of appending to it.
	 */
	private int page = 1;

	/**
	 * The adapter holds this same list, so it is changed in place and notifyDataSetChanged picks
	 * up the changes.
	 */
	private List<JShareBean> mData4Show = new ArrayList<JShareBean>();

	private int shareType = 0;
	private String shareTitle = "";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_jshare_mainlist);

		shareType = getIntent().getIntExtra("shareType", 0);
		shareTitle = getIntent().getStringExtra("shareTitle");
		// Concatenating with "" means a missing extra shows as the text "null" instead of passing
		// null.
		titleText("" + shareTitle);
		ImageButton rightBtn = setRightBtn(R.drawable.ic_myfb);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (Tools.isUnLogin()) {
					toLogin(JShareMainListActivity.this);
				} else {
					// Type 1 skips the user-type check; its button is also hidden further down.
					if (shareType != 1) {
						// users with type 0 are shown the authentication tips instead
						int userType = PrefereUtil.getInt(PrefereUtil.USERTYPE,
								0);
						if (userType == 0) {
							AuthTipsPopwindow mShareThingsPopupWindow = new AuthTipsPopwindow(
									JShareMainListActivity.this);
							mShareThingsPopupWindow.showAtLocation(
									(View) findViewById(R.id.parent_ll),
									Gravity.CENTER, 0, 0);
							return;
						}
					}

					Intent intent = new Intent();
					intent.setClass(JShareMainListActivity.this,
							JSharePublishActivity.class);
					intent.putExtra("shareType", shareType);
					startActivity(intent);
				}
			}
		});
		if (shareType == 1) {
			rightBtn.setVisibility(View.GONE);
		} else {
			rightBtn.setVisibility(View.VISIBLE);
		}

		load_layout = (RelativeLayout) findViewById(R.id.load_layout);
		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
		null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);

		ld = new LoadingLayoutMgr(this, false, "正在加载...");
		load_layout.addView(ld.getLayout());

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
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载");
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开以加载");

		pull_refresh_scrollview.setScrollingWhileRefreshingEnabled(true);

		pull_refresh_scrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// A pull-down restarts at page 1. A pull-up requests the current page
						// value, which has already been advanced past the last loaded page.
						// Offline, onRefreshComplete is still called so the refresh indicator
						// stops.
						if (refreshView.isHeaderShown()) {
							if (NetUtil.isConnect()) {
								page = 1;
								loadData();
							} else {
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

		listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mData4Show directly, which lines up with the rows because the
				// adapter shows this same list.
				JShareBean shareData = mData4Show.get(position);
				if (shareData != null) {
					Intent intentAct = new Intent(JShareMainListActivity.this,JShareMainDetailActivity.class);
					intentAct.putExtra("shareId", "" + shareData.id);
					intentAct.putExtra("shareType", shareData.getShareType());
					startActivity(intentAct);
				}
			}
		});

		loadData();
	}

	/**
	 * Replaced on every request; kept as a field so both callbacks can hide the dialog.
	 */
	CommitProgress cp;

	private void loadData() {
		cp = new CommitProgress(this, "正在连接");
		new MyHttpRequest(MyUrl.IP + "serviceController.do?getChildServiceList&type="+getShareStrByType()) {
			@Override
			public void onSuccess(String resultStr) {
				cp.hide();
				JsonResult result = MyFunc
						.jsonParce(resultStr, JsonResult.class);
				// Clears the initial loading indicator added in initView; on later responses the
				// container is already empty.
				load_layout.removeAllViews();
				pull_refresh_scrollview.onRefreshComplete();
				ArrayList<JShareBean> shareBeanListTmp = new ArrayList<JShareBean>();
				// The payload in result.obj is parsed as an array; null or empty means the server
				// returned no items for this page.
				JShareBean[] datas = MyFunc.jsonParce(result.obj,
						JShareBean[].class);
				if (datas != null && datas.length > 0) {
					shareBeanListTmp.addAll(Arrays.asList(datas));
					if (shareBeanListTmp!= null && shareBeanListTmp.size() > 0) {
						listview_data_layout.setVisibility(View.VISIBLE);
						null_data_layout.setVisibility(View.GONE);

						// Example: the first load sends pageNo=1, clears the list and sets page to
						// 2; a pull-up then sends pageNo=2, appends ten more items and sets page
						// to 3.
						if (page == 1) {
							mData4Show.clear();
						}
						page++;

						mData4Show.addAll(shareBeanListTmp);
						// The adapter is created lazily, on the first non-empty page.
						if (mAdapter == null) {
							mAdapter = new JShareMainListAdater(JShareMainListActivity.this,mData4Show, false);
							listview_data_layout.setAdapter(mAdapter);
						} else
							mAdapter.notifyDataSetChanged();

					}
				} else {
					// An empty page after earlier pages only shows a toast and keeps the list. An
					// empty first page switches to the empty-state layout.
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
				cp.hide();
				load_layout.removeAllViews();
				pull_refresh_scrollview.onRefreshComplete();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				// Sends the current page value together with a fixed size of 10 and the location
				// stored in MyApplication.
				addParam("pageNo", "" + page);
				addParam("pageSize", "" + "10");
				addParam("longitude", "" + MyApplication.curLongitude);
				addParam("latitude", "" + MyApplication.curLatitude);
			}

		};
	}
	
	/**
	 * Maps shareType to the request's type parameter. Values without a case, such as 5, fall back
	 * to "share", the same as 0.
	 */
	private String getShareStrByType(){
		String shareStr = "share";
		switch (shareType) {
		case 0:
			shareStr = "share"; 
			break;
		case 1:
			shareStr = "publiship"; 
			break;
		case 2:
			shareStr = "skill"; 
			break;
		case 3:
			shareStr = "commodity"; 
			break;
		case 4:
			shareStr = "activity"; 
			break;
		case 8:
			shareStr = "seekhelp"; 
			break;
		}
		return shareStr;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
