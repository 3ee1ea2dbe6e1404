/*
 * Lists one user's shares, fetched from the server page by page. A long press on an item opens a
 * menu to view it or, for the user's own shares, delete it. The public loadData resets to the
 * first page and loadMoreData continues from the current one; both go through the private
 * loadData, which the isLoading flag keeps to one request at a time. A successful delete sends the
 * Main_Update_MoodShare broadcast, which this fragment's own Receiver also gets and answers by
 * reloading or patching the list.
 */
package com.telbera.meshequ.activity.namecard;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.telbera.meshequ.activity.share.ShareDetailActivity;
import com.telbera.meshequ.adapter.MoodShareAdapter;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.MoodShare;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.MenuCenterDialog;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.UpdateItemDataUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 名片分享
 *
 */
public class FragmentCard02 extends BaseFragment{

	private Context ctx;
	private Receiver mReceiver;
	private MyListView listview_data_layout;
	private MoodShareAdapter mMoodShareAdapter;
	/**
	 * The adapter is built on this same list instance, so later changes only need
	 * notifyDataSetChanged.
	 */
	private ArrayList<MoodShare> mMoodShareList = new ArrayList<>();
	/**
	 * The 1-based page number the next request asks for; it goes up only when a non-empty page
	 * arrives.
	 */
	private int page = 1;
	/**
	 * Set while a request is in flight and cleared in both onSuccess and onFailure.
	 */
	private boolean isLoading = false;

	/**
	 * Supplied by the caller on each load so its refresh indicator can be stopped when the
	 * response comes back.
	 */
	private PullToRefreshScrollView pull_refresh_scrollview;
	private String userId;
	private LinearLayout null_data_layout;

	private CommitProgress cp;

	private View main;

	@SuppressLint("ValidFragment")
	public FragmentCard02(Context ctx, String userId) {
		this.ctx = ctx;
		this.userId = userId;
	}

