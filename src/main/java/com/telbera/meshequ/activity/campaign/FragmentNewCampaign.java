/*
 * Shows a paged list of campaigns requested with type "date", ten per page, with no location sent.
 * The host calls loadData with its pull-to-refresh view to restart at page 1, or loadMoreData to
 * fetch the following page. Both call the private loadData, whose request callbacks stop the
 * refresh animation, add the parsed campaigns to mCampaignList, and show either the list or the
 * empty-state layout. page and isLoading carry state from one call to the next. The views looked
 * up in onActivityCreated must exist before a reply arrives.
 */
package com.telbera.meshequ.activity.campaign;

import android.content.Context;
import android.os.Bundle;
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
import com.telbera.meshequ.util.UpdateItemDataUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 最新活动界面
 */
public class FragmentNewCampaign extends BaseFragment {

    private View main;

    private MyListView listview_data_layout;
    private LinearLayout null_data_layout;

    private CampaignAdapter mCampaignAdapter;

    /**
     * The same list object is shared by the adapter and the click handler. Pages are appended to
     * it, and it is cleared only when a first page has results.
     */
    private ArrayList<Campaign> mCampaignList = new ArrayList<>();

    /**
     * Holds the page to ask for next. A reply with items moves it forward by one; empty or failed
     * replies leave it as it is.
     */
    private int page = 1;
    /**
     * Guards against overlapping requests. It is set before the request is built and cleared in
     * both onSuccess and onFailure.
     */
    private boolean isLoading = false;

    private Context ctx;
    /**
     * Overwritten by each loadData or loadMoreData call. The request in flight completes whatever
     * view is stored when its callback runs.
     */
    private PullToRefreshScrollView pull_refresh_scrollview;

    public FragmentNewCampaign() {
    }

    /**
     * ctx is set by this constructor. With the no-arg one it is taken from the host activity in
     * onActivityCreated.
     */
    public FragmentNewCampaign(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        main = inflater.inflate(R.layout.fragment_new_campaign, container, false);

        return main;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needed when the no-arg constructor was used, because ctx is only set by the other
        // constructor.
        if (ctx == null) {
            ctx = getActivity();
        }

        listview_data_layout = (MyListView) main.findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) main.findViewById(R.id.null_data_layout);

        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The click position maps straight into mCampaignList, since that list is what the
                // adapter displays.
                CampaignDetailActivity.launche(ctx, mCampaignList.get(position).id, false);

            }
        });

    }

    public void loadData(PullToRefreshScrollView pull_refresh_scrollview) {
        this.pull_refresh_scrollview =  pull_refresh_scrollview;
        // With page reset, buildParams sends pageNo=1, and a non-empty reply clears the old items
        // before adding the new ones.
        page = 1;
        loadData();
    }

    public void loadMoreData(PullToRefreshScrollView pull_refresh_scrollview) {
        this.pull_refresh_scrollview =  pull_refresh_scrollview;
        loadData();
    }

    private void loadData() {

        // A busy call only shows a toast. The refresh view it passed in was already stored, and
        // that view is completed by the earlier request's callback.
        if (isLoading) {

            showToast("正在加载数据");

        } else {

            isLoading = true;

            new MyHttpRequest(MyUrl.IP + "campaignController.do?nearCampaignList") {

                @Override
                public void onSuccess(String resultStr) {

                    // Resetting the flag and ending the refresh come before parsing, so both
                    // happen for every successful reply, even one with no data.
                    isLoading = false;
                    if(pull_refresh_scrollview != null){
                        pull_refresh_scrollview.onRefreshComplete();
                    }

                    JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);

                    if (jsonObjNotNull(result)) {

                        // The campaigns arrive as a JSON array in result.obj. If it is missing or
                        // empty, the temporary list stays empty and the no-data branch runs.
                        Campaign[] datas = MyFunc.jsonParce(result.obj, Campaign[].class);

                        ArrayList<Campaign> mCampaignListTemp = new ArrayList<>();

                        if (datas != null && datas.length > 0) {
                            mCampaignListTemp.addAll(Arrays.asList(datas));
                        }

                        // When ctx is null, the reply is handled as if it were empty.
                        if (ctx != null && mCampaignListTemp != null && mCampaignListTemp.size() > 0) {

                            listview_data_layout.setVisibility(View.VISIBLE);
                            null_data_layout.setVisibility(View.GONE);

                            // Example: after loadMoreData with page 2, a reply of 10 items is
                            // appended without clearing, and page becomes 3. A later empty reply
                            // then shows the "no more data" toast.
                            if (page == 1) {
                                mCampaignList.clear();
                            }
                            page++;

                            mCampaignList.addAll(mCampaignListTemp);

                            // The adapter is created once around mCampaignList. After that,
                            // appending to that list and notifying the adapter is enough.
                            if (mCampaignAdapter == null) {
                                mCampaignAdapter = new CampaignAdapter(ctx, mCampaignList, false);
                                listview_data_layout.setAdapter(mCampaignAdapter);
                            } else {
                                mCampaignAdapter.notifyDataSetChanged();
                            }

                        }else{

                            // page 2 or higher means earlier results are on screen, so they are
                            // kept and only a toast is shown. On page 1 the list is hidden and the
                            // empty-state layout is shown.
                            if(page >= 2){
                                showToast("没有更多数据了");
                            }else{
                                listview_data_layout.setVisibility(View.GONE);
                                null_data_layout.setVisibility(View.VISIBLE);
                            }

                        }

                    } else {

                        // A reply rejected by jsonObjNotNull is split the same way by page.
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

                    // Neither page nor the list changes on failure, so retrying requests the same
                    // page.
                    showToast(R.string.toast_connect_fail);

                }

                @Override
                public void buildParams() {

                    // page is read from the field here, so the pageNo sent is whatever the counter
                    // holds when the parameters are built.
                    addParam("type", "date");
                    addParam("pageNo", page + "");
                    addParam("pageSize", "10");

                }
            };
        }

    }

    public void updateItemData(String id, String option){

        // Forwards the list, adapter and layouts to UpdateItemDataUtil along with id and option.
        // Until a non-empty page loads, mCampaignAdapter is null.
        UpdateItemDataUtil.updateItemCampaignData(id, option, mCampaignList, mCampaignAdapter, listview_data_layout, null_data_layout);

    }
}
