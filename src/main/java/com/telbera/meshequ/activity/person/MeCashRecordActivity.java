/*
 * Shows the user's ME币 records as a paged list inside a pull-to-refresh scroll view. A pull from
 * the top resets page to 1 and reloads, and a pull from the bottom asks for the next page; both go
 * through loadTalentData, which sends pageNo and a page size of 10. page holds the next page to
 * request and advances only after a non-empty reply. An empty reply therefore shows the empty-data
 * view on the first page but only a "no more data" toast on later ones. The first load is started
 * by setting the refresh state shortly after setup.
 */
package com.telbera.meshequ.activity.person;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.adapter.MeCashRecordAdapter;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.MeCashRecordBean;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeCashRecordActivity extends SwipeBackActivity{

    private PullToRefreshScrollView pull_refresh_scrollview;

    private MyListView listview_data_layout;

    private LinearLayout null_data_layout;

    private MeCashRecordAdapter mTalentAdapter;
    /**
     * Next page to request; 1 means nothing has been loaded yet.
     */
    private int page = 1;
    private List<MeCashRecordBean> mTalentList = new ArrayList<>();

    public static void launche(Context ctx) {
        Intent mIntent = new Intent();
        mIntent.setClass(ctx, MeCashRecordActivity.class);
        ctx.startActivity(mIntent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_me_cash_record);

        initSwipeBackView();
        titleText("ME币明细");

        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

        listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);

        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);

        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // isHeaderShown separates a pull from the top (reload) from a pull from the bottom
                // (next page). Without a network, the refresh is ended here so the indicator is
                // dismissed.
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {
                        page = 1;
                        loadTalentData();
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                } else {
                    if (NetUtil.isConnect()) {
                        loadTalentData();
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }
        });
        // Sets the refresh state after 300 ms, which runs the refresh listener; because page
        // starts at 1, either branch loads the first page.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview.setRefreshing();
            }
        }, 300);
    }

    private void loadTalentData() {
        new MyHttpRequest(MyUrl.IP + "mebiLogController.do?getMebiLogListByUser") {
            @Override
            public void onSuccess(String resultStr) {
                // Ends the refresh before parsing, so the indicator is dismissed on every success
                // path.
                pull_refresh_scrollview.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // When the result check fails, the same empty or no-more handling as for an empty
                // list runs in the else branch.
                if (jsonObjNotNull(result)) {
                    MeCashRecordBean[] datas = MyFunc.jsonParce(result.obj, MeCashRecordBean[].class);
                    ArrayList<MeCashRecordBean> mTalentListTemp = new ArrayList<>();
                    if (datas != null && datas.length > 0) {
                        mTalentListTemp.addAll(Arrays.asList(datas));
                    }
                    if (isFinishing() == false && mTalentListTemp != null && mTalentListTemp.size() > 0) {
                        Tools.hideKeyBoard(MeCashRecordActivity.this);
                        listview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);
                        // Page 1 replaces the list, so a pull from the top drops all loaded pages.
                        // Example: with pages 1 and 2 loaded (page 3), a pull sets page 1; the
                        // reply clears the 20 rows, adds up to 10, and page becomes 2.
                        if (page == 1) {
                            mTalentList.clear();
                        }
                        page++;
                        mTalentList.addAll(mTalentListTemp);

                        // The adapter is built once around mTalentList itself; later pages change
                        // that same list and notify the adapter, so the list object must not be
                        // replaced.
                        if (mTalentAdapter == null) {//空
                            mTalentAdapter = new MeCashRecordAdapter(MeCashRecordActivity.this, mTalentList);
                            listview_data_layout.setAdapter(mTalentAdapter);
                        } else {
                            mTalentAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // page of 2 or more means at least one page is already shown. Example:
                        // page 3 with an empty reply keeps the 20 rows and only shows the toast.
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
                // On failure page and list stay unchanged, so the next pull asks for the same page
                // again.
                pull_refresh_scrollview.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("pageNo", page + "");
                // The page size is fixed at 10 rows per request.
                addParam("pageSize", "10");
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