	public FragmentCard02() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		main = inflater.inflate(R.layout.fragment_card_02, container, false);
		return main;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastConstant.Main_Update_MoodShare);
		mReceiver = new Receiver();
		// This uses the ctx given to the two-argument constructor, or the host activity when
		// the fragment was recreated. The receiver is unregistered in onDestroy.
		if (ctx == null) ctx = getActivity();
		ctx.registerReceiver(mReceiver, intentFilter);

		listview_data_layout= (MyListView) main.findViewById(R.id.listview_data_layout);
		null_data_layout = (LinearLayout) main
				.findViewById(R.id.null_data_layout);
		listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is used directly as an index into mMoodShareList.
				ShareDetailActivity.launche(ctx,
						mMoodShareList.get(position), true, false, false);
			}
		});

		//长按删除
		listview_data_layout
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view,
												   final int position, long id) {
						ArrayList<MenuCenterDialog.DlgItem> arrayList = new ArrayList<>();
						arrayList.add(new MenuCenterDialog.DlgItem("1", "查看详情"));
						// The delete item is offered only when the stored user id equals the
						// share's userId; menu code "1" opens the detail and "2" asks for
						// deletion.
						if (PrefereUtil.getString(PrefereUtil.USERID).equals(
								mMoodShareList.get(position).userId)) {
							arrayList.add(new MenuCenterDialog.DlgItem("2", "删除"));
						}
						new MenuCenterDialog(ctx,
								new MenuCenterDialog.ItemClickInterface() {
									@Override
									public void onClick(String code) {
										if (code.equals("1")) {
											ShareDetailActivity.launche(ctx,
													mMoodShareList.get(position), true, false, false);
										} else if (code.equals("2")) {
											//删除
											new TipDialog(ctx,
													new TipDialog.TipInterface() {
														@Override
														public void okClick() {
															// The server delete happens only after the user
															// confirms in the tip dialog.
															deleteShare(mMoodShareList
																	.get(position).id);
														}

														@Override
														public void cancelClick() {
														}
													}).setTip("是否删除这个分享？").show();
										}
									}
								}, arrayList, "请选择").show();
						return true;
					}
				});
	}

	public void loadData(PullToRefreshScrollView pull_refresh_scrollview) {
		this.pull_refresh_scrollview = pull_refresh_scrollview;
		// Resetting to page 1 makes the next non-empty response replace the list instead of
		// appending to it.
		page = 1;
		loadData();
	}

	public void loadMoreData(PullToRefreshScrollView pull_refresh_scrollview) {
		this.pull_refresh_scrollview = pull_refresh_scrollview;
		loadData();
	}

	private void loadData() {
		// A call made while a request is pending is dropped with a toast, not queued.
		if (isLoading) {
			showToast("正在加载数据");
			return;
		}
		isLoading = true;
		new MyHttpRequest(MyUrl.IP + "shareController.do?getMyShares") {
			@Override
			public void onSuccess(String resultStr) {
				isLoading = false;
				// The refresh indicator is stopped before the response is parsed, whatever the
				// result.
				if (pull_refresh_scrollview != null) pull_refresh_scrollview.onRefreshComplete();

				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				if (jsonObjNotNull(result)) {
					MoodShare[] datas = MyFunc.jsonParce(result.obj, MoodShare[].class);
					ArrayList<MoodShare> mMoodShareListTemp = new ArrayList<>();
					if (datas != null && datas.length > 0) {
						mMoodShareListTemp.addAll(Arrays.asList(datas));}
					if (mMoodShareListTemp != null
							&& mMoodShareListTemp.size() > 0) {
						listview_data_layout.setVisibility(View.VISIBLE);
						null_data_layout.setVisibility(View.GONE);
						// Page 1 replaces the list and later pages append. For example, after
						// pages 1 and 2 have loaded, page is 3; a refresh sets it to 1, the
						// response clears and refills the list, and page becomes 2.
						if (page == 1)
							mMoodShareList.clear();
						page++;
						mMoodShareList.addAll(mMoodShareListTemp);
						if (mMoodShareAdapter == null) {
							mMoodShareAdapter = new MoodShareAdapter(ctx,  mMoodShareList, false, false);
							listview_data_layout.setAdapter(mMoodShareAdapter);
						} else {
							mMoodShareAdapter.notifyDataSetChanged();
						}

					} else {
						// An empty page with page >= 2 means earlier data is still on screen, so
						// only a toast is shown; an empty first page switches to the empty-data
						// layout.
						if (page >= 2) {
							showToast("没有更多数据了");
						} else {
							listview_data_layout.setVisibility(View.GONE);
							null_data_layout.setVisibility(View.VISIBLE);
						}
					}
				}else {
					// A result that fails jsonObjNotNull follows the same rule as an empty page.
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
				if (pull_refresh_scrollview != null) pull_refresh_scrollview.onRefreshComplete();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("userId", "" + userId);
				addParam("pageNo", page + "");
				// The page size is fixed at 10, the same threshold the Receiver uses to decide on
				// a full reload after a delete.
				addParam("pageSize", "" + 10);
			}
		};
	}

	private void deleteShare(final String shareId) {
		cp = new CommitProgress(ctx, "正在连接");

		new MyHttpRequest(MyUrl.IP + "shareController.do?delete") {
			@Override
			public void onSuccess(String resultStr) {
				// The progress dialog is hidden in both the success and the failure callback.
				cp.hide();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				// On success the deleted id is broadcast with option "delete", and the registered
				// Receiver then updates the list.
				if (jsonIsSuccess(result)) {
					Intent i = new Intent();
					i.setAction(BroadcastConstant.Main_Update_MoodShare);
					i.putExtra("id", shareId);
					i.putExtra("option", "delete");
					ctx.sendBroadcast(i);
				}
			}

			@Override
			public void onFailure(String msg) {
				cp.hide();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("ids", shareId);
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onActivityCreated.
		ctx.unregisterReceiver(mReceiver);
	}

	class Receiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastConstant.Main_Update_MoodShare)) {
				String id = intent.getStringExtra("id");
				String option = intent.getStringExtra("option");

				// A delete while the list holds at most one page (10 items) reloads page 1 from
				// the server, and a broadcast without an id also reloads. Any other case is
				// patched in place by UpdateItemDataUtil; for example, a delete with 25 items
				// loaded is patched, not reloaded.
				if(!TextUtils.isEmpty(option) && option.equals("delete")
						&& mMoodShareList != null && mMoodShareList.size() <= 10) {
					page = 1;
					loadData();
				} else if (TextUtils.isEmpty(id)) {
					page = 1;
					loadData();
				} else {
					UpdateItemDataUtil.updateItemShareData(id, option, mMoodShareList, mMoodShareAdapter, listview_data_layout, null_data_layout);
				}
			}
		}
	}

}
