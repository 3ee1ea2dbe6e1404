/*
 * Runs a campaign search by keyword and/or biaoqian, requesting results ten at a time and showing
 * them in a list or an empty-state layout. The host calls loadData with its pull-to-refresh view
 * and search terms to start at page 1, or loadMoreData with the same terms to continue. Both pass
 * the terms to the private loadData, which builds the request. On a reply with results, the
 * callback hides the soft keyboard, merges the campaigns into mCampaignList, and refreshes the
 * adapter. The page counter and loading flag persist between calls, so later calls must pass the
 * same terms as the first page to continue that search. onActivityCreated must have run before any
 * reply, since it looks up the views used there.
 */
package com.telbera.meshequ.activity.campaign;

import android.app.Activity;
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
import com.telbera.meshequ.adapter.CampaignAdapter;
import com.telbera.meshequ.bean.Campaign;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.UpdateItemDataUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 搜索活动界面
 */
public class FragmentSearchCampaign extends BaseFragment {

    private View main;

    private MyListView listview_data_layout;
    private LinearLayout null_data_layout;

    private CampaignAdapter mCampaignAdapter;

    /**
     * These coordinates are stored by the constructor, but buildParams sends only the search terms
     * and paging.
     */
    private double latitude = 0.0;//纬度
    private double longitude = 0.0;//经度

    /**
     * Backs both the adapter and item clicks. It is cleared only when page 1 returns results;
     * later pages are appended.
     */
    private ArrayList<Campaign> mCampaignList = new ArrayList<>();

    /**
     * Next page to request. It advances only after a reply with items and is set back to 1 by
     * loadData.
     */
    private int page = 1;
    /**
     * True from when a request is sent until either callback runs. While it is true, new searches
     * are refused with a toast.
     */
    private boolean isLoading = false;

    private Context ctx;
    /**
     * Each load call replaces this reference. The request in flight completes the most recently
     * stored view.
     */
    private PullToRefreshScrollView pull_refresh_scrollview;

    public FragmentSearchCampaign() {
    }

