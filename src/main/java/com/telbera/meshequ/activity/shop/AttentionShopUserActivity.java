/*
 * Lists the users on the "customer" concern list page by page, loading the next page when the list
 * comes to rest at its last row, and lets each row be deleted through a swipe menu. Two flags
 * guard loadData: loading blocks a second request while one is in flight, and noMore stops
 * requests after an empty page once some rows exist. page advances only after a page with rows.
 * mMyAttentionList backs the adapter, item clicks and the swipe-menu positions alike. A successful
 * delete removes the row locally and may restart paging from page 1.
 */
package com.telbera.meshequ.activity.shop;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.adapter.MyAttentionAdapter;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.MyAttention;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AttentionShopUserActivity extends SwipeBackActivity {

	private SwipeMenuListView listview_data_layout;
	private LinearLayout null_data_layout;
	private MyAttentionAdapter mMyAttentionAdapter;
	/**
	 * The next page number to request; it goes up only after a page that has rows.
	 */
	private int page = 1;//分页下标
	/**
	 * Used only by the scroll check. buildParams sends the literal "10", so the two must be
	 * changed together.
	 */
	private int pageSize = 10;//每页条数
	private List<MyAttention> mMyAttentionList = new ArrayList<MyAttention>();
	/**
	 * Set when an empty or unreadable page arrives while rows already exist; only a successful
	 * delete clears it.
	 */
	private boolean noMore = false;
	/**
	 * True from the start of a list request until its success or failure callback runs.
	 */
	private boolean loading = false;//是否有分页请求未返回
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_attention_shop_user);
		initSwipeBackView();
		titleText("用户管理");
		listview_data_layout = (SwipeMenuListView) findViewById(R.id.listview_data_layout);
		null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
		
		listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position indexes mMyAttentionList, and the row's id and userType choose the
				// detail screen.
				GoToFriendUtil.goToDetail(AttentionShopUserActivity.this, mMyAttentionList.get(position).id,mMyAttentionList.get(position).userType);
			}
		});
		
		//设置滑动监听
		listview_data_layout.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Loads more only when at least pageSize rows exist and the last row is visible. A
				// first page of 7 rows never asks for page 2, while 10 rows with the last visible
				// index at 9 does.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://当不滚动时
					//判断是否滚动到底部
					if (listview_data_layout.getCount() >= pageSize && 
							listview_data_layout.getLastVisiblePosition() == listview_data_layout.getCount() - 1
							) 
						loadData();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 滚动时
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 是当用户由于之前划动屏幕并抬起手指，屏幕产生惯性滑动时
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
		});
		
		// The swipe menu is set up before the first load, so rows can be swiped as soon as they
		// appear.
		setListMenu();
		loadData();
	}
	
	/**
	 * 获取数据
	 */
	private void loadData() {
		// noMore is checked first, so scrolling to the bottom after the end shows a toast and
		// sends no request.
		if (noMore)
			showToast("没有更多数据了");
		else if (!loading) {
			loading = true;
			new MyHttpRequest(MyUrl.IP + "userConcernController.do?myConcernList") {
				@Override
				public void onSuccess(String resultStr) {
					// loading is cleared before the isFinishing check, so it cannot stay stuck at
					// true.
					loading = false;
					JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
					if (!isFinishing() && jsonObjNotNull(result)) {
						MyAttention[] datas = MyFunc.jsonParce(result.obj, MyAttention[].class);
						ArrayList<MyAttention> mMyAttentionListTemp = new ArrayList<MyAttention>();
						if (datas != null && datas.length > 0)
							mMyAttentionListTemp.addAll(Arrays.asList(datas));
						
						if ((mMyAttentionListTemp != null && mMyAttentionListTemp.size() > 0)) {
							listview_data_layout.setVisibility(View.VISIBLE);
							null_data_layout.setVisibility(View.GONE);
							
							// Clearing on page 1 lets the reload after a delete replace the list
							// instead of duplicating it.
							if (page==1)
								mMyAttentionList.clear();
							page++;
							
							mMyAttentionList.addAll(mMyAttentionListTemp);
							
							if (mMyAttentionAdapter == null){
								mMyAttentionAdapter = new MyAttentionAdapter(AttentionShopUserActivity.this,mMyAttentionList);
								listview_data_layout.setAdapter(mMyAttentionAdapter);	
							} else
								mMyAttentionAdapter.notifyDataSetChanged();
						} else {
							// An empty page shows the empty layout when nothing is loaded;
							// otherwise it marks the end of the list.
							if (mMyAttentionList.size() == 0) {
								listview_data_layout.setVisibility(View.GONE);
								null_data_layout.setVisibility(View.VISIBLE);
							} else 
								noMore = true;
						}
					} else {
						if (mMyAttentionList.size() == 0) {
							listview_data_layout.setVisibility(View.GONE);
							null_data_layout.setVisibility(View.VISIBLE);
						} else 
							noMore = true;
					}
				}
	
				@Override
				public void onFailure(String msg) {
					// A failure clears loading but keeps page, so the next scroll to the bottom
					// retries the same page.
					loading = false;
					showToast(R.string.toast_connect_fail);
				}
	
				@Override
				public void buildParams() {
					addParam("type", "customer");
					addParam("pageNo", "" + page);
					addParam("pageSize", "10");
				}
			};
		}
	}
	
	/**
	 * 设置item滑动菜单
	 */
	private void setListMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Creates one red "删除" item, 90 dp wide, which is menu index 0.
				SwipeMenuItem openItem = new SwipeMenuItem(AttentionShopUserActivity.this);
				openItem.setBackground(new ColorDrawable(getResources().getColor(R.color.text_red)));
				openItem.setWidth(ScreenUtil.dipToPx(AttentionShopUserActivity.this, 90));
				openItem.setTitle("删除");
				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
			}
		};
		listview_data_layout.setMenuCreator(creator);
		
		listview_data_layout.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the only menu item created, so it always means delete.
				final MyAttention mMyAttention = mMyAttentionList.get(position);
				switch (index) {
				case 0:
					delete(mMyAttention);
					break;
				}
			}
		});
	}
	
	/**
	 * 删除关注用户
	 */
	private void delete(final MyAttention mMyAttention) {
		new MyHttpRequest(MyUrl.IP + "userConcernController.do?delete") {
			@Override
			public void onSuccess(String resultStr) {
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				// The server's message is shown whether or not the delete succeeded.
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					mMyAttentionList.remove(mMyAttention);
					// A swipe menu exists only on loaded rows, and the adapter is created with the
					// first rows, so it is set by the time a delete succeeds.
					mMyAttentionAdapter.notifyDataSetChanged();
					if (mMyAttentionList.size() == 0 || !noMore) {
						// Once the last row is removed, or while more pages may remain, paging and
						// noMore are reset and page 1 is reloaded, so users not yet loaded can appear.
						page = 1;
						noMore = false;
						loadData();
					}
				}
			}

			@Override
			public void onFailure(String msg) {
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				// The id of the row being removed is sent as userId.
				addParam("userId", mMyAttention.id);
			}
		};
	}
	
}
