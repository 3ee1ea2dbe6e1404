/*
 * Shows share posts matching a keyword and/or tag, fetched page by page from the share
 * controller's datagrid endpoint, and opens the detail screen for a tapped item. The host calls
 * loadData to start a new search from page 1 or loadMoreData for the next page, passing the
 * pull-to-refresh view and the search terms each time. A single private loader blocks overlapping
 * requests with isLoading, parses the response into MoodShare items and fills mMoodShareList,
 * advancing page only when items arrive.
 */
package com.telbera.meshequ.activity.share;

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
import com.telbera.meshequ.adapter.MoodShareAdapter;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.MoodShare;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.UpdateItemDataUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 搜索的分享
 */
public class FragmentSearchMoodShare extends BaseFragment {

    private View main;

    private PullToRefreshScrollView pull_refresh_scrollview;
    private MyListView listview_data_layout;
    private LinearLayout null_data_layout;
    private MoodShareAdapter mMoodShareAdapter;
    private double latitude = 0;
    private double longitude = 0;
    private ArrayList<MoodShare> mMoodShareList = new ArrayList<>();
    /**
     * Next pageNo to request; reset to 1 for a new search and raised by one after each non-empty
     * page.
     */
    private int page = 1;

    private boolean isLoading = false;

    private Context ctx;

    public FragmentSearchMoodShare() {
    }

    public FragmentSearchMoodShare(Context ctx, double latitude, double longitude) {
        this.ctx = ctx;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        main = inflater.inflate(R.layout.fragment_search_moodshare, container, false);

        return main;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Falls back to the host activity when the no-argument constructor left ctx null.
        if (ctx == null) {
            ctx = getActivity();
        }

        listview_data_layout = (MyListView) main.findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) main.findViewById(R.id.null_data_layout);

        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Every item here comes from the parsed MoodShare array, so taps go straight to
                // the share detail screen with no live or replay branch.
                ShareDetailActivity.launche(ctx, mMoodShareList.get(position), false, false, false);
            }
        });
    }

    public void loadData(PullToRefreshScrollView pull_refresh_scrollview, String keyword, String biaoqian) {
        this.pull_refresh_scrollview = pull_refresh_scrollview;
        // page is reset only when no request is pending, so a search started during a load does
        // not change the page value the pending response uses to choose between clearing and
        // appending.
        if (!isLoading) {
            page = 1;
        }
        loadData(keyword, biaoqian);
    }

    public void loadMoreData(PullToRefreshScrollView pull_refresh_scrollview, String keyword, String biaoqian) {
        this.pull_refresh_scrollview = pull_refresh_scrollview;
        // The caller must pass the same keyword and tag as the current search; otherwise the next
        // page of a different query is appended to the shown results.
        loadData(keyword, biaoqian);
    }

    private void loadData(final String keyword, final String biaoqian) {

        if (isLoading) {
            showToast("正在加载数据");
        } else {
            isLoading = true;
            new MyHttpRequest(MyUrl.IP + "shareController.do?datagridForApp") {

                @Override
                public void onSuccess(String resultStr) {
                    isLoading = false;
                    if (pull_refresh_scrollview != null) {
                        pull_refresh_scrollview.onRefreshComplete();
                    }

                    JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                    if (jsonObjNotNull(result)) {

                        // obj is parsed straight into a MoodShare array; a null or empty array
                        // leads to the end-of-results or empty-state branch below.
                        MoodShare[] datas = MyFunc.jsonParce(result.obj, MoodShare[].class);
                        ArrayList<MoodShare> mMoodShareListTemp = new ArrayList<>();

                        if (datas != null && datas.length > 0) {
                            mMoodShareListTemp.addAll(Arrays.asList(datas));
                        }

                        if (ctx != null && mMoodShareListTemp != null && mMoodShareListTemp.size() > 0) {
                            listview_data_layout.setVisibility(View.VISIBLE);
                            null_data_layout.setVisibility(View.GONE);

                            // A new search clears earlier results only once its first non-empty
                            // page arrives, so the old list stays visible until then.
                            if (page == 1) {
                                mMoodShareList.clear();
                            }

                            page++;
                            mMoodShareList.addAll(mMoodShareListTemp);

                            if (mMoodShareAdapter == null) {
                                mMoodShareAdapter = new MoodShareAdapter(ctx, mMoodShareList, false, true);
                                listview_data_layout.setAdapter(mMoodShareAdapter);
                            } else {
                                mMoodShareAdapter.notifyDataSetChanged();
                            }

                        } else if (page >= 2) {
                            // An empty page after results have loaded only shows the end toast; an
                            // empty first page shows the empty-state layout, which also covers a
                            // search with no matches.
                            showToast("没有更多数据了");
                        } else {
                            listview_data_layout.setVisibility(View.GONE);
                            null_data_layout.setVisibility(View.VISIBLE);
                        }

                    } else if (page >= 2) {
                        showToast("没有更多数据了");
                    } else {
                        listview_data_layout.setVisibility(View.GONE);
                        null_data_layout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    isLoading = false;
                    if (pull_refresh_scrollview != null) {
                        pull_refresh_scrollview.onRefreshComplete();
                    }
                    showToast(R.string.toast_connect_fail);
                }

                @Override
                public void buildParams() {
                    // An empty or null keyword or tag is left out of the request rather than sent
                    // blank, so a call with neither sends only the paging parameters.
                    if (!TextUtils.isEmpty(keyword))
                        addParam("keyword", keyword);
                    if (!TextUtils.isEmpty(biaoqian))
                        addParam("biaoqian", biaoqian);
                    addParam("pageNo", "" + page);
                    addParam("pageSize", "10");
                }
            };
        }

    }

    public void updateItemData(String id, String option) {
        // Delegates to UpdateItemDataUtil with this fragment's list, adapter and views; the
        // adapter is null until the first non-empty result.
        UpdateItemDataUtil.updateItemShareData(id, option, mMoodShareList, mMoodShareAdapter, listview_data_layout, null_data_layout);
    }
}
