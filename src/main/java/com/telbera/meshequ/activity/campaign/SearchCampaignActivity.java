/*
 * Runs a campaign search screen that takes a keyword, keeps a search history in preferences, shows
 * category tags as quick searches, and lists paged results in a pull-to-refresh scroll view. A
 * search can come from the keyboard search action, a history entry, a category tag, a pull gesture
 * or a broadcast, and each path ends in loadData. The loadData callback replaces or extends
 * mCampaignList and switches between the tag, history, result and empty layouts. The fields page,
 * mCampaignList and categorys are shared by all these callbacks. initView registers a broadcast
 * receiver that onDestroy unregisters.
 */
package com.telbera.meshequ.activity.campaign;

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
import com.telbera.meshequ.adapter.CampaignAdapter;
import com.telbera.meshequ.bean.Campaign;
import com.telbera.meshequ.bean.CategoryData;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.EmptyUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.ScreenUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.UpdateItemDataUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;
import com.telbera.meshequ.view.other.AutoWrapLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchCampaignActivity extends BaseActivity {
    private EditText et_input;
    private PullToRefreshScrollView pull_refresh_scrollview;
    private LinearLayout has_history_layout, null_data_layout, null_history_layout, remen_layout, history_layout;
    private LinearLayout history_data_layout;
    private TextView delete_history;
    private MyListView listview_data_layout;
    /**
     * The next page number to request. A fresh search resets it to 1, and loadData raises it only
     * after a non-empty page, so a value of 2 or more means at least one page is already shown.
     */
    private int page = 1;
    /**
     * History terms parsed from the stored preference string, oldest first; null when nothing is
     * stored.
     */
    private String[] historyList;
    private AutoWrapLinearLayout tagContainer;
    /**
     * Stays null until getCategory succeeds; the callbacks check it to decide whether the tag area
     * (remen_layout) may be shown.
     */
    private CategoryData[] categorys;
    /**
     * The adapter is built over this same list instance, so clearing it or adding to it and then
     * calling notifyDataSetChanged updates what is displayed.
     */
    private ArrayList<Campaign> mCampaignList = new ArrayList<Campaign>();
    /**
     * Created lazily on the first non-empty result page, so it is null before any results arrive.
     */
    private CampaignAdapter mCampaignAdapter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_campaign);
        IntentFilter intentFilter = new IntentFilter();// 创建IntentFilter对象
        intentFilter.addAction("com.telbera.meshequ.update.main.campaign");
        mReceiver = new Receiver();
        registerReceiver(mReceiver, intentFilter);
        et_input = (EditText) findViewById(R.id.et_input);
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String searchStr = et_input.getText().toString().trim();
                // Consumes the event only for the IME search action or an Enter key; any other
                // action returns false so default handling runs.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (TextUtils.isEmpty(searchStr)) {
                        Toast.makeText(SearchCampaignActivity.this, "请先输入搜索关键词", Toast.LENGTH_SHORT).show();
                    } else {
                        // History is stored as "#a#b#c", and substring(1) drops the leading '#'
                        // before splitting.
                        if (!TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil.CAMPAIGN_HISTORY))) {
                            String[] historyListTemp = PrefereUtil.getString(PrefereUtil.CAMPAIGN_HISTORY).substring(1).split("#");
                            for (int i = 0; i < historyListTemp.length; i++) {
                                if (searchStr.equals(historyListTemp[i])) {
                                    PrefereUtil.putString(PrefereUtil.CAMPAIGN_HISTORY, (PrefereUtil.getString(PrefereUtil.CAMPAIGN_HISTORY) + "#").replace("#" + historyListTemp[i] + "#", "#").replaceAll("#$", ""));
                                    break;
                                }
                            }
                            PrefereUtil.putString(PrefereUtil.CAMPAIGN_HISTORY, PrefereUtil.getString(PrefereUtil.CAMPAIGN_HISTORY) + "#" + searchStr);
                        } else {
                            // The first entry also gets a leading '#' so that the substring(1)
                            // parsing stays valid.
                            PrefereUtil.putString(PrefereUtil.CAMPAIGN_HISTORY, "#" + searchStr);
                        }
                        // A keyboard search always starts again from the first page.
                        page = 1;
                        loadData(et_input.getText().toString());
                    }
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
                // Any text hides the tag and history areas and clears old results, so stale
                // results never sit under a new keyword while it is being typed.
                if (!TextUtils.isEmpty(s)) {
                    // The size check also protects the adapter call: the list only fills inside
                    // loadData, and the adapter is created in that same callback.
                    if (mCampaignList != null && mCampaignList.size() > 0) {
                        mCampaignList.clear();
                        mCampaignAdapter.notifyDataSetChanged();
                    }

                    remen_layout.setVisibility(View.GONE);
                    history_layout.setVisibility(View.GONE);
                    listview_data_layout.setVisibility(View.VISIBLE);
                    null_data_layout.setVisibility(View.GONE);
                } else {
                    // 显示历史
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
        // The history views it needs are all found just above. The result views are found later,
        // and initHistory does not use them.
        initHistory();
        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position maps straight into mCampaignList because the adapter is backed by
                // that list.
                CampaignDetailActivity.launche(SearchCampaignActivity.this, mCampaignList.get(i).id, false);
            }
        });
        // Proxy (true, false) sets the labels for the pull-down header, and (false, true) sets
        // them for the pull-up footer.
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
                // A pull from the header reloads from page 1. A pull from the footer asks for the
                // current page value, which is the page after the last one loaded. Each branch
                // that skips loading calls onRefreshComplete so the indicator does not keep
                // spinning.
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
        // Categories are requested once per screen creation.
        getCategory();
    }

    /**
     * Parses the history preference and fills history_data_layout with one clickable row per term,
     * or shows the empty-history layout when there are none.
     */
    private void initHistory() {
        String search_history = PrefereUtil.getString(PrefereUtil.CAMPAIGN_HISTORY);
        if (!TextUtils.isEmpty(search_history)) {
            historyList = search_history.substring(1).split("#");
        } else {
            historyList = null;
        }
        if (historyList != null && historyList.length > 0) {
            has_history_layout.setVisibility(View.VISIBLE);
            null_history_layout.setVisibility(View.GONE);
            // Clears old rows first, because this runs every time the input is emptied and would
            // otherwise add duplicate rows.
            history_data_layout.removeAllViews();
            // Walks the array backwards so the most recent search appears at the top.
            for (int i = historyList.length - 1; i >= 0; i--) {
                final View view = View.inflate(this, R.layout.item_history, null);
                final TextView tv_history = (TextView) view.findViewById(R.id.tv_history);
                tv_history.setText(historyList[i].toString());
                tv_history.setGravity(Gravity.CENTER_VERTICAL);
                tv_history.setPadding(ScreenUtil.dipToPx(this, 12f), ScreenUtil.dipToPx(this, 1f), ScreenUtil.dipToPx(this, 12f), ScreenUtil.dipToPx(this, 0f));
                history_data_layout.addView(view);
                // Copies the term into a final local so each click listener keeps its own term.
                final String tempString = historyList[i];
                tv_history.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        et_input.setText(tempString);
                        et_input.setSelection(tempString.length());
                        page = 1;
                        loadData(tempString);
                    }
                });
            }
            delete_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empties the stored history and toggles the layouts. The rows stay in
                    // history_data_layout but are hidden until the next initHistory rebuilds them.
                    PrefereUtil.putString(PrefereUtil.CAMPAIGN_HISTORY, "");
                    has_history_layout.setVisibility(View.GONE);
                    null_history_layout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            has_history_layout.setVisibility(View.GONE);
            null_history_layout.setVisibility(View.VISIBLE);
        }
    }

    private void getCategory() {
        // Fetches categories and, on success, adds one tag view per category to tagContainer. A
        // failure and the empty buildParams leave the tag area as it was.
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
                    // The null check in the loop condition means a failed parse adds no tags.
                    for (int i = 0; categorys != null && i < categorys.length; i++) {
                        View view = getLayoutInflater().inflate(R.layout.item_tag_layout, tagContainer, false);
                        final TextView tagView = (TextView) view.findViewById(R.id.tv_tag);
                        tagView.setText(categorys[i].text);
                        tagView.setPadding(ScreenUtil.dipToPx(SearchCampaignActivity.this, 8f), ScreenUtil.dipToPx(SearchCampaignActivity.this, 8f), ScreenUtil.dipToPx(SearchCampaignActivity.this, 8f), ScreenUtil.dipToPx(SearchCampaignActivity.this, 8f));
                        tagView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A tag click fills the input with the tag text, puts the cursor
                                // at its end and starts a page-1 search for that text.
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

    private void loadData(final String keyword) {
        // Requests one page of campaigns for keyword, with pageNo taken from the page field and a
        // pageSize of 10. It then updates the shared list and the visible layouts according to
        // page and to whether the result came back empty.
        new MyHttpRequest(MyUrl.IP + "campaignController.do?queryCampaigns") {
            @Override
            public void onSuccess(String resultStr) {
                // Runs first so the pull indicator stops on every outcome, even when no data
                // arrives.
                pull_refresh_scrollview.onRefreshComplete();
                history_layout.setVisibility(View.GONE);
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // Skips updating the views when the activity is finishing.
                if (!isFinishing() && jsonObjNotNull(result)) {
                    Campaign[] datas = MyFunc.jsonParce(result.obj, Campaign[].class);
                    ArrayList<Campaign> mCampaignListTemp = new ArrayList<Campaign>();
                    mCampaignListTemp.addAll(Arrays.asList(datas));
                    if (mCampaignListTemp != null && mCampaignListTemp.size() > 0) {
                        // The keyboard is hidden only when results are shown.
                        Tools.hideKeyBoard(SearchCampaignActivity.this);
                        remen_layout.setVisibility(View.GONE);
                        listview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);
                        // Page 1 replaces the list and later pages append to it. For example, a
                        // first search returns 10 items, the list is cleared, 10 are added and
                        // page becomes 2. The next pull-up then sends pageNo=2.
                        if (page == 1) {
                            mCampaignList.clear();
                        }
                        page++;
                        mCampaignList.addAll(mCampaignListTemp);
                        if (mCampaignAdapter == null) {
                            mCampaignAdapter = new CampaignAdapter(SearchCampaignActivity.this, mCampaignList, false);
                            listview_data_layout.setAdapter(mCampaignAdapter);
                        } else {
                            mCampaignAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // With page at 2 or more, an empty reply means the end of an existing
                        // list, so only a toast appears and the shown results stay. On page 1 it
                        // means the search found nothing, so the empty layout and the tags (when
                        // loaded) are shown.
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
                    // A result that is null or fails the check is handled like an empty page, with
                    // the same page-based choice.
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
                // A network failure keeps the current list and page, so the same request can be
                // retried.
                pull_refresh_scrollview.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("keyword", keyword);
                // Reads the page field, so the request carries whatever page holds when the
                // parameters are built.
                addParam("pageNo", page + "");
                addParam("pageSize", "10");
            }
        };
    }

    /**
     * Handles the campaign-update broadcast. Without an id it repeats the current search from page
     * 1. With an id it hands the list, adapter, list view and empty layout to UpdateItemDataUtil
     * along with the option extra, which changes only that item.
     */
    private void updateAllCampgignData(Intent intent) {
        String id = intent.getStringExtra("id");
        String option = intent.getStringExtra("option");
        if (TextUtils.isEmpty(id)) {
            page = 1;
            loadData(et_input.getText().toString());
        } else {
            UpdateItemDataUtil.updateItemCampaignData(id, option, mCampaignList, mCampaignAdapter, listview_data_layout, null_data_layout);
        }
    }

    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the same action string that initView registers in its IntentFilter.
            if (intent.getAction().equals("com.telbera.meshequ.update.main.campaign")) {
                updateAllCampgignData(intent);
            }
        }
    }

    /**
     * Assigned in initView and released in onDestroy.
     */
    private Receiver mReceiver;
}
