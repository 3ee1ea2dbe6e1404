/*
 * Searches mood shares by keyword and shows the results in a paged pull-to-refresh list, with a
 * search history kept in preferences as one string where every entry is prefixed by '#'. A
 * keyboard submit records the keyword in that history and calls loadData, which posts keyword,
 * page and a page size of 10 to the server and either replaces or extends the shared result list.
 * Typing switches the screen between the history panel and the results area. A broadcast receiver,
 * registered in initView and unregistered in onDestroy, reloads the list or patches one item when
 * shares change elsewhere; the search field, pull gestures, history rows and receiver all share
 * the page and list fields.
 */
package com.telbera.meshequ.activity.share;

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
import com.telbera.meshequ.adapter.MoodShareAdapter;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.MoodShare;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.ScreenUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.UpdateItemDataUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 心情分享搜索
 */

public class SearchMoodShareActivity extends BaseActivity {
    /**
     * history_layout wraps the whole history panel; inside it has_history_layout holds the rows
     * and null_history_layout is shown when nothing is saved.
     */
    private LinearLayout history_layout, has_history_layout,
            history_data_layout, null_history_layout;
    private TextView delete_history;
    /**
     * Saved keywords in stored order, oldest first; null when the preference is empty.
     */
    private String[] historyList;
    private MyListView listview_data_layout;
    private EditText et_input;
    private PullToRefreshScrollView pull_refresh_scrollview;
    private LinearLayout null_data_layout;
    /**
     * Same list instance the adapter is built on, so clearing or adding here plus
     * notifyDataSetChanged updates the list view.
     */
    private ArrayList<MoodShare> mMoodShareList = new ArrayList<MoodShare>();
    private MoodShareAdapter mMoodShareAdapter;
    /**
     * Next page number to request: reset to 1 for a new search and incremented only after a
     * non-empty page arrives.
     */
    private int page = 1;
    private Receiver mReceiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        unregisterReceiver(mReceiver);
    }

    /**
     * The text watcher is attached before the layouts it uses are looked up; it only reads them
     * when the text changes later, after initView has assigned them.
     */
    protected void initView() {
        setContentView(R.layout.activity_search_moodshare);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telbera.meshequ.update.main.moodshare");
        mReceiver = new Receiver();
        registerReceiver(mReceiver, intentFilter);
        et_input = (EditText) findViewById(R.id.et_input);

        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                String searchStr = et_input.getText().toString().trim();
                // Accepts the soft keyboard's search action as well as a hardware Enter key; event
                // is null for many IME actions, hence the null check.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                        || ((event != null)
                        && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    if (TextUtils.isEmpty(searchStr)) {
                        Toast.makeText(SearchMoodShareActivity.this,
                                "请先输入分享关键词", Toast.LENGTH_SHORT).show();
                        return true;
                    } else {
                        // 保存搜索记录
                        if (!TextUtils.isEmpty(PrefereUtil
                                .getString(PrefereUtil.SHARE_HISTORY))) {
                            // The leading '#' is removed before splitting, otherwise the first
                            // element would be empty: "#cat#dog" becomes "cat#dog" and then [cat,
                            // dog].
                            String[] historyListTemp = PrefereUtil
                                    .getString(PrefereUtil.SHARE_HISTORY)
                                    .substring(1).split("#");
                            for (int i = 0; i < historyListTemp.length; i++) {
                                if (searchStr.equals(historyListTemp[i])) {
                                    // Removes an existing copy so the keyword moves to the end;
                                    // with "#cat#dog" and "cat": append '#' to get "#cat#dog#",
                                    // replace "#cat#" with "#" to get "#dog#", strip the trailing
                                    // '#' to get "#dog".
                                    PrefereUtil.putString(
                                            PrefereUtil.SHARE_HISTORY,
                                            (PrefereUtil
                                                    .getString(PrefereUtil.SHARE_HISTORY) + "#")
                                                    .replace("#" + historyListTemp[i] + "#", "#")
                                                    .replaceAll("#$", ""));
                                    break;
                                }

                            }
                            // Appends the newest keyword last, continuing the example to
                            // "#dog#cat"; initHistory lists rows in reverse, so it appears first.
                            PrefereUtil.putString(PrefereUtil.SHARE_HISTORY,
                                    PrefereUtil.getString(PrefereUtil.SHARE_HISTORY)
                                            + "#" + searchStr);
                        } else {
                            // The first entry also gets the leading '#', keeping the format the
                            // substring(1) parsing expects.
                            PrefereUtil.putString(PrefereUtil.SHARE_HISTORY, "#" + searchStr);
                        }
                        // A submitted search starts at page 1, so onSuccess replaces the current
                        // results instead of appending.
                        page = 1;
                        // 加载数据
                        loadData(et_input.getText().toString());
                        return true;
                    }
                }
                // Returning false leaves other editor actions to their default handling.
                return false;
            }
        });
        et_input.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {
                // Non-empty text hides the history and shows the result area; emptying the field
                // rebuilds the history from preferences, so keywords saved since the last rebuild
                // appear.
                if (!TextUtils.isEmpty(s)) {

                    // Old results are dropped on every edit; the adapter is non-null here because
                    // the list is only filled in onSuccess, which also creates the adapter.
                    if (mMoodShareList != null && mMoodShareList.size() > 0) {
                        mMoodShareList.clear();
                        mMoodShareAdapter.notifyDataSetChanged();
                    }

                    history_layout.setVisibility(View.GONE);
                    listview_data_layout.setVisibility(View.VISIBLE);
                    null_data_layout.setVisibility(View.GONE);
                } else {
                    initHistory();
                    history_layout.setVisibility(View.VISIBLE);
                    listview_data_layout.setVisibility(View.GONE);
                    null_data_layout.setVisibility(View.GONE);
                }
            }
        });

        history_layout = (LinearLayout) findViewById(R.id.history_layout);
        has_history_layout = (LinearLayout) findViewById(R.id.has_history_layout);
        history_data_layout = (LinearLayout) findViewById(R.id.history_data_layout);
        null_history_layout = (LinearLayout) findViewById(R.id.null_history_layout);
        delete_history = (TextView) findViewById(R.id.delete_history);
        // Fills the history panel once at start, before any text is typed.
        initHistory();

        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
        // 点击跳转到详情
        listview_data_layout
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // position indexes mMoodShareList directly, which matches the adapter
                        // because both use the same list.
                        ShareDetailActivity.launche(SearchMoodShareActivity.this,
                                mMoodShareList.get(position), false, false,
                                false);
                    }
                });

        // 设置下拉刷新
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false)
                .setLastUpdatedLabel("");
        // Proxy (true, false) sets the pull-down header labels used for refreshing.
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false)
                .setPullLabel("下拉刷新");
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false)
                .setRefreshingLabel("正在刷新...");
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false)
                .setReleaseLabel("放开以刷新");

        // Proxy (false, true) sets the pull-up footer labels used for loading the next page.
        pull_refresh_scrollview.getLoadingLayoutProxy(false, true)
                .setLastUpdatedLabel("");
        pull_refresh_scrollview.getLoadingLayoutProxy(false, true)
                .setPullLabel("上拉加载");
        pull_refresh_scrollview.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("正在加载...");
        pull_refresh_scrollview.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("放开以加载");

        pull_refresh_scrollview.setScrollingWhileRefreshingEnabled(true);

        pull_refresh_scrollview
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

                    public void onRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {

                        // A header pull restarts from page 1; a footer pull keeps the current
                        // page, which onSuccess has already advanced past the last loaded page.
                        if (refreshView.isHeaderShown()) {

                            if (NetUtil.isConnect()) {
                                if (!TextUtils.isEmpty(et_input.getText().toString())) {
                                    page = 1;
                                    // 加载数据
                                    loadData(et_input.getText().toString());
                                } else {
                                    // The refresh indicator must be stopped by hand whenever no
                                    // request is sent, or it keeps spinning.
                                    pull_refresh_scrollview.onRefreshComplete();
                                    showToast("请先输入搜索关键词");
                                }
                            } else {
                                pull_refresh_scrollview.onRefreshComplete();
                                showToast(R.string.toast_connect_fail);
                            }
                        } else {
                            // No page reset here, so the request asks for the page after the ones
                            // already shown.
                            if (NetUtil.isConnect()) {
                                if (!TextUtils.isEmpty(et_input.getText().toString())) {
                                    // 加载数据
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
    }

    /**
     * 初始化历史记录列表
     */
    private void initHistory() {
        String search_history = PrefereUtil.getString(PrefereUtil.SHARE_HISTORY);
        if (!TextUtils.isEmpty(search_history)) {
            // Same "#a#b" parsing as the save logic in initView.
            historyList = search_history.substring(1).split("#");
        } else {
            historyList = null;
        }
        if (historyList != null && historyList.length > 0) {
            has_history_layout.setVisibility(View.VISIBLE);
            null_history_layout.setVisibility(View.GONE);
            // Clearing first keeps repeated calls from stacking duplicate rows.
            history_data_layout.removeAllViews();

            // Iterates from the end so the most recently searched keyword is shown at the top.
            for (int i = historyList.length - 1; i >= 0; i--) {
                View view = View.inflate(this, R.layout.item_history, null);
                TextView tv_history = (TextView) view
                        .findViewById(R.id.tv_history);
                tv_history.setText(historyList[i].toString());
                tv_history.setGravity(Gravity.CENTER_VERTICAL);
                tv_history.setPadding(ScreenUtil.dipToPx(this, 12), ScreenUtil.dipToPx(this, 1), ScreenUtil.dipToPx(this, 12), ScreenUtil.dipToPx(this, 0));
                history_data_layout.addView(view);

                // Final copy so each row's click listener captures its own keyword.
                final String tempString = historyList[i];
                tv_history.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // setText fires the text watcher, which hides the history and clears old
                        // results before the request is made.
                        et_input.setText(tempString);
                        et_input.setSelection(tempString.length());
                        page = 1;
                        loadData(tempString);
                    }
                });
            }

            // Clearing the preference alone does not remove the rows; they are only hidden, and
            // the next initHistory finds the empty string and shows the empty-history view.
            delete_history.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    PrefereUtil.putString(PrefereUtil.SHARE_HISTORY, "");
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
     * 加载数据
     */
    private void loadData(final String keyword) {

        // The endpoint is appended to MyUrl.IP; the success and failure callbacks and buildParams
        // are overridden on an anonymous MyHttpRequest.
        new MyHttpRequest(MyUrl.IP + "shareController.do?datagridForApp") {

            public void onSuccess(String resultStr) {
                // The refresh animation is ended first, whatever the response holds.
                pull_refresh_scrollview.onRefreshComplete();
                history_layout.setVisibility(View.GONE);
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // isFinishing keeps a response that arrives after the activity is closing from
                // touching its views.
                if (!isFinishing() && jsonObjNotNull(result)) {
                    MoodShare[] datas = MyFunc.jsonParce(result.obj, MoodShare[].class);
                    ArrayList<MoodShare> mMoodShareListTemp = new ArrayList<MoodShare>();
                    mMoodShareListTemp.addAll(Arrays.asList(datas));

                    if (mMoodShareListTemp != null
                            && mMoodShareListTemp.size() > 0) {
                        Tools.hideKeyBoard(SearchMoodShareActivity.this);
                        listview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);
                        // Page 1 replaces the results; any later page is appended. Example: a
                        // search gets 10 items and page becomes 2; a footer pull loads page 2,
                        // appends it, and page becomes 3.
                        if (page == 1) {
                            mMoodShareList.clear();
                        }
                        // Only a non-empty page advances the counter, so after an empty result a
                        // further footer pull asks for the same page number again.
                        page++;
                        mMoodShareList.addAll(mMoodShareListTemp);
                        // The adapter is created lazily on the first non-empty result and bound to
                        // the shared list.
                        if (mMoodShareAdapter == null) {
                            mMoodShareAdapter = new MoodShareAdapter(
                                    SearchMoodShareActivity.this, mMoodShareList,
                                    false, true);
                            listview_data_layout.setAdapter(mMoodShareAdapter);
                        } else {
                            mMoodShareAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // page >= 2 means earlier pages are already shown, so they stay and only a
                        // toast is given; on page 1 the empty-data view replaces the list.
                        if (page >= 2) {
                            showToast("没有更多数据了");
                        } else {
                            listview_data_layout.setVisibility(View.GONE);
                            null_data_layout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // The same end-of-data handling applies when the response does not pass the
                    // result checks.
                    if (page >= 2) {
                        showToast("没有更多数据了");
                    } else {
                        listview_data_layout.setVisibility(View.GONE);
                        null_data_layout.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Only stops the indicator and shows a toast; page and the current results stay as
            // they were.
            public void onFailure(String msg) {
                pull_refresh_scrollview.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            public void buildParams() {
                addParam("keyword", keyword);
                // page is read when the parameters are built, so it must be set before loadData is
                // called.
                addParam("pageNo", page + "");
                addParam("pageSize", "10");
            }
        };
    }

    /**
     * Listens only for the action registered in initView and passes matching intents to
     * updateAllMoodShareData.
     */
    class Receiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.telbera.meshequ.update.main.moodshare")) {
                updateAllMoodShareData(intent);
            }
        }
    }

    /**
     * 更新所有心情数据
     *
     * @param intent
     */
    private void updateAllMoodShareData(Intent intent) {
        // Without an id the whole result set is reloaded from page 1 using the current field text;
        // with an id, only that item is updated.
        String id = intent.getStringExtra("id");
        String option = intent.getStringExtra("option");
        if (TextUtils.isEmpty(id)) {
            page = 1;
            loadData(et_input.getText().toString());
        } else {
            // id, option, the shared list, the adapter and both views are handed to
            // UpdateItemDataUtil, which applies the change to the single item.
            UpdateItemDataUtil.updateItemShareData(id, option, mMoodShareList,
                    mMoodShareAdapter, listview_data_layout, null_data_layout);
        }

    }
}
