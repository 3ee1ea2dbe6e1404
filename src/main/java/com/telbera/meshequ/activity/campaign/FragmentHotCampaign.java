/*
 * Loads a paged list of hot campaigns from the server into a list view and opens a campaign's
 * detail page when an item is tapped. The host drives the loading: loadData(scrollView) restarts
 * from page 1 and loadMoreData(scrollView) fetches the next page. Both share page, isLoading and
 * mCampaignList with the private loader, which also ends the scroll view's refresh animation.
 * updateItemData passes single-item changes to UpdateItemDataUtil together with the same list and
 * adapter.
 */
package com.telbera.meshequ.activity.campaign;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseFragment;
import com.telbera.meshequ.adapter.CampaignAdapter;
import com.telbera.meshequ.bean.Campaign;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.UpdateItemDataUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;

public class FragmentHotCampaign extends BaseFragment {
	private View main;

	private MyListView listview_data_layout;
	private LinearLayout null_data_layout;

	private PullToRefreshScrollView pull_refresh_scrollview;

	private CampaignAdapter mCampaignAdapter;
	private ArrayList<Campaign> mCampaignList = new ArrayList<Campaign>();
	private int page = 1;
	private boolean isLoading = false;
	private Context ctx;

	/**
	 * Public no-arg constructor, which Android needs in order to re-create the fragment from saved
	 * state.
	 */
	public FragmentHotCampaign() {

	}

	/**
	 * Only this constructor sets ctx up front. With the no-arg constructor ctx is taken from the
	 * host activity in onActivityCreated.
	 */
	public FragmentHotCampaign(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		main = inflater.inflate(R.layout.fragment_hot_campaign, container,
				false);
		return main;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (ctx == null) {
			ctx = getActivity();
		}
		// The network callbacks touch these views, so loads should start only after this method
		// has run.
		listview_data_layout = (MyListView) main
				.findViewById(R.id.listview_data_layout);
		null_data_layout = (LinearLayout) main
				.findViewById(R.id.null_data_layout);

		listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CampaignDetailActivity.launche(ctx,
						mCampaignList.get(position).id,false);
			}
		});
	}

	public void loadData(PullToRefreshScrollView pull_refresh_scrollview) {
		this.pull_refresh_scrollview = pull_refresh_scrollview;
		// A refresh resets page to 1, so the next successful response replaces the list instead of
		// appending to it.
		page = 1;
		loadData();
	};

	public void loadMoreData(PullToRefreshScrollView pull_refresh_scrollview) {
		this.pull_refresh_scrollview = pull_refresh_scrollview;
		// Keeps page as the last successful load left it, which already points at the following
		// page.
		loadData();
	};

	private void loadData() {
		// Only one request runs at a time. A call made while a request is in flight just shows a
		// toast and is dropped, and both callbacks clear the flag.
		if (isLoading) {
			showToast("正在加载数据");
		} else {
			isLoading = true;
			new MyHttpRequest(MyUrl.IP
					+ "campaignController.do?nearCampaignList") {
				@Override
				public void onSuccess(String resultStr) {
					isLoading = false;
					if (pull_refresh_scrollview != null)
						pull_refresh_scrollview.onRefreshComplete();

					JsonResult result = MyFunc.jsonParce(resultStr,
							JsonResult.class);
					if (jsonObjNotNull(result)) {
						Campaign[] datas = MyFunc.jsonParce(
								result.obj, Campaign[].class);
						ArrayList<Campaign> mCampaignListTemp = new ArrayList<Campaign>();
						if (datas != null && datas.length > 0) {
							mCampaignListTemp.addAll(Arrays.asList(datas));
						}
						// Items are shown only when ctx is set. With ctx null the response is
						// handled like an empty page.
						if (ctx != null && mCampaignListTemp != null
								&& mCampaignListTemp.size() > 0) {
							listview_data_layout.setVisibility(View.VISIBLE);
							null_data_layout.setVisibility(View.GONE);
							// Example: a refresh sends pageNo=1 and ten items arrive, so the list
							// is cleared, refilled and page becomes 2. loadMoreData then sends
							// pageNo=2 and appends. page advances only when items arrive, so an
							// empty page is requested again on the next call.
							if (page == 1) {
								mCampaignList.clear();
							}
							page++;
							mCampaignList.addAll(mCampaignListTemp);
							// The adapter is built once over mCampaignList itself, so later loads
							// only change that list and notify.
							if (mCampaignAdapter == null) {
								mCampaignAdapter = new CampaignAdapter(ctx,
										mCampaignList, false);
								listview_data_layout
										.setAdapter(mCampaignAdapter);
							} else {
								mCampaignAdapter.notifyDataSetChanged();
							}
						} else {
							// An empty page after at least one loaded page means the end was
							// reached: the current items stay and only a toast appears. On page 1
							// the empty layout replaces the list.
							if (page >= 2) {
								showToast("没有更多数据了");
							} else {
								listview_data_layout.setVisibility(View.GONE);
								null_data_layout.setVisibility(View.VISIBLE);
							}
						}
					}else{
						// A result without obj is handled the same way as an empty page.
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
					isLoading = false;
					if (pull_refresh_scrollview != null)
						pull_refresh_scrollview.onRefreshComplete();
					showToast(R.string.toast_connect_fail);
				}

				@Override
				public void buildParams() {
					addParam("type", "hot");
					// pageNo is the 1-based page counter when the request is built, with ten items
					// per page.
					addParam("pageNo", page + "");
					addParam("pageSize", "10");
				}
			};
		}
	}

	public void updateItemData(String id, String option) {
		// Passes the shared list, adapter and both layouts, so the change is applied to the same
		// data the list view shows.
		UpdateItemDataUtil.updateItemCampaignData(id, option,
				mCampaignList, mCampaignAdapter, listview_data_layout,
				null_data_layout);
	}

}
