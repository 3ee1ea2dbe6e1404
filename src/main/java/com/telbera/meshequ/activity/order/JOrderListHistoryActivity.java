/*
 * Shows the user's history orders as a paged list inside a pull-to-refresh scroll view. Pulling
 * down resets page to 1 and reloads, and pulling up requests the next page. An order update
 * broadcast from the comment, price or code screens also reloads from page 1. All three paths go
 * through loadData, which appends each non-empty page to mOrderBeanList and advances page. The
 * receiver is registered in initView and unregistered in onDestroy, and tapping a row opens that
 * order's detail.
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
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.adapter.JOrderListAdapter;
import com.telbera.meshequ.bean.JOrderBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 历史
 */
public class JOrderListHistoryActivity extends BaseActivity {
    private LinearLayout null_data_layout;
    private PullToRefreshScrollView pull_refresh_scrollview;
    private MyListView listview_data_layout;
    private JOrderListAdapter mOrderListAdapter;
    private Receiver mReceiver;
    /**
     * The next page number to request. It advances only after a non-empty page arrives, so it
     * stays 1 until the first rows come and becomes N+1 after N pages.
     */
    private int page = 1;
    /**
     * The backing list shared by the adapter and the row click handler, so a list view position
     * indexes it directly.
     */
    private List<JOrderBean> mOrderBeanList = new ArrayList<JOrderBean>();
    /**
     * Read from the launching intent; here it is only forwarded to the detail screen.
     */
    private boolean isShop = false;
    
    /** 跳转 */
    public static void launche(Context ctx, boolean shopFlag) {
        Intent intent = new Intent();
        intent.setClass(ctx, JOrderListHistoryActivity.class);
        intent.putExtra("isShop", shopFlag);
        ctx.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销监听器
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_jorder_list_history);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telbera.meshequ.update.order");
        mReceiver = new Receiver();
        registerReceiver(mReceiver, intentFilter);
        isShop = getIntent().getBooleanExtra("isShop", false);
        titleText("历史订单");
        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);

        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JOrderDetailActivity.launche(JOrderListHistoryActivity.this, mOrderBeanList.get(position).id, isShop);
            }
        });

        pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

        pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
        pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
        pull_refresh_scrollview.setScrollingWhileRefreshingEnabled(true);
        // The delayed setRefreshing starts a header refresh that runs through the listener set
        // just below, loading the first page; that listener is attached in this same method,
        // before the 300 ms delay ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview.setRefreshing();

            }
        }, 300);

        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // 下拉刷新
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {
                        page = 1;
                        loadData();
                    } else {
                        // When offline, the indicator is closed here at once because loadData,
                        // whose callbacks close it, is not called.
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                } else {
                    // 上提加载更多数据
                    if (NetUtil.isConnect()) {
                        loadData();
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }

            }
        });
    }

    /** 加载网络数据 */
    private void loadData() {
        new MyHttpRequest(MyUrl.IP + "serviceOrderController.do?myServiceOrderList") {
            @Override
            public void onSuccess(String resultStr) {
                // Closed first on every reply, so the indicator stops even when the reply is empty
                // or invalid.
                pull_refresh_scrollview.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (!isFinishing() && jsonObjNotNull(result)) {
                    JOrderBean[] datas = MyFunc.jsonParce(result.obj, JOrderBean[].class);
                    ArrayList<JOrderBean> listTemp = new ArrayList<JOrderBean>();
                    // Arrays.asList needs a non-null array, so obj must parse to an array; the
                    // size check then decides between a data page and an empty one.
                    listTemp.addAll(Arrays.asList(datas));
                    if (listTemp != null && listTemp.size() > 0) {
                        listview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);
                        // Old rows are cleared only once a non-empty first page arrives. For
                        // example, page 1 with 10 rows clears the list, adds the 10 rows and moves
                        // page to 2, so the next pull-up sends pageNo 2.
                        if (page == 1) {
                            mOrderBeanList.clear();
                        }
                        page++;
                        mOrderBeanList.addAll(listTemp);
                        if (mOrderListAdapter == null) {
                            mOrderListAdapter = new JOrderListAdapter(JOrderListHistoryActivity.this, mOrderBeanList, false);
                            listview_data_layout.setAdapter(mOrderListAdapter);
                        } else {
                            mOrderListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // page >= 2 means rows were loaded before, so an empty reply marks the end
                        // of the list; at page 1 it means there are no orders, and the empty
                        // layout replaces the list.
                        if (page >= 2) {
                            // 底部提示没有更多
                            showToast("没有更多数据了");
                        } else {
                            listview_data_layout.setVisibility(View.GONE);
                            null_data_layout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A reply without obj, or one received while finishing, is handled the same
                    // way as an empty page.
                    if (page >= 2) {
                        // 底部提示没有更多
                        showToast("没有更多数据了");
                    } else {
                        listview_data_layout.setVisibility(View.GONE);
                        null_data_layout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                pull_refresh_scrollview.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // type "history" selects this list; pageNo takes whatever page holds when
                // buildParams runs, with a fixed size of 10.
                addParam("type", "history");
                addParam("pageNo", "" + page);
                addParam("pageSize", "10");
            }
        };
    }

    /** 更新数据 */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast reloads from the first page, so the rows are replaced rather than
            // appended.
            if (intent.getAction().equals("com.telbera.meshequ.update.order")) {
                page = 1;
                loadData();
            }
        }
    }

}
