/*
 * Shows the signed-in buyer's campaign orders as a paged list with pull-to-refresh, filtered by a
 * type passed in the launching intent. A header pull or an order-update broadcast resets the page
 * counter to 1 and calls loadData; a footer pull calls loadData with the current counter.
 * loadData's success callback merges each page into the shared mOrderBeanList and toggles between
 * the list and the empty-state layout. The field page is shared by the refresh listener, the
 * receiver and the request, so it must be set before loadData runs.
 */
package com.telbera.meshequ.activity.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.adapter.OrderListAdapter;
import com.telbera.meshequ.bean.CampaignOrder;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderListActivity extends SwipeBackActivity {

    private PullToRefreshScrollView pull_refresh_scrollview;
    private MyListView listview_data_layout;
    private LinearLayout null_data_layout;
    private OrderListAdapter mOrderListAdapter;
    /**
     * Next page to request, starting at 1; it is incremented only after a page that returned at
     * least one order, so a failed or empty load asks for the same page again.
     */
    private int page = 1;
    /**
     * Only cleared and appended, never reassigned, so the adapter is built once and later loads
     * only call notifyDataSetChanged; list positions also index item clicks.
     */
    private List<CampaignOrder> mOrderBeanList = new ArrayList<>();
    private String titleName = "";
    private String type="";
    private Receiver mReceiver;

    /**
     * The extra keys "titleName" and "type" must match the ones read back in initView.
     */
    public static void launche(Context ctx, String titleName, String type) {
        Intent intent = new Intent();
        intent.setClass(ctx, OrderListActivity.class);
        intent.putExtra("titleName", titleName);
        intent.putExtra("type", type);
        ctx.startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView, so the receiver is unregistered once for each
        // activity instance.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_list);
        initSwipeBackView();

        // 订单更新收听广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstant.Update_Order);
        mReceiver = new Receiver();
        registerReceiver(mReceiver, intentFilter);



        // Either extra can be null if the activity is started without launche; type is then sent
        // as the text "null" by buildParams.
        titleName = getIntent().getStringExtra("titleName");
        type=getIntent().getStringExtra("type");

        titleText(titleName);

        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);

        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderDetailActivity.launche(OrderListActivity.this, mOrderBeanList.get(position).id, false);
            }
        });

        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A header pull restarts from page 1, replacing the list; a footer pull appends
                // the next page. Without a connection, the refresh animation is stopped so the
                // view does not stay stuck in its refreshing state.
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {
                        page = 1;
                        loadData();
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                } else {
                    if (NetUtil.isConnect()) {
                        loadData();
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }
        });

        // Triggers the first load by starting a header refresh, which the listener above handles
        // with page 1; the delay gives the layout time to be shown first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview.setRefreshing();
            }
        }, 300);
    }

    /**
     * Sends type, the current page and a fixed page size of 10 to the buyer order list endpoint
     * and handles the reply in the callbacks below.
     */
    private void loadData() {
        new MyHttpRequest(MyUrl.IP + "campaignOrderController.do?myBuyerOrderList") {
            @Override
            public void onSuccess(String resultStr) {
                pull_refresh_scrollview.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // The reply is ignored once the activity is finishing, so views of a closing
                // screen are not updated.
                if (!isFinishing() && jsonObjNotNull(result)) {
                    CampaignOrder[] datas = MyFunc.jsonParce(result.obj, CampaignOrder[].class);
                    ArrayList<CampaignOrder> mOrderBeanListTemp = new ArrayList<>();
                    if (datas != null && datas.length > 0) {
                        mOrderBeanListTemp.addAll(Arrays.asList(datas));
                    }
                    if (mOrderBeanListTemp != null && mOrderBeanListTemp.size() > 0) {
                        listview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);
                        // For example, a first load gets 10 orders, clears the old list, and page
                        // becomes 2; the next footer pull sends pageNo 2 and appends its orders.
                        if (page == 1) {
                            mOrderBeanList.clear();
                        }
                        page++;
                        mOrderBeanList.addAll(mOrderBeanListTemp);
                        if (mOrderListAdapter == null) {
                            mOrderListAdapter = new OrderListAdapter(OrderListActivity.this, mOrderBeanList, false);
                            listview_data_layout.setAdapter(mOrderListAdapter);
                        } else {
                            mOrderListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // page of 2 or more means earlier pages are already shown, so an empty
                        // page only shows a toast; an empty first page swaps in the empty-state
                        // layout.
                        if (page >= 2) {
                            showToast("没有更多数据了");
                        } else {
                            listview_data_layout.setVisibility(View.GONE);
                            null_data_layout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // An invalid result is handled like an empty page.
                    if (page >= 2) {
                        showToast("没有更多数据了");
                    } else {
                        listview_data_layout.setVisibility(View.GONE);
                        null_data_layout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // page is left unchanged, so the next pull retries the same page.
                pull_refresh_scrollview.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("type", type + "");
                addParam("pageNo", page + "");
                addParam("pageSize", "10");
            }
        };

    }

    /**
     * An order-update broadcast reloads from page 1, so the first page replaces the whole list.
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastConstant.Update_Order)) {
                page=1;
                loadData();
            }
        }
    }

}
