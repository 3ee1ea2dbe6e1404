/*
 * Runs a group search screen with a keyword field, a search history kept in preferences, category
 * tags fetched from the server and a paged result list inside a pull-to-refresh scroll view.
 * Typing hides the tag and history panels and clears old results; clearing the field brings them
 * back. Submitting a keyword, tapping a history entry or tapping a tag records or fills the
 * keyword and calls loadData for page 1. Pulling down reloads page 1, pulling up asks for the next
 * page, and an update broadcast reloads page 1. The shared page counter drives all of this: it is
 * reset to 1 for a fresh search and advanced only when a page returns items.
 */
package com.telbera.meshequ.activity.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.adapter.GroupAdapter;
import com.telbera.meshequ.bean.CategoryData;
import com.telbera.meshequ.bean.GroupBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.EmptyUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.ScreenUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.view.ListGridExtend.MyListView;
import com.telbera.meshequ.view.other.AutoWrapLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchGroupActivity extends BaseActivity {

	private EditText et_input;
	private LinearLayout remen_layout;
	private AutoWrapLinearLayout tagContainer;


	private LinearLayout history_layout, has_history_layout, history_data_layout, null_history_layout;
	private TextView delete_history;
	/**
	 * History entries parsed from the stored "#a#b#c" string, oldest first; null when nothing is
	 * stored.
	 */
	private String[] historyList;


	private PullToRefreshScrollView pull_refresh_scrollview;
	private GroupAdapter mGroupAdapter;
	private LinearLayout null_data_layout;
	private MyListView listview_data_layout;
	/**
	 * Next page number to request; it stays unchanged when a request fails or returns nothing, so
	 * a retry asks for the same page.
	 */
	private int page = 1;
	/**
	 * The adapter is built on this same list instance, so it is only ever cleared and appended to
	 * in place, never replaced.
	 */
	private List<GroupBean> mGroupBeanList = new ArrayList<GroupBean>();

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initView.
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search_group);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.telbera.meshequ.update.main.group");
		mReceiver = new Receiver();
		registerReceiver(mReceiver,intentFilter);

		et_input = (EditText) findViewById(R.id.et_input);
		et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				String searchStr = et_input.getText().toString().trim();

				// event is null for plain IME actions, so the Enter check guards against null
				// before reading the key code.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (TextUtils.isEmpty(searchStr)) {
						Toast.makeText(SearchGroupActivity.this, "请先输入搜索关键词", Toast.LENGTH_SHORT).show();
					} else {

						// History is stored as one string with a leading '#' before each entry;
						// substring(1) drops the first '#' so split yields no empty first element.
						if (!TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil.GROUP_HISTORY))) {
							String[] historyListTemp = PrefereUtil.getString(PrefereUtil.GROUP_HISTORY).substring(1).split("#");
							for (int i = 0; i < historyListTemp.length; i++) {
								// A repeated keyword is removed from its old place and appended
								// below, so it moves to the newest end. For example, "#a#b#c"
								// searched with "b" becomes "#a#c" and then "#a#c#b". Only the
								// first match is removed.
								if (searchStr.equals(historyListTemp[i])) {
									StringBuilder rest = new StringBuilder();
									for (int j = 0; j < historyListTemp.length; j++) {
										if (j != i) {
											rest.append("#").append(historyListTemp[j]);
										}
									}
									PrefereUtil.putString(PrefereUtil.GROUP_HISTORY, rest.toString());
									break;
								}
							}
							PrefereUtil.putString(PrefereUtil.GROUP_HISTORY, PrefereUtil.getString(PrefereUtil.GROUP_HISTORY) + "#" + searchStr);
						} else {
							PrefereUtil.putString(PrefereUtil.GROUP_HISTORY, "#" + searchStr);
						}

						page = 1;
						loadData(et_input.getText().toString());
					}
					// Returning true consumes the search or Enter action; other editor actions
					// fall through with false.
					return true;
				}
				return false;
			}
		});

		// Typing switches the screen to result mode and empties the list; erasing everything
		// rebuilds the history panel and shows the tags again if any have loaded.
		et_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {


				if (!TextUtils.isEmpty(s)) {

					// The list only gains items inside loadData, which creates the adapter first,
					// so the adapter is non-null whenever this list is non-empty.
					if (mGroupBeanList != null && mGroupBeanList.size() > 0) {
						mGroupBeanList.clear();
						mGroupAdapter.notifyDataSetChanged();
					}

					remen_layout.setVisibility(View.GONE);
					history_layout.setVisibility(View.GONE);
					listview_data_layout.setVisibility(View.VISIBLE);
					null_data_layout.setVisibility(View.GONE);
				} else {
					// 内容为空
					initHistory();
					// categorys stays null until getCategory succeeds, so the tag panel is only
					// shown once tags exist.
					if (categorys != null && categorys.length > 0) {
						remen_layout.setVisibility(View.VISIBLE);
					} else {
						remen_layout.setVisibility(View.GONE);
					}
					history_layout.setVisibility(View.VISIBLE);
					listview_data_layout.setVisibility(View.GONE);
					null_data_layout.setVisibility(View.GONE);
				}


			}
		});
		remen_layout = (LinearLayout) findViewById(R.id.remen_layout);
		tagContainer = (AutoWrapLinearLayout) findViewById(R.id.tag_container);

		history_layout = (LinearLayout) findViewById(R.id.history_layout);
		has_history_layout = (LinearLayout) findViewById(R.id.has_history_layout);
		history_data_layout = (LinearLayout) findViewById(R.id.history_data_layout);
		null_history_layout = (LinearLayout) findViewById(R.id.null_history_layout);
		delete_history = (TextView) findViewById(R.id.delete_history);

		// Must run after the history views are looked up above, since it sets their visibility and
		// fills history_data_layout.
		initHistory();

		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
		null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
		listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mGroupBeanList directly, which matches because the adapter
				// displays this same list.
				JudgeAddToGroupUtil.judgeAddToGroup(SearchGroupActivity.this,mGroupBeanList.get(position).id, mGroupBeanList.get(position).groupId, mGroupBeanList.get(position).isMain);

			}
		});
		// The proxy with (true, false) sets the pull-down header labels; (false, true) below sets
		// the pull-up footer labels.
		pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
		pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

		pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		pull_refresh_scrollview.setScrollingWhileRefreshingEnabled(true);
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Header shown means a pull-down, which restarts at page 1; otherwise it is a
				// pull-up that requests the current page value, the next page after the last
				// loaded one. Each branch that starts no request calls onRefreshComplete itself so
				// the indicator stops; loadData calls it in both of its callbacks.
				if (refreshView.isHeaderShown()) {
					if (NetUtil.isConnect()) {
						if (!TextUtils.isEmpty(et_input.getText().toString())) {
							page = 1;
							loadData(et_input.getText().toString());
						} else {
							pull_refresh_scrollview.onRefreshComplete();
							showToast("请先输入搜索关键词");
						}
					} else {
						pull_refresh_scrollview.onRefreshComplete();
						showToast(R.string.toast_connect_fail);
					}
				} else {
					if (NetUtil.isConnect()) {
						if (!TextUtils.isEmpty(et_input.getText().toString())) {
							loadData(et_input.getText().toString());
						} else {
							pull_refresh_scrollview.onRefreshComplete();
							showToast("请先输入搜索关键词");
						}
					} else {
						pull_refresh_scrollview.onRefreshComplete();
						showToast(R.string.toast_connect_fail);
					}
				}
			}
		});
		getCategory();
	}


	/**
	 * Rebuilds the history rows from preferences on each call, removing the old rows first so
	 * entries are not duplicated.
	 */
	private void initHistory() {
		String search_history = PrefereUtil.getString(PrefereUtil.GROUP_HISTORY);
		if (!TextUtils.isEmpty(search_history)) {
			historyList = search_history.substring(1).split("#");
		} else {
			historyList = null;
		}
		if (historyList != null && historyList.length > 0) {
			has_history_layout.setVisibility(View.VISIBLE);
			null_history_layout.setVisibility(View.GONE);
			history_data_layout.removeAllViews();
			// 如果包含历史记录那么添加历史记录
			for (int i = historyList.length - 1; i >= 0; i--) {
				View view = View.inflate(this,
						R.layout.item_history, null);
				TextView tv_history = (TextView) view
						.findViewById(R.id.tv_history);
				tv_history.setText(historyList[i].toString());
				tv_history.setGravity(Gravity.CENTER_VERTICAL);
				tv_history.setPadding(ScreenUtil.dipToPx(this, 12), ScreenUtil.dipToPx(this, 1), ScreenUtil.dipToPx(this, 12), ScreenUtil.dipToPx(this, 0));

				history_data_layout.addView(view);
				// A final copy of the entry, because the click listener captures it after the loop
				// moves on.
				final String tempString = historyList[i];
				tv_history.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						et_input.setText(tempString);
						et_input.setSelection(tempString.length());
						page = 1;
						loadData(tempString);
					}
				});
			}
			// Clearing empties the stored string and hides the rows; the old row views stay until
			// the next initHistory rebuilds them.
			delete_history.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PrefereUtil.putString(PrefereUtil.GROUP_HISTORY, "");
					has_history_layout.setVisibility(View.GONE);
					null_history_layout.setVisibility(View.VISIBLE);
				}
			});
		} else {
			has_history_layout.setVisibility(View.GONE);
			null_history_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Tags from the server; read by the text watcher and loadData to decide whether the tag panel
	 * may be shown.
	 */
	private CategoryData[] categorys;

	private void getCategory() {
		new MyHttpRequest(MyUrl.IP + "groupController.do?groupFlagombobox") {

			@Override
			public void onSuccess(String resultStr) {
				if (EmptyUtil.noEmpty(resultStr)) {
					categorys = MyFunc.jsonParce(resultStr, CategoryData[].class);
					if (categorys != null && categorys.length > 0) {
						remen_layout.setVisibility(View.VISIBLE);
					} else {
						remen_layout.setVisibility(View.GONE);
					}
					// The null check in the loop condition skips the loop when parsing gave no
					// array.
					for (int i = 0; categorys != null && i < categorys.length; i++) {
						// Inflating against tagContainer without attaching gives the tag that
						// container's layout params; it is added at the end of each pass.
						View view = getLayoutInflater().inflate(R.layout.item_tag_layout, tagContainer, false);
						final TextView tagView = (TextView) view.findViewById(R.id.tv_tag);
						tagView.setText(categorys[i].text);
						tagView.setPadding(ScreenUtil.dipToPx(SearchGroupActivity.this, 8), ScreenUtil.dipToPx(SearchGroupActivity.this, 8), ScreenUtil.dipToPx(SearchGroupActivity.this, 8), ScreenUtil.dipToPx(SearchGroupActivity.this, 8));
						tagView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Putting the tag text in the field also fires the text watcher,
								// which switches to result mode before the search starts.
								et_input.setText(tagView.getText().toString());
								et_input.setSelection(tagView.getText().toString().length());
								page = 1;
								loadData(tagView.getText().toString());
							}
						});
						tagContainer.addView(view);
					}
				}
			}

			@Override
			public void onFailure(String msg) {
			}

			@Override
			public void buildParams() {
			}
		};
	}

	/**
	 * Searches with the given keyword at the current page; buildParams reads page when the request
	 * builds its parameters.
	 */
	private void loadData(String keyword) {
		new MyHttpRequest(MyUrl.IP + "groupController.do?searchGroup") {

			@Override
			public void onSuccess(String resultStr) {
				// Stops the refresh indicator first, whatever the response holds.
				pull_refresh_scrollview.onRefreshComplete();
				history_layout.setVisibility(View.GONE);
				JsonResult result = MyFunc.jsonParce(resultStr,JsonResult.class);
				if (!isFinishing() && jsonObjNotNull(result)) {
					GroupBean[] datas = MyFunc.jsonParce(result.obj,GroupBean[].class);
					ArrayList<GroupBean> mGroupBeanListTemp = new ArrayList<GroupBean>();
					mGroupBeanListTemp.addAll(Arrays.asList(datas));
					if (mGroupBeanListTemp != null && mGroupBeanListTemp.size() > 0) {
						Tools.hideKeyBoard(SearchGroupActivity.this);
						remen_layout.setVisibility(View.GONE);
						listview_data_layout.setVisibility(View.VISIBLE);
						null_data_layout.setVisibility(View.GONE);
						// Page 1 replaces the list, later pages append. For example, a fresh
						// search sends pageNo 1, clears the list, adds up to 10 items and sets
						// page to 2; a pull-up then sends pageNo 2 and appends, leaving page at 3.
						if (page == 1) {
							mGroupBeanList.clear();
						}
						page++;
						mGroupBeanList.addAll(mGroupBeanListTemp);
						// The adapter is created when the first results arrive; later loads only
						// notify it.
						if (mGroupAdapter == null) {
							mGroupAdapter = new GroupAdapter(SearchGroupActivity.this, mGroupBeanList);
							listview_data_layout.setAdapter(mGroupAdapter);
						} else {
							mGroupAdapter.notifyDataSetChanged();
						}
					} else {
						// page of 2 or more means an earlier page already returned items, so an
						// empty page marks the end and the shown list is kept. An empty first page
						// shows the empty layout instead.
						if (page >= 2) {
							showToast("没有更多数据了");
						} else {
							if (categorys != null && categorys.length > 0) {
								remen_layout.setVisibility(View.VISIBLE);
							} else {
								remen_layout.setVisibility(View.GONE);
							}
							listview_data_layout.setVisibility(View.GONE);
							null_data_layout.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// Same handling when the result object fails the check: the end-of-data toast
					// after earlier pages, the empty layout otherwise.
					if (page >= 2) {
						showToast("没有更多数据了");
					} else {
						if (categorys != null && categorys.length > 0) {
							remen_layout.setVisibility(View.VISIBLE);
						} else {
							remen_layout.setVisibility(View.GONE);
						}
						listview_data_layout.setVisibility(View.GONE);
						null_data_layout.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailure(String msg) {
				// page is left as it was, so pulling again retries the same page.
				pull_refresh_scrollview.onRefreshComplete();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("keyword", keyword);
				addParam("pageNo", page + "");
				// Page size is fixed at 10 items.
				addParam("pageSize",10 + "");
			}
		};
	}

	/**
	 * Restarts the search at page 1 with the text now in the field, leaving the intent's contents
	 * unread.
	 */
	private void updateAllGroupData(Intent intent) {
		page = 1;
		loadData(et_input.getText().toString());
	}
	private Receiver mReceiver;
	class Receiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the one action registered in initView triggers a reload.
			if (intent.getAction().equals("com.telbera.meshequ.update.main.group")){
				updateAllGroupData(intent);
			}
		}
	}
}
