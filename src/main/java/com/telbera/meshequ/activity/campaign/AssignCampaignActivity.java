/*
 * Shows a paged list of the campaigns whose ids arrive with the launching intent, fetched ten at a
 * time from the server. initView wires a pull-to-refresh scroll view: a header pull resets page to
 * 1, a footer pull keeps the current page, and both call loadData. A non-empty response clears the
 * list on page 1, appends the results, advances page and creates or refreshes the adapter. An
 * empty or unusable response shows a "no more data" toast after the first page, or the empty
 * layout otherwise. Tapping a row opens that campaign's detail screen.
 */
package com.telbera.meshequ.activity.campaign;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.adapter.AssignCampaignAdapter;
import com.telbera.meshequ.bean.Campaign;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AssignCampaignActivity extends SwipeBackActivity {
    private PullToRefreshScrollView pull_refresh_scrollview;
    private LinearLayout null_data_layout;
    private MyListView listview_data_layout;

    /**
     * Next page number to request; reset to 1 by a header pull and advanced only after a non-empty
     * page has been appended.
     */
    private int page = 1;
    /**
     * The same list instance is handed to the adapter, so later appends show up through
     * notifyDataSetChanged without rebinding.
     */
    private List<Campaign> mCampaignList = new ArrayList<>();
    private AssignCampaignAdapter mAssignCampaignAdapter;
    private String campaignIds = "";

    //**************************** 静态方法 All Static Method ****************************
    public static void launche(Context ctx, String _campaignIds) {
        // The id string travels under the "campaignIds" key, which initView reads back and
        // loadData sends as the ids parameter.
        Intent intent = new Intent();
        intent.setClass(ctx, AssignCampaignActivity.class);
        intent.putExtra("campaignIds", _campaignIds);
        ctx.startActivity(intent);
    }

    //**************************** 自定义函数 Custom Function ****************************
    @Override
    protected void initView() {
        setContentView(R.layout.activity_assign_campaign);
        initSwipeBackView();

        titleText("指定活动列表");
        campaignIds = getIntent().getStringExtra("campaignIds");

        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);

        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes mCampaignList directly, since that list is what the
                // adapter displays.
                CampaignDetailActivity.launche(AssignCampaignActivity.this, mCampaignList.get(position).id, false);
            }
        });

        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A header pull means "reload from the start"; any other pull loads the next page
                // after what is already shown.
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {
                        page = 1;
                        loadData();
                    } else {
                        // Without a connection no request is sent, so the refresh indicator has to
                        // be closed here or it would keep spinning.
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                } else {//最底层
                    if (NetUtil.isConnect()) {
                        loadData();
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }
        });
        // The first load goes through the same refresh path, started shortly after the views are
        // set up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview.setRefreshing();//获取最新数据
            }
        }, 300);
    }

    /**
     * 获取活动列表
     */
    private void loadData() {
        new MyHttpRequest(MyUrl.IP + "campaignController.do?getCampaignListByIds") {
            @Override
            public void onSuccess(String resultStr) {
                // The indicator is closed before parsing, so it stops even when the response turns
                // out empty or unparsable.
                pull_refresh_scrollview.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // Views are not touched once the activity is finishing.
                if (!isFinishing() && jsonObjNotNull(result)) {
                    Campaign[] datas = MyFunc.jsonParce(result.obj, Campaign[].class);
                    List<Campaign> mCampaignListTemp = new ArrayList<>();
                    if (datas != null && datas.length > 0)
                        mCampaignListTemp.addAll(Arrays.asList(datas));

                    if (mCampaignListTemp != null && mCampaignListTemp.size() > 0) {
                        listview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);

                        // Example: a header pull sets page 1, and a response of 10 items clears
                        // the list, appends them and moves page to 2. The next footer pull then
                        // sends pageNo 2; an empty reply there shows the toast because page is at
                        // least 2.
                        if (page == 1)
                            mCampaignList.clear();
                        page++;
                        mCampaignList.addAll(mCampaignListTemp);

                        // The adapter is created on the first non-empty page and reused after
                        // that.
                        if (mAssignCampaignAdapter == null) {
                            mAssignCampaignAdapter = new AssignCampaignAdapter(AssignCampaignActivity.this, mCampaignList);
                            listview_data_layout.setAdapter(mAssignCampaignAdapter);
                        } else {
                            mAssignCampaignAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (page >= 2)
                            showToast("没有更多数据了");
                        else {
                            listview_data_layout.setVisibility(View.GONE);
                            null_data_layout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A null or unparsable result is treated the same as an empty page.
                    if (page >= 2)
                        showToast("没有更多数据了");
                    else {
                        listview_data_layout.setVisibility(View.GONE);
                        null_data_layout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // Failure leaves page and the list unchanged, so the next footer pull asks for the
                // same page again.
                pull_refresh_scrollview.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // page is read when the request is built, so the value set by the refresh handler
                // just before loadData is the one sent.
                addParam("ids", "" + campaignIds);
                addParam("pageNo", "" + page);
                addParam("pageSize", "" + 10);
            }
        };
    }
}
