/*
 * Runs a people search by keyword. When the input box is empty it shows the saved search history,
 * and when it has text it shows a paged result list. History is stored as one preference string of
 * "#"-prefixed entries: a keyboard search moves or appends the keyword to the end, and initHistory
 * draws the entries newest first as tappable rows. A keyboard search, a history tap and a
 * pull-down each reset page to 1 before calling loadData, while a pull-up keeps the current page.
 * loadData sends keyword, pageNo and pageSize, then replaces or extends mTalentList, advances page
 * and switches between the list and the empty view.
 */
package com.telbera.meshequ.activity.friend;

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
import com.telbera.meshequ.adapter.TalentAdapter;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.ScreenUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @类描述：搜人才
 */
public class SearchTalentActivity extends BaseActivity {

    private LinearLayout history_layout;
    private TextView delete_history;
    private EditText et_input;
    private LinearLayout null_history_layout;
    private LinearLayout history_data_layout;
    private LinearLayout has_history_layout;

    /**
     * Entries parsed from the preference string in stored order, oldest first; null when nothing
     * is stored.
     */
    private String historyList[];       //历史搜索条目

    private PullToRefreshScrollView pull_refresh_scrollview;
    private MyListView listview_data_layout;
    private LinearLayout null_data_layout;
    private TalentAdapter mTalentAdapter;                            //adapter
    /**
     * Shared with TalentAdapter once it exists; it is cleared and refilled in place so
     * notifyDataSetChanged is enough to refresh the list.
     */
    private List<FriendBean> mTalentList = new ArrayList<FriendBean>();