    /**
     * ctx is set here; after the no-arg constructor it is taken from the host activity in
     * onActivityCreated. ctx is later cast to
     * Activity, so it must be one.
     */
    public FragmentSearchCampaign(Context ctx, double latitude, double longitude) {
        this.ctx = ctx;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        main = inflater.inflate(R.layout.fragment_search_campaign, container, false);

        return main;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Supplies ctx when the no-arg constructor was used.
        if (ctx == null) {
            ctx = getActivity();
        }

        listview_data_layout = (MyListView) main.findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) main.findViewById(R.id.null_data_layout);

        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position is used as an index into mCampaignList, the same list the adapter was
                // built on.
                CampaignDetailActivity.launche(ctx, mCampaignList.get(position).id, false);

            }
        });

    }

    public void loadData(PullToRefreshScrollView pull_refresh_scrollview, String keyword, String biaoqian) {
        this.pull_refresh_scrollview =  pull_refresh_scrollview;
        // The reset makes buildParams send pageNo=1 and makes a non-empty reply replace the
        // previous results.
        page = 1;
        loadData(keyword, biaoqian);
    }

    /**
     * The terms are not stored between calls, so the caller must pass the same keyword and
     * biaoqian that produced the current page 1.
     */
    public void loadMoreData(PullToRefreshScrollView pull_refresh_scrollview, String keyword, String biaoqian) {
        this.pull_refresh_scrollview =  pull_refresh_scrollview;
        loadData(keyword, biaoqian);
    }

    /**
     * The parameters are final because the anonymous request reads them later, in buildParams.
     */
    private void loadData(final String keyword, final String biaoqian) {

        // A search issued while another is still loading is dropped, not queued. The user has to
        // search again once the first request finishes.
        if (isLoading) {

            showToast("正在加载数据");

        } else {

            isLoading = true;

            new MyHttpRequest(MyUrl.IP + "campaignController.do?queryCampaigns") {

                @Override
                public void onSuccess(String resultStr) {

                    // This runs first on every success, so the flag and the refresh animation are
                    // cleared even when no campaigns come back.
                    isLoading = false;
                    if(pull_refresh_scrollview != null){
                        pull_refresh_scrollview.onRefreshComplete();
                    }

                    JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);

                    if (jsonObjNotNull(result)) {

                        // A missing or empty array in result.obj leaves the temporary list empty,
                        // which leads to the no-data branch.
                        Campaign[] datas = MyFunc.jsonParce(result.obj, Campaign[].class);

                        ArrayList<Campaign> mCampaignListTemp = new ArrayList<>();

                        if (datas != null && datas.length > 0) {
                            mCampaignListTemp.addAll(Arrays.asList(datas));
                        }

                        if (ctx != null && mCampaignListTemp != null && mCampaignListTemp.size() > 0) {

                            // The keyboard is hidden only when results are found, and ctx is cast
                            // here, so it must be an Activity.
                            Tools.hideKeyBoard((Activity)ctx);

                            listview_data_layout.setVisibility(View.VISIBLE);
                            null_data_layout.setVisibility(View.GONE);

                            // Example: a new search leaves page at 1, so old results are cleared.
                            // If 10 matches return, page becomes 2, and the next loadMoreData asks
                            // for pageNo=2.
                            if (page == 1) {
                                mCampaignList.clear();
                            }
                            page++;

                            mCampaignList.addAll(mCampaignListTemp);

                            // The adapter wraps mCampaignList itself, so appending to it and
                            // calling notifyDataSetChanged is enough for later pages.
                            if (mCampaignAdapter == null) {
                                mCampaignAdapter = new CampaignAdapter(ctx, mCampaignList, false);
                                listview_data_layout.setAdapter(mCampaignAdapter);
                            } else {
                                mCampaignAdapter.notifyDataSetChanged();
                            }

                        } else {

                            // With page at 2 or more, results are already listed, so an empty
                            // reply just shows the end-of-data toast. On page 1 the empty-state
                            // layout is shown, and mCampaignList keeps its earlier contents.
                            if(page >= 2){
                                showToast("没有更多数据了");
                            }else{
                                listview_data_layout.setVisibility(View.GONE);
                                null_data_layout.setVisibility(View.VISIBLE);
                            }

                        }

                    } else {

                        // A reply that fails jsonObjNotNull gets the same handling, chosen by
                        // page.
                        if(page >= 2){
                            showToast("没有更多数据了");
                        }else{
                            listview_data_layout.setVisibility(View.GONE);
                            null_data_layout.setVisibility(View.VISIBLE);
                        }

                    }

                }

                @Override
                public void onFailure(String msg) {

                    isLoading = false;
                    if(pull_refresh_scrollview != null){
                        pull_refresh_scrollview.onRefreshComplete();
                    }

                    // page and the results are left as they are, so a retry requests the same page
                    // with the same terms.
                    showToast(R.string.toast_connect_fail);

                }

                @Override
                public void buildParams() {

                    // TextUtils.isEmpty treats null and "" alike, so a blank term is left out of
                    // the request entirely.
                    if (!TextUtils.isEmpty(keyword))
                        addParam("keyword", keyword);

                    if (!TextUtils.isEmpty(biaoqian))
                        addParam("biaoqian", biaoqian);

                    // The page number is read from the field as the parameters are built, and the
                    // page size is fixed at ten.
                    addParam("pageNo", page + "");
                    addParam("pageSize", "10");

                }
            };
        }

    }

    public void updateItemData(String id, String option) {

        // Passes id and option, with this fragment's list, adapter and layouts, to
        // UpdateItemDataUtil. mCampaignAdapter is null until the first non-empty result.
        UpdateItemDataUtil.updateItemCampaignData(id, option, mCampaignList, mCampaignAdapter, listview_data_layout, null_data_layout);

    }
}
