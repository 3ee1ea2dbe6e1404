/*
 * Shows the user's withdrawal history as a paged list inside a pull-to-refresh scroll view.
 * Pulling the header reloads from page 1, and pulling the footer asks for the next page. Every
 * load goes through loadData, which uses the shared page counter both as the request parameter and
 * to decide whether to clear, append or show the empty layout.
 */
package com.telbera.meshequ.activity.money;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.adapter.WithdrawRecordAdapter;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.WithdrawRecordBean;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;

public class WithdrawRecordActivity extends SwipeBackActivity {
    private PullToRefreshScrollView pull_refresh_scrollview;
    private MyListView listview_data_layout;
    private LinearLayout null_data_layout;
    private WithdrawRecordAdapter mWithdrawRecordAdapter;
    private ArrayList<WithdrawRecordBean> mWithdrawRecordBeanList = new ArrayList<>();
    /**
     * The next page to request. It starts at 1 and advances only after a reply that contains
     * records.
     */
    private int page = 1;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_withdraw_record);
        initSwipeBackView();
        titleText("提现记录");
        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);

        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Header pull means refresh, so page is reset to 1. Footer pull means load more
                // with the current page. Without a connection the refresh indicator is closed at
                // once.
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

        // Shows the header refresh shortly after the view is built, so the first page loads
        // without the user pulling.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview.setRefreshing();
            }
        }, 300);
    }

    /**
     * The refresh indicator is closed in both callbacks. Records are appended to
     * mWithdrawRecordBeanList, which the adapter is built on once and then only notified about.
     */
    private void loadData() {
        new MyHttpRequest(MyUrl.IP + "withdrawController.do?myWithdrwaList") {
            @Override
            public void onSuccess(String resultStr) {
                pull_refresh_scrollview.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (!isFinishing() && jsonObjNotNull(result)) {
                    WithdrawRecordBean[] datas = MyFunc.jsonParce(result.obj, WithdrawRecordBean[].class);
                    ArrayList<WithdrawRecordBean> mWithdrawRecordBeanListTemp = new ArrayList<>();
                    if (datas != null && datas.length > 0) {
                        mWithdrawRecordBeanListTemp.addAll(Arrays.asList(datas));
                    }
                    if (mWithdrawRecordBeanListTemp != null && mWithdrawRecordBeanListTemp.size() > 0) {
                        listview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);

                        // A reload from page 1 drops the earlier records first, so refreshing does
                        // not duplicate them.
                        if (page == 1) {
                            mWithdrawRecordBeanList.clear();
                        }
                        // With 10 records per page, after pages 1 and 2 have loaded the counter is
                        // 3, which the next footer pull requests.
                        page++;
                        mWithdrawRecordBeanList.addAll(mWithdrawRecordBeanListTemp);

                        if (mWithdrawRecordAdapter == null) {
                            mWithdrawRecordAdapter = new WithdrawRecordAdapter(WithdrawRecordActivity.this, mWithdrawRecordBeanList);
                            listview_data_layout.setAdapter(mWithdrawRecordAdapter);
                        } else {
                            mWithdrawRecordAdapter.notifyDataSetChanged();
                        }

                    } else {
                        // An empty reply after at least one loaded page only means the end was
                        // reached. On the first page it switches to the empty-data layout.
                        if (page >= 2) {
                            showToast("没有更多数据了");
                        } else {
                            listview_data_layout.setVisibility(View.GONE);
                            null_data_layout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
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
                pull_refresh_scrollview.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // Both values are sent as strings. The page size is fixed at 10.
                addParam("pageNo", page + "");
                addParam("pageSize", 10 + "");
            }
        };
    }
}
