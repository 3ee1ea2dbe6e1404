/*
 * Searches past live-stream replays by keyword, showing stored search history and server-supplied
 * category tags until a keyword is entered. A search can start from the keyboard's search action,
 * a history row or a tag. Each of these paths resets page to 1 and calls loadData, which requests
 * one page of ten results and either replaces or extends mLiveBeanList before refreshing the
 * shared LiveAdapter. Pulling down reloads the first page and pulling up fetches the next one, and
 * page advances only after a non-empty page arrives. Search history is kept in preferences as one
 * string in which each entry is preceded by '#', oldest first.
 */
package com.telbera.meshequ.activity.live;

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
import com.telbera.meshequ.adapter.LiveAdapter;
import com.telbera.meshequ.bean.CategoryData;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.LiveBean;
import com.telbera.meshequ.util.EmptyUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.ScreenUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;
import com.telbera.meshequ.view.other.AutoWrapLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * @Description 回看搜索        qiniuController.do?getStreamHistory&keyword=&pageNo=&pageSize=
 */
public class SearchReplayActivity extends BaseActivity {

    private LinearLayout has_history_layout, null_history_layout, null_data_layout;
    private PullToRefreshScrollView pull_refresh_scrollview;        // 滚动
    /**
     * Entries parsed from the stored history string in stored order, oldest first; null when
     * nothing is stored.
     */
    private String[] historyList; // 存储的字符串文本
    /**
     * Tags returned by getCategory; while this is null or empty, each place that toggles the
     * hot-tag section keeps it hidden.
     */
    private CategoryData[] categorys;
    private LinearLayout remen_layout, history_layout, history_data_layout; // 历史记录布局
    private TextView delete_history;
    private EditText et_input;
    private AutoWrapLinearLayout tagContainer;
    private MyListView listview_data_layout;
    private LiveAdapter mLiveAdapter;
    /**
     * Backing list shared with mLiveAdapter, so it is cleared and filled in place rather than
     * replaced.
     */
    private ArrayList<LiveBean> mLiveBeanList = new ArrayList<>();
    /**
     * Page number sent with the next request; reset to 1 for each new search and incremented only
     * when a request returns at least one item.
     */
    private int page = 1;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_replay);

        et_input = (EditText) findViewById(R.id.et_input);
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String searchStr = et_input.getText().toString().trim();
                // The soft keyboard's search key arrives as IME_ACTION_SEARCH, possibly with a
                // null event, while a hardware Enter arrives as key events; both are treated as a
                // search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // A hardware Enter produces both a down and an up event; only the down runs
                    // the search, and the up is consumed so it does nothing else.
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    if (TextUtils.isEmpty(searchStr)) {
                        Toast.makeText(SearchReplayActivity.this, "请先输入直播关键词", Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    // Moves the keyword to the end of the history string so it becomes the newest
                    // entry without a duplicate. Example: stored "#a#b#c" and search "b" gives
                    // "#a#b#c#", then "#a#c#", then "#a#c", and finally "#a#c#b".
                    if (!TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil.REPLAY_HISTORY))) {
                        String[] historyListTemp = PrefereUtil.getString(PrefereUtil.REPLAY_HISTORY).substring(1).split("#");
                        for (int i = 0; i < historyListTemp.length; i++) {
                            if (searchStr.equals(historyListTemp[i])) {
                                // 只移除完全相同的那条记录，不影响以其开头的其他记录
                                String history = PrefereUtil.getString(PrefereUtil.REPLAY_HISTORY) + "#";
                                // The trailing '#' added above lets the last entry match the
                                // "#entry#" pattern too; that extra character is dropped again
                                // before saving.
                                history = history.replace("#" + historyListTemp[i] + "#", "#");
                                PrefereUtil.putString(PrefereUtil.REPLAY_HISTORY, history.substring(0, history.length() - 1));
                                break;
                            }
                        }
                        PrefereUtil.putString(PrefereUtil.REPLAY_HISTORY, PrefereUtil.getString(PrefereUtil.REPLAY_HISTORY) + "#" + searchStr);
                    } else {
                        // The first entry still gets a leading '#', which the substring(1) used
                        // when parsing relies on.
                        PrefereUtil.putString(PrefereUtil.REPLAY_HISTORY, "#" + searchStr);
                    }
                    page = 1;
                    // Sends the untrimmed text, while history stores the trimmed value.
                    loadData(et_input.getText().toString());

                    return true;
                }
                return false;
            }
        });
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text hides history, tags, results and the empty-data view and clears
                // old results, so nothing shows until a search returns; clearing the field
                // restores history and, when categories loaded, the tags.
                if (!TextUtils.isEmpty(s)) {
                    if (mLiveBeanList != null && mLiveBeanList.size() > 0) {
                        mLiveBeanList.clear();
                        mLiveAdapter.notifyDataSetChanged();
                    }

                    remen_layout.setVisibility(View.GONE);
                    history_layout.setVisibility(View.GONE);
                    listview_data_layout.setVisibility(View.GONE);
                    null_data_layout.setVisibility(View.GONE);
                } else {
                    // Rebuilds the history rows from preferences so searches made since the last
                    // build appear.
                    initHistory();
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
        initHistory(); // 初始化历史记录

        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the replay only when checkLogin(false) returns true; position indexes
                // mLiveBeanList directly because the adapter is built on that same list.
                if (checkLogin(false)) {
                    ReplayListHistoryActivity.launche(SearchReplayActivity.this, mLiveBeanList.get(position).id);
                }
            }
        });

        // Header (pull-down) and footer (pull-up) labels are set separately through the two flag
        // combinations of the loading-layout proxy.
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
        pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
        pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
        pull_refresh_scrollview.setScrollingWhileRefreshingEnabled(true); // 设置刷新时是否允许滚动
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A header pull restarts at page 1; a footer pull keeps page, which already points
                // at the next page after the last successful load.
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {
                        if (!TextUtils.isEmpty(et_input.getText().toString())) {
                            page = 1;
                            loadData(et_input.getText().toString());
                        } else {
                            // Paths that start no request must end the refresh themselves or the
                            // indicator keeps spinning; loadData ends it in both of its callbacks.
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

        // Categories load asynchronously; until they arrive, categorys stays null and the tag
        // section stays hidden.
        getCategory();
    }

    // 设置历史记录
    private void initHistory() {
        // Stored form is like "#a#b#c"; dropping the first '#' and splitting gives {"a","b","c"}.
        String search_history = PrefereUtil.getString(PrefereUtil.REPLAY_HISTORY);
        if (!TextUtils.isEmpty(search_history)) {
            historyList = search_history.substring(1).split("#");
        } else {
            historyList = null;
        }
        if (historyList != null && historyList.length > 0) {
            has_history_layout.setVisibility(View.VISIBLE);
            null_history_layout.setVisibility(View.GONE);
            // 先移除子View 在添加 ，这样就可以解决不会重复累加添加
            history_data_layout.removeAllViews();
            // 最新搜索的记录在最上边
            for (int i = historyList.length - 1; i >= 0; i--) {
                View view = View.inflate(this, R.layout.item_history, null);
                final TextView tv_history = (TextView) view.findViewById(R.id.tv_history);
                tv_history.setText(historyList[i].toString());
                tv_history.setGravity(Gravity.CENTER_VERTICAL);
                tv_history.setPadding(ScreenUtil.dipToPx(this, 12), ScreenUtil.dipToPx(this, 1), ScreenUtil.dipToPx(this, 12), ScreenUtil.dipToPx(this, 0));
                history_data_layout.addView(view);

                final String tempString = historyList[i];
                tv_history.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Setting the text fires afterTextChanged, which hides history and clears
                        // old results before loadData refills the list.
                        et_input.setText(tempString);
                        et_input.setSelection(tempString.length());
                        page = 1;
                        loadData(et_input.getText().toString());
                    }
                });
            }
            // Clearing only empties the stored string and swaps visibility; the rows stay inside
            // history_data_layout, hidden, until a later rebuild removes them.
            delete_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefereUtil.putString(PrefereUtil.REPLAY_HISTORY, "");
                    has_history_layout.setVisibility(View.GONE);
                    null_history_layout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            has_history_layout.setVisibility(View.GONE);
            null_history_layout.setVisibility(View.VISIBLE);
        }
    }

    // 获取类别数据
    private void getCategory() {
        // No parameters are added to this request; the response is parsed as a JSON array of
        // CategoryData.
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
                    if (categorys == null) {
                        return;
                    }
                    for (int i = 0; i < categorys.length; i++) {
                        // Each tag is inflated against tagContainer with attachToRoot false so its
                        // layout params come from the container, then added explicitly at the end
                        // of the loop.
                        View view = getLayoutInflater().inflate(R.layout.item_tag_layout, tagContainer, false);
                        final TextView tagView = (TextView) view.findViewById(R.id.tv_tag);
                        tagView.setText(categorys[i].text);
                        tagView.setPadding(ScreenUtil.dipToPx(SearchReplayActivity.this, 8), ScreenUtil.dipToPx(SearchReplayActivity.this, 8), ScreenUtil.dipToPx(SearchReplayActivity.this, 8), ScreenUtil.dipToPx(SearchReplayActivity.this, 8));
                        tagView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same flow as a history row: the text change hides the idle
                                // sections, then page 1 is requested.
                                et_input.setText(tagView.getText().toString());
                                et_input.setSelection(tagView.getText().toString().length());
                                page = 1;
                                loadData(et_input.getText().toString());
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

    private void loadData(String keyword) {
        new MyHttpRequest(MyUrl.IP + "qiniuController.do?getStreamHistory") {
            @Override
            public void onSuccess(String resultStr) {
                // Ends the pull indicator first, since a search may have started from a pull as
                // well as from the keyboard, history or a tag.
                pull_refresh_scrollview.onRefreshComplete();
                history_layout.setVisibility(View.GONE);
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // isFinishing stops view updates once the activity is closing; jsonObjNotNull from
                // the base class decides whether result.obj is read.
                if (!isFinishing() && jsonObjNotNull(result)) {
                    // result.obj is itself a JSON string, parsed here as an array of LiveBean.
                    LiveBean[] datas = MyFunc.jsonParce(result.obj, LiveBean[].class);
                    ArrayList<LiveBean> mLiveBeanListTemp = new ArrayList<>();
                    mLiveBeanListTemp.addAll(Arrays.asList(datas));

                    if (mLiveBeanListTemp != null && mLiveBeanListTemp.size() > 0) {
                        remen_layout.setVisibility(View.GONE);
                        listview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);

                        // Page 1 replaces the list and later pages append: after page 1 succeeds
                        // page becomes 2, so the next pull-up requests pageNo=2 and adds to the
                        // list.
                        if (page == 1) {
                            mLiveBeanList.clear();
                        }
                        page++;
                        mLiveBeanList.addAll(mLiveBeanListTemp);

                        // The adapter is created on the first non-empty result and reused
                        // afterwards through notifyDataSetChanged.
                        if (mLiveAdapter == null) {
                            mLiveAdapter = new LiveAdapter(SearchReplayActivity.this, mLiveBeanList);
                            listview_data_layout.setAdapter(mLiveAdapter);
                        } else {
                            mLiveAdapter.notifyDataSetChanged();
                        }
                    } else if (page >= 2) {
                        showToast("没有更多数据了");
                    } else {
                        // An empty first page shows the no-data view and, if categories loaded,
                        // the tags again.
                        if (categorys != null && categorys.length > 0) {
                            remen_layout.setVisibility(View.VISIBLE);
                        } else {
                            remen_layout.setVisibility(View.GONE);
                        }
                        listview_data_layout.setVisibility(View.GONE);
                        null_data_layout.setVisibility(View.VISIBLE);
                    }
                } else if (page >= 2) {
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

            @Override
            public void onFailure(String msg) {
                // Failure leaves page and the current list unchanged, so a retried pull asks for
                // the same page.
                pull_refresh_scrollview.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // keyword is captured from the enclosing method's parameter by this anonymous
                // subclass; pageSize is fixed at 10, matching the page step.
                addParam("keyword", keyword);
                addParam("pageNo", "" + page);
                addParam("pageSize", "10");
            }
        };
    }
}