    /**
     * Next page number to request. For example, a first search that returns results leaves it at
     * 2, so the next pull-up asks for page 2.
     */
    private int page = 1;           //第几页，默认为1

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_talent);

        et_input = (EditText) findViewById(R.id.et_input);
        // The text watcher below uses views that are only found later in initView. This works
        // because it fires only after the text changes, which happens once initView has finished.
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The trimmed text is what goes into history, but loadData is later called with
                // the untrimmed text.
                String searchStr = et_input.getText().toString().trim();
                // event can be null when the action comes from the soft keyboard, hence the null
                // check before reading its key code.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (TextUtils.isEmpty(searchStr)) {
                        Toast.makeText(SearchTalentActivity.this, "请先输入搜索关键词", Toast.LENGTH_SHORT).show();
                        return true;
                    } else {
                        if (!TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil
                                .TALENT_HISTORY))) {                              //历史搜索记录不为空
                            // Entries are stored as "#a#b"; substring(1) drops the leading "#", so
                            // the split gives ["a","b"].
                            String[] historyListTemp = PrefereUtil.getString(PrefereUtil
                                    .TALENT_HISTORY).substring(1).split("#");
                            for (int i = 0; i < historyListTemp.length; i++) {      //遍历所有记录
                                // On a repeat keyword the list is rebuilt without it. For example,
                                // "#a#b#c" searched for "b" becomes "#a#c", and the append below
                                // makes it "#a#c#b", so b is now the newest. The break means only
                                // the first match is removed.
                                if (searchStr.equals(historyListTemp[i])) {         //之前已搜索过该关键字
                                    //去掉该条记录，其余记录保持原样
                                    StringBuilder rest = new StringBuilder();
                                    for (int j = 0; j < historyListTemp.length; j++) {
                                        if (j != i) {
                                            rest.append("#").append(historyListTemp[j]);
                                        }
                                    }
                                    PrefereUtil.putString(PrefereUtil.TALENT_HISTORY, rest.toString());
                                    break;
                                }
                            }
                            // Reads the preference again so the append sees any string rewritten
                            // in the loop above.
                            PrefereUtil.putString(PrefereUtil.TALENT_HISTORY, PrefereUtil
                                    .getString(PrefereUtil.TALENT_HISTORY) + "#" + searchStr);
                        } else {
                            // Starts with "#" so the substring(1) parsing still holds for the
                            // first entry.
                            PrefereUtil.putString(PrefereUtil.TALENT_HISTORY, "#" + searchStr);
                        }

                        page = 1;
                        loadData(et_input.getText().toString());
                        return true;
                    }
                }
                // Returning false leaves other editor actions to their default handling.
                return false;
            }
        });
        //输入框文字变化时切换历史记录与结果列表
        et_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // mTalentList only becomes non-empty after loadData has created mTalentAdapter, so
                // clearing and notifying here cannot reach a null adapter. The empty view stays
                // hidden until loadData decides there are no results.
                if (!TextUtils.isEmpty(s)) {
                    if (mTalentList != null && mTalentList.size() > 0) {
                        mTalentList.clear();
                        mTalentAdapter.notifyDataSetChanged();
                    }
                    history_layout.setVisibility(View.GONE);
                    listview_data_layout.setVisibility(View.VISIBLE);
                    null_data_layout.setVisibility(View.GONE); //VISIBLE在获取到结果后才出现
                } else {
                    // Rebuilds history from the preference, since searches may have changed it
                    // since the last time it was drawn.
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

        initHistory();

        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id
                .pull_refresh_scrollview);
        listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);

        // position indexes mTalentList directly, which matches the adapter's order.
        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //条目点击事件
                GoToFriendUtil.goToDetail(SearchTalentActivity.this, mTalentList.get(position).id, mTalentList.get(position).userType);
            }
        });

        //设置刷新与加载的提示文字
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setRefreshingLabel
                ("正在刷新...");
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

        // (false, true) selects the footer proxy, which is shown during a pull-up; the block above
        // configured the header proxy for pull-down.
        pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
        pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setRefreshingLabel
                ("正在加载...");
        pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
        pull_refresh_scrollview.setScrollingWhileRefreshingEnabled(true);
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Each branch that does not call loadData must call onRefreshComplete itself;
                // otherwise the refresh indicator keeps spinning.
                if (refreshView.isHeaderShown()) {   //判断是否是下拉刷新操作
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
                } else {   //上拉加载
                    if (NetUtil.isConnect()) {
                        if (!TextUtils.isEmpty(et_input.getText().toString())) {
                            // page is not reset, so the request asks for the page after the last
                            // one that returned results.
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
     * Fills history_data_layout from the stored string and toggles between the has-history and
     * no-history layouts.
     */
    private void initHistory() {
        String search_history = PrefereUtil.getString(PrefereUtil.TALENT_HISTORY);

        if (!TextUtils.isEmpty(search_history)) {
            // Drops the leading "#" so the split gives no empty first entry.
            historyList = search_history.substring(1).split("#");
        } else {
            historyList = null;
        }
        if (historyList != null && historyList.length > 0) {
            has_history_layout.setVisibility(View.VISIBLE);
            null_history_layout.setVisibility(View.GONE);
            history_data_layout.removeAllViews();

            // Iterates backwards because new entries are appended at the end, so the newest is
            // shown first.
            for (int i = historyList.length - 1; i >= 0; i--) {
                View view = View.inflate(this, R.layout.item_history, null);
                TextView tv_history = (TextView) view.findViewById(R.id.tv_history);
                tv_history.setText(historyList[i].toString());
                tv_history.setGravity(Gravity.CENTER_VERTICAL);
                tv_history.setPadding(ScreenUtil.dipToPx(this, 12), ScreenUtil.dipToPx(this, 1),
                        ScreenUtil.dipToPx(this, 12), ScreenUtil.dipToPx(this, 0));
                history_data_layout.addView(view);

                // A final copy so each click listener keeps its own entry.
                final String tempString = historyList[i];
                tv_history.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setText triggers the text watcher, which clears old results and shows
                        // the list area before the new load. A history tap does not reorder the
                        // stored history.
                        et_input.setText(tempString);
                        et_input.setSelection(tempString.length());

                        page = 1;
                        loadData(tempString);
                    }
                });
            }
            //清除历史记录
            delete_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the stored string is emptied; the old rows stay in history_data_layout
                    // but are hidden because their parent layout is set to GONE.
                    PrefereUtil.putString(PrefereUtil.TALENT_HISTORY, "");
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
        // The request is built as an anonymous subclass. Its buildParams reads the page field
        // itself rather than a copy taken when loadData was called.
        new MyHttpRequest(MyUrl.IP + "friendController.do?findFriend") {

            @Override
            public void onSuccess(String resultStr) {
                // Every success path ends the pull-to-refresh indicator, including the error
                // branches below.
                pull_refresh_scrollview.onRefreshComplete();
                history_layout.setVisibility(View.GONE);
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);

                // isFinishing stops a closing activity from being updated; otherwise the response
                // is used only when result passes jsonObjNotNull.
                if (!isFinishing() && jsonObjNotNull(result)) {

                    FriendBean[] datas = MyFunc.jsonParce(result.obj, FriendBean[].class);
                    ArrayList<FriendBean> mTalentListTemp = new ArrayList<FriendBean>();
                    mTalentListTemp.addAll(Arrays.asList(datas));

                    // The list was just created, so the null test always passes and only the size
                    // decides the branch.
                    if (mTalentListTemp != null && mTalentListTemp.size() > 0) {
                        Tools.hideKeyBoard(SearchTalentActivity.this);
                        listview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);
                        // Page 1 replaces the results and later pages append to them; page
                        // advances only after a non-empty response.
                        if (page == 1) {
                            mTalentList.clear();
                        }
                        page++;
                        mTalentList.addAll(mTalentListTemp);

                        // The adapter is created on the first non-empty result and bound to
                        // mTalentList; later loads only notify it.
                        if (mTalentAdapter == null) {
                            mTalentAdapter = new TalentAdapter(SearchTalentActivity.this, mTalentList);
                            listview_data_layout.setAdapter(mTalentAdapter);
                        } else {
                            mTalentAdapter.notifyDataSetChanged();
                        }
                    } else {                                //列表数据为空
                        // page >= 2 means earlier results are on screen, so a toast keeps them
                        // visible instead of replacing them with the empty view.
                        if (page >= 2) {                    //加载更多
                            showToast("没有更多数据了");
                        } else {
                            listview_data_layout.setVisibility(View.GONE);
                            null_data_layout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {                                   //返回数据异常
                    if (page >= 2) {                        //加载更多
                        showToast("没有更多数据了");
                    } else {
                        listview_data_layout.setVisibility(View.GONE);
                        null_data_layout.setVisibility(View.VISIBLE);

                    }
                }
            }

            @Override
            public void onFailure(String msg) {

                // page is left unchanged on failure, so a retry asks for the same page again.
                pull_refresh_scrollview.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("keyword", keyword);                       //关键字
                // The page size is fixed at 10 rows per request.
                addParam("pageNo", "" + page);
                addParam("pageSize", "10");
            }
        };
    }
}
