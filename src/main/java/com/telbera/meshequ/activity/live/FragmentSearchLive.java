/*
 * Shows live rooms matching an optional keyword and biaoqian, paged from the zhiboList endpoint.
 * The host calls loadData to restart from page 1 or loadMoreData for the next page, passing the
 * pull-to-refresh view and the current filters each time, since the fragment does not keep them.
 * Both use one loader guarded by isLoading; a non-empty reply hides the keyboard, is appended to
 * mLiveBeanList, which backs the adapter, and advances page. Tapping a row opens a replay or a
 * live room depending on its status.
 */
package com.telbera.meshequ.activity.live;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseFragment;
import com.telbera.meshequ.adapter.LiveAdapter;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.LiveBean;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 全网搜索家加入直播
 */
public class FragmentSearchLive extends BaseFragment {
	private View main;
	private PullToRefreshScrollView pull_refresh_scrollview;
	private MyListView listview_data_layout;
	private LinearLayout null_data_layout;

	/**
	 * Built lazily on the first non-empty page and kept when the view is recreated.
	 */
	private LiveAdapter mLiveAdapter;

	//当前地点经纬度
	private double latitude = 0;
	private double longitude = 0;

	/**
	 * All rows loaded across pages; clicks look up their row here by position.
	 */
	private ArrayList<LiveBean> mLiveBeanList = new ArrayList<LiveBean>();
	// 分页
	private int page = 1;
	// 是否正在加载数据
	private boolean isLoading = false;
	/**
	 * Null with the no-argument constructor, which also leaves latitude and longitude at 0.
	 */
	private Context ctx;

	public FragmentSearchLive(){

	}
	public FragmentSearchLive(Context ctx, double latitude, double longitude) {
		this.ctx = ctx;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		main = inflater.inflate(R.layout.fragment_search_live, container, false);

		return main;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		listview_data_layout = (MyListView) main.findViewById(R.id.listview_data_layout);
		null_data_layout = (LinearLayout) main.findViewById(R.id.null_data_layout);
		// Each onCreateView gives a new list view, but the adapter lives on in the fragment, so it
		// is set on the new view here.
		if (mLiveAdapter != null) {
			listview_data_layout.setAdapter(mLiveAdapter);
		}

		// Status 0 starts a replay with historyId, groupName and url; any other status starts the
		// live room with id and the RTMP publish and live URLs.
		listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 进入直播间
				if(mLiveBeanList.get(position).status == 0){
					JudgeGoToLiveUtil.GoToReplay((Activity) ctx, mLiveBeanList.get(position).historyId, mLiveBeanList.get(position).zhiBoId, mLiveBeanList.get(position).groupId
							, mLiveBeanList.get(position).ownerId, mLiveBeanList.get(position).groupName, mLiveBeanList.get(position).url);
				}else{
					JudgeGoToLiveUtil.GoToLive((Activity) ctx, mLiveBeanList.get(position).id, mLiveBeanList.get(position).zhiBoId, mLiveBeanList.get(position).groupId
							, mLiveBeanList.get(position).ownerId, mLiveBeanList.get(position).rtmpPublishUrl, mLiveBeanList.get(position).rtmpLiveUrls);
				}
			}
		});

	}

	public void loadData(PullToRefreshScrollView pull_refresh_scrollview, String keyword, String biaoqian) {
		this.pull_refresh_scrollview = pull_refresh_scrollview;
		// page is reset only when nothing is pending, so a refresh during a request leaves that
		// request's paging untouched; the loader then drops the call.
		if (!isLoading) {
			page = 1;
		}
		loadData(keyword, biaoqian);
	}

	public void loadMoreData(PullToRefreshScrollView pull_refresh_scrollview, String keyword, String biaoqian) {
		this.pull_refresh_scrollview = pull_refresh_scrollview;
		// page is not tied to the filters, so passing a different keyword here requests the next
		// page number under the new filters.
		loadData(keyword, biaoqian);
	}

	private void loadData(final String keyword, final String biaoqian) {
		// A call made while a request is pending only shows a toast.
		if (isLoading) {
			showToast("正在加载数据");
			return;
		}
		isLoading = true;
		new MyHttpRequest(MyUrl.IP + "chatRoomController.do?zhiboList") {
			@Override
			public void onSuccess(String resultStr) {
				isLoading = false;
				if (pull_refresh_scrollview != null) {
					pull_refresh_scrollview.onRefreshComplete();
				}
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				// If jsonObjNotNull rejects the result, the empty-page handling applies.
				if (jsonObjNotNull(result)) {
					LiveBean[] datas = MyFunc.jsonParce(result.obj, LiveBean[].class);
					ArrayList<LiveBean> mLiveBeanListTemp = new ArrayList<LiveBean>();
					if (datas != null && datas.length > 0) {
						mLiveBeanListTemp.addAll(Arrays.asList(datas));
					}
					// A null ctx also makes a non-empty reply fall into the empty branch.
					if (ctx != null && (mLiveBeanListTemp != null) && mLiveBeanListTemp.size() > 0) {
						// The keyboard is hidden only when rows arrive, so after an empty search
						// it stays up for another query.
						Tools.hideKeyBoard((Activity) ctx);
						listview_data_layout.setVisibility(View.VISIBLE);
						null_data_layout.setVisibility(View.GONE);
						if (page == 1) {
							mLiveBeanList.clear();
						}
						// page moves on only after rows arrive: 10 rows on page 1 make page 2, and
						// an empty page 2 keeps it at 2.
						page++;
						mLiveBeanList.addAll(mLiveBeanListTemp);
						if (mLiveAdapter == null) {
							mLiveAdapter = new LiveAdapter(ctx, mLiveBeanList);
							listview_data_layout.setAdapter(mLiveAdapter);
						} else {
							mLiveAdapter.notifyDataSetChanged();
						}
					} else {
						// From page 2 on, an empty reply keeps the rows already shown and just
						// toasts; on page 1 the empty layout replaces the list.
						if (page >= 2) {
							showToast("没有更多数据了");
						} else {
							listview_data_layout.setVisibility(View.GONE);
							null_data_layout.setVisibility(View.VISIBLE);
						}
					}
				} else {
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
				// Resetting the flag allows a retry of the same page, since page was not advanced.
				isLoading = false;
				if (pull_refresh_scrollview != null) {
					pull_refresh_scrollview.onRefreshComplete();
				}
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				// Empty or null filters are left out of the request, so with neither given the
				// query is paged by pageNo and pageSize alone.
				if(!TextUtils.isEmpty(keyword)){
					addParam("keyword", keyword);
				}
				if(!TextUtils.isEmpty(biaoqian)){
					addParam("biaoqian", biaoqian);
				}
				addParam("pageNo", "" + page);
				addParam("pageSize", "10");
			}
		};
	}
}
