/*
 * Runs a keyword search over live broadcasts of the list type given by the launcher. While the
 * input is empty it shows a search-history panel and server-supplied hot tags; once a search runs
 * it shows a paged result list. Searches start from the keyboard's search or Enter action, a
 * history entry, a tag, or a pull gesture, and each goes through loadData, which posts the
 * keyword, type, page and a page size of 10. The page field is shared by all these entry points:
 * they reset it to 1, and each non-empty response advances it so that a pull-up fetches the next
 * page.
 */
package com.telbera.meshequ.activity.live;

import android.content.Context;
import android.content.Intent;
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
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.view.ListGridExtend.MyListView;
import com.telbera.meshequ.view.other.AutoWrapLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchLiveActivity extends BaseActivity {

    private EditText et_input;
    /**
     * List type taken from the launching intent. It picks the input hint and is sent with every
     * search request; getStringExtra gives null if the extra is absent.
     */
    private String type = "";
    private PullToRefreshScrollView pull_refresh_scrollview;

    private MyListView listview_data_layout;
    private LinearLayout null_data_layout;
    private LinearLayout history_layout;
    private LinearLayout has_history_layout;
    private LinearLayout history_data_layout;
    private LinearLayout null_history_layout;
    private TextView delete_history;
    private LiveAdapter mLiveAdapter;

    /**
     * Backing list handed to LiveAdapter. It is cleared and refilled in place, so the adapter
     * keeps seeing the same list object.
     */
    private List<LiveBean> mLiveBeanList = new ArrayList<LiveBean>();

    /**
     * Stored history split into entries, oldest first, or null when nothing is stored.
     */
    private String[] historyList;

    /**
     * Opens the search screen for one list type, such as "hot", "date" or "near", which initView
     * reads back from the extra.
     */
    public static void launche(Context ctx, String type) {
        Intent intent = new Intent();
        intent.setClass(ctx, SearchLiveActivity.class);
        intent.putExtra("type", type);
        ctx.startActivity(intent);
    }

    private LinearLayout remen_layout;
    private AutoWrapLinearLayout tagContainer;
    /**
     * Hot tags parsed from the server. This is null until getCategory succeeds, so every place
     * that shows remen_layout first checks it for null and length.
     */
    private CategoryData[] categorys;

    /**
     * Next page number to request, starting at 1. Every new search sets it back to 1, and each
     * response that brings items moves it up by one.
     */
    private int page = 1;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_live);
        type = getIntent().getStringExtra("type");
        et_input = (EditText) findViewById(R.id.et_input);
        // Each known type gets its own search hint; any other value keeps the hint from the
        // layout.
        if (!TextUtils.isEmpty(type) && type.equals("hot")) {
            et_input.setHint("搜索热门直播");
        } else if (!TextUtils.isEmpty(type) && type.equals("date")) {
            et_input.setHint("搜索最新直播");
        } else if (!TextUtils.isEmpty(type) && type.equals("near")) {
            et_input.setHint("搜索附近直播");
        }
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                String searchStr = et_input.getText().toString().trim();
                // A hardware Enter arrives as a key-down and then a key-up event. The key-up is
                // consumed without searching, so one press runs only one search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    // Blank input only shows a toast, but it still returns true so the keyboard
                    // action counts as handled.
                    if (TextUtils.isEmpty(searchStr)) {
                        Toast.makeText(SearchLiveActivity.this, "请先输入直播关键词", Toast.LENGTH_SHORT).show();
                        flag = true;
                    } else {
                        // History is stored as "#item1#item2..."; move a repeated search to the end
                        if (!TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil.LIVE_HISTORY))) {
                            String[] historyListTemp = PrefereUtil.getString(PrefereUtil.LIVE_HISTORY).substring(1).split("#");
                            for (int i = 0; i < historyListTemp.length; i++) {
                                if (searchStr.equals(historyListTemp[i])) {
                                    String history = PrefereUtil.getString(PrefereUtil.LIVE_HISTORY) + "#";
                                    history = history.replace("#" + historyListTemp[i] + "#", "#");
                                    PrefereUtil.putString(PrefereUtil.LIVE_HISTORY, history.substring(0, history.length() - 1));
                                    break;
                                }
                            }
                            PrefereUtil.putString(PrefereUtil.LIVE_HISTORY, PrefereUtil.getString(PrefereUtil.LIVE_HISTORY) + "#" + searchStr);
                        } else {
                            PrefereUtil.putString(PrefereUtil.LIVE_HISTORY, "#" + searchStr);
                        }
                        // A typed search always starts from the first page, so the next response
                        // replaces any earlier results.
                        page = 1;
                        loadData(et_input.getText().toString());
                        flag = true;
                    }
                }
                return flag;
            }
        });
        // Typing hides every panel and drops old results, so stale items never sit under a changed
        // keyword. Emptying the input brings back the history, plus the tags if any were loaded.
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
                    if (mLiveBeanList != null && mLiveBeanList.size() > 0) {
                        mLiveBeanList.clear();
                        mLiveAdapter.notifyDataSetChanged();
                    }
                    remen_layout.setVisibility(View.GONE);
                    history_layout.setVisibility(View.GONE);
                    listview_data_layout.setVisibility(View.GONE);
                    null_data_layout.setVisibility(View.GONE);
                } else {
                    // History is rebuilt here so that searches made since the panel was last drawn
                    // show up.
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
        // Draws the stored history once at start-up, before any typing.
        initHistory();
        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hands the clicked item's ids, group, owner and stream URLs to
                // JudgeGoToLiveUtil.GoToLive. The position indexes mLiveBeanList, the same list
                // the adapter shows.
                JudgeGoToLiveUtil.GoToLive(SearchLiveActivity.this, mLiveBeanList.get(position).id, mLiveBeanList.get(position).zhiBoId, mLiveBeanList.get(position).groupId, mLiveBeanList.get(position).ownerId, mLiveBeanList.get(position).rtmpPublishUrl, mLiveBeanList.get(position).rtmpLiveUrls);
            }
        });
        // The first four calls label the pull-down header; the next four label the pull-up footer.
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
                // A pull-down restarts at page 1. A pull-up keeps the current page, so it asks for
                // the next page after the last one loaded.
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {
                        if (!TextUtils.isEmpty(et_input.getText().toString())) {
                            page = 1;
                            loadData(et_input.getText().toString());
                        } else {
                            // Every branch that skips loadData calls onRefreshComplete itself, so
                            // the refresh indicator never stays spinning.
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
     * Parses the stored history string and rebuilds the history rows. Each row, when tapped,
     * searches its term again. The layout shows a placeholder instead when nothing is stored.
     */
    private void initHistory() {
        String search_history = PrefereUtil.getString(PrefereUtil.LIVE_HISTORY);
        if (!TextUtils.isEmpty(search_history)) {
            // substring(1) drops the leading '#', so split gives no empty first entry.
            historyList = search_history.substring(1).split("#");
        } else {
            historyList = null;
        }
        if (historyList != null && historyList.length > 0) {
            has_history_layout.setVisibility(View.VISIBLE);
            null_history_layout.setVisibility(View.GONE);
            history_data_layout.removeAllViews();
            // Walking the array backwards lists the newest search first, because new terms are
            // appended at the end.
            for (int i = historyList.length - 1; i >= 0; i--) {
                View view = View.inflate(this, R.layout.item_history, null);
                TextView tv_history = (TextView) view.findViewById(R.id.tv_history);
                tv_history.setText(historyList[i].toString());
                tv_history.setGravity(Gravity.CENTER_VERTICAL);
                tv_history.setPadding(ScreenUtil.dipToPx(this, 12), ScreenUtil.dipToPx(this, 1), ScreenUtil.dipToPx(this, 12), ScreenUtil.dipToPx(this, 0));
                history_data_layout.addView(view);
                final String tempString = historyList[i];
                tv_history.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setText fires the TextWatcher, which clears old results and hides the
                        // panels before loadData fills the list again.
                        et_input.setText(tempString);
                        et_input.setSelection(tempString.length());
                        page = 1;
                        loadData(et_input.getText().toString());
                    }
                });
            }
            // Clearing stores an empty string, which initHistory later reads as no history.
            delete_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefereUtil.putString(PrefereUtil.LIVE_HISTORY, "");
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
     * Fetches the hot-tag categories once from initView and adds one clickable tag view per entry
     * to tagContainer.
     */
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
                    // The null check in the loop condition skips the loop entirely when parsing
                    // yields nothing.
                    for (int i = 0; categorys != null && i < categorys.length; i++) {
                        View view = getLayoutInflater().inflate(R.layout.item_tag_layout, tagContainer, false);
                        final TextView tagView = (TextView) view.findViewById(R.id.tv_tag);
                        tagView.setText(categorys[i].text);
                        tagView.setPadding(ScreenUtil.dipToPx(SearchLiveActivity.this, 8), ScreenUtil.dipToPx(SearchLiveActivity.this, 8), ScreenUtil.dipToPx(SearchLiveActivity.this, 8), ScreenUtil.dipToPx(SearchLiveActivity.this, 8));
                        tagView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Like a history tap, this fills the input, which fires the
                                // TextWatcher, and then searches from page 1.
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

    /**
     * Requests one page of live items for the keyword and current type. A non-empty reply is shown
     * and advances page. An empty reply on page 1 shows the no-data view; on a later page it only
     * reports that there is no more data.
     */
    private void loadData(String keyword) {
        new MyHttpRequest(MyUrl.IP + "chatRoomController.do?zhiboList") {
            @Override
            public void onSuccess(String resultStr) {
                // The refresh indicator is stopped first so that it ends whatever the reply holds.
                pull_refresh_scrollview.onRefreshComplete();
                history_layout.setVisibility(View.GONE);
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // Nothing is parsed or shown once the activity is finishing; an empty or unusable
                // result takes the same path as an empty page.
                if (!isFinishing() && jsonObjNotNull(result)) {
                    LiveBean[] datas = MyFunc.jsonParce(result.obj, LiveBean[].class);
                    ArrayList<LiveBean> mLiveBeanListTemp = new ArrayList<LiveBean>();
                    mLiveBeanListTemp.addAll(Arrays.asList(datas));
                    if (mLiveBeanListTemp != null && mLiveBeanListTemp.size() > 0) {
                        Tools.hideKeyBoard(SearchLiveActivity.this);
                        remen_layout.setVisibility(View.GONE);
                        listview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);
                        // Page 1 replaces the old results; later pages are added after them.
                        if (page == 1) {
                            mLiveBeanList.clear();
                        }
                        // Example: the first search asks for pageNo 1, gets 10 items, and page
                        // becomes 2. The next pull-up then asks for pageNo 2.
                        page++;
                        mLiveBeanList.addAll(mLiveBeanListTemp);
                        // The adapter is created the first time results arrive; after that it is
                        // only told that the shared list changed.
                        if (mLiveAdapter == null) {
                            mLiveAdapter = new LiveAdapter(SearchLiveActivity.this, mLiveBeanList);
                            listview_data_layout.setAdapter(mLiveAdapter);
                        } else {
                            mLiveAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // page is at least 2 only after an earlier page brought items, so an empty
                        // reply here means the list has run out.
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
                // A network failure keeps the results already shown and page unchanged, so the
                // same page can be pulled again.
                pull_refresh_scrollview.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // Sends the keyword passed in, the screen's type, the current page as text, and a
                // fixed page size of 10.
                addParam("keyword", keyword);
                addParam("type", type);
                addParam("pageNo", page + "");
                addParam("pageSize", "10");
            }
        };
    }
}
