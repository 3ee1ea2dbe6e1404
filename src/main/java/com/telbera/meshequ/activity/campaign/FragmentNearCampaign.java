/*
 * Shows a paged list of nearby campaigns, sending the stored latitude and longitude to the server
 * and getting ten campaigns per request. A caller passes its pull-to-refresh view to loadData for
 * a fresh first page, or to loadMoreData for the next page. Both go through the private loadData,
 * which sends the request. Its callbacks end the refresh animation, merge the parsed campaigns
 * into mCampaignList, and switch between the list and the empty-state layout. The page counter and
 * the loading flag are state shared across these calls. onActivityCreated must have run before any
 * callback arrives, because the callbacks use the views it looks up.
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
 * 附近活动界面
 */
public class FragmentNearCampaign extends BaseFragment {

    private View main;

    private MyListView listview_data_layout;
    private LinearLayout null_data_layout;

    private CampaignAdapter mCampaignAdapter;

    /**
     * These coordinates are sent as the longitude and latitude request parameters. They stay 0.0
     * when the no-arg constructor is used.
     */
    private double latitude = 0.0;//纬度
    private double longitude = 0.0;//经度

    /**
     * Backing list for the adapter and for item clicks. Each loaded page is appended to it, and it
     * is cleared only when page 1 comes back with results.
     */
    private ArrayList<Campaign> mCampaignList = new ArrayList<>();

    /**
     * Next page number to request. It rises only after a page that has results, so after two such
     * pages it is 3. loadData(PullToRefreshScrollView) sets it back to 1.
     */
    private int page = 1;
    /**
     * Set while a request is in flight, so a second call is turned away with a toast instead of
     * sending a duplicate. Both callbacks clear it.
     */
    private boolean liveIsLoading = false;

    private Context ctx;
    /**
     * The refresh view handed in most recently. Whichever request is in flight completes this
     * view, not necessarily the one passed with its own call.
     */
    private PullToRefreshScrollView pull_refresh_scrollview;

    public FragmentNearCampaign() {
    }

    /**
     * ctx and the coordinates are set here. The no-arg constructor leaves both coordinates at 0.0,
     * and ctx is then taken from the activity in onActivityCreated.
     */
    public FragmentNearCampaign(Context ctx, double latitude, double longitude) {
        this.ctx = ctx;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        main = inflater.inflate(R.layout.fragment_near_campaign, container, false);

        return main;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Covers the no-arg constructor, where ctx was never set.
        if (ctx == null) {
            ctx = getActivity();
        }

        listview_data_layout = (MyListView) main.findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) main.findViewById(R.id.null_data_layout);

        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes mCampaignList directly. This lines up because the adapter is
                // built on that same list.
                CampaignDetailActivity.launche(ctx, mCampaignList.get(position).id, false);

            }
        });

    }

    public void loadData(PullToRefreshScrollView pull_refresh_scrollview) {
        this.pull_refresh_scrollview = pull_refresh_scrollview;
        // Resetting the page before the request makes buildParams send pageNo=1. It also makes a
        // non-empty reply replace the old items instead of being appended to them.
        page = 1;
        loadData();
    }

    public void loadMoreData(PullToRefreshScrollView pull_refresh_scrollview) {
        this.pull_refresh_scrollview = pull_refresh_scrollview;
        loadData();
    }

    private void loadData() {

        // A call rejected here has already stored its refresh view, but this path does not
        // complete it.
        if (liveIsLoading) {

            showToast("正在加载数据");

        } else {

            liveIsLoading = true;

            new MyHttpRequest(MyUrl.IP + "campaignController.do?nearCampaignList") {

                @Override
                public void onSuccess(String resultStr) {

                    // The flag is cleared and the refresh view completed first, whatever the reply
                    // contains, so the next pull can start a load.
                    liveIsLoading = false;
                    if (pull_refresh_scrollview != null) {
                        pull_refresh_scrollview.onRefreshComplete();
                    }

                    JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);

                    if (jsonObjNotNull(result)) {

                        // result.obj holds the campaign array as JSON. A null or empty array
                        // leaves the temporary list empty, so the code falls through to the
                        // no-data branch.
                        Campaign[] datas = MyFunc.jsonParce(result.obj, Campaign[].class);

                        ArrayList<Campaign> mCampaignListTemp = new ArrayList<>();

                        if (datas != null && datas.length > 0) {
                            mCampaignListTemp.addAll(Arrays.asList(datas));
                        }

                        // A null ctx is handled like an empty page, because the adapter cannot be
                        // built without it.
                        if (ctx != null && mCampaignListTemp != null && mCampaignListTemp.size() > 0) {

                            listview_data_layout.setVisibility(View.VISIBLE);
                            null_data_layout.setVisibility(View.GONE);

                            // Example: on a refresh page is 1, so the old items are dropped. If 10
                            // campaigns come back, page becomes 2, and the next loadMoreData asks
                            // for pageNo=2.
                            if (page == 1) {
                                mCampaignList.clear();
                            }
                            page++;

                            mCampaignList.addAll(mCampaignListTemp);

                            // The adapter is given mCampaignList itself, so later pages only need
                            // notifyDataSetChanged.
                            if (mCampaignAdapter == null) {
                                mCampaignAdapter = new CampaignAdapter(ctx, mCampaignList, false);
                                listview_data_layout.setAdapter(mCampaignAdapter);
                            } else {
                                mCampaignAdapter.notifyDataSetChanged();
                            }

                        } else {

                            // If page is 2 or more, at least one page is already shown, so an
                            // empty reply only means the end was reached. On a first page the
                            // empty-state layout replaces the list, and mCampaignList keeps
                            // whatever it held before.
                            if(page >= 2){
                                showToast("没有更多数据了");
                            }else{
                                listview_data_layout.setVisibility(View.GONE);
                                null_data_layout.setVisibility(View.VISIBLE);
                            }

                        }

                    } else {

                        // The same split applies when the reply fails jsonObjNotNull.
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

                    liveIsLoading = false;
                    if (pull_refresh_scrollview != null) {
                        pull_refresh_scrollview.onRefreshComplete();
                    }

                    // page and the list stay unchanged here, so the next attempt asks for the same
                    // pageNo again.
                    showToast(R.string.toast_connect_fail);

                }

                @Override
                public void buildParams() {

                    // The numbers are sent as text from Java's double-to-string conversion, for
                    // example "0.0" when no coordinates were given.
                    addParam("longitude", longitude + "");
                    addParam("latitude", latitude + "");
                    addParam("type", "near");
                    addParam("pageNo", page + "");
                    // The page size is fixed at ten. The client never compares it with how many
                    // items actually come back.
                    addParam("pageSize", "10");

                }
            };
        }

    }

    public void updateItemData(String id, String option) {

        // Passes id and option, together with this fragment's list, adapter and both layouts, to
        // UpdateItemDataUtil. Note that mCampaignAdapter is still null until the first non-empty
        // page has arrived.
        UpdateItemDataUtil.updateItemCampaignData(id, option, mCampaignList, mCampaignAdapter, listview_data_layout, null_data_layout);

    }
}
