/*
 * Lists notice messages in pages of ten inside a pull-to-refresh scroll view, and lets the user
 * clear them all after a confirmation. A pull from the header resets page to 1 and reloads, while
 * a pull from the footer requests the next page; both go through loadData, which appends results
 * to mDataList and advances page only when a page brought items. The first load is started by
 * triggering the refresh 300 ms after the views are built. The 清空 action stays hidden until some
 * messages have loaded, and on confirmation deleteData asks the server to delete all messages and
 * switches to the empty view.
 */
package com.telbera.meshequ.activity.person;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.adapter.NoticeMsgAdapter;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.NoticeMessage;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 消息列表
 */
public class NoticeMsgActivity extends SwipeBackActivity {
    private MyListView listview_data_layout;
    private NoticeMsgAdapter mAdapter;
    /**
     * Backing list shared with the adapter; it is changed in place so the adapter keeps the same
     * reference and only needs notifyDataSetChanged.
     */
    private List<NoticeMessage> mDataList = new ArrayList<NoticeMessage>();

    private LinearLayout null_data_layout;
    private PullToRefreshScrollView pull_refresh_scrollview;

    /**
     * Progress dialog for the clear-all request; a new one is created each time deleteData runs.
     */
    private CommitProgress cp;

    /**
     * Next page number to request, starting at 1; it grows by one after each non-empty page, so
     * after two loads that both return items it is 3.
     */
    private int page = 1;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_notice_msg);

        initSwipeBackView();
        titleText("消息与通知");
        // Hidden at first, so there is nothing to clear until a load returns messages.
        setRightText("清空").setVisibility(View.GONE);
        setRightText("清空").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteMsg();
            }
        });

        listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);

        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

                // A header pull means refresh from the start; a footer pull means load more with
                // the current page.
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {
                        page = 1;
                        loadData();
                    } else {
                        // Without a connection no request is made, but the refresh indicator must
                        // still be stopped or it would keep spinning.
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

        // Triggers the refresh listener 300 ms after setup, so the first load runs through the
        // same path as a user pull.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview.setRefreshing();
            }
        }, 300);
    }

    private void loadData() {
        new MyHttpRequest(MyUrl.IP + "messageController.do?getMessageList") {
            @Override
            public void onSuccess(String resultStr) {
                // Stopped first, so every outcome below, including the early return, ends the
                // refresh indicator.
                pull_refresh_scrollview.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // A missing result on page 1 shows the empty view; on later pages the current list
                // stays and only a toast appears.
                if (isFinishing() || !jsonObjNotNull(result)) {
                    if (page >= 2) {
                        showToast("没有更多数据了");
                    } else {
                        listview_data_layout.setVisibility(View.GONE);
                        null_data_layout.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                NoticeMessage[] datas = MyFunc.jsonParce(result.obj, NoticeMessage[].class);

                List<NoticeMessage> listTemp = new ArrayList<NoticeMessage>();
                if (datas != null && datas.length > 0) {
                    listTemp.addAll(Arrays.asList(datas));
                }
                // listTemp is never null here; the size check alone decides between showing data
                // and the no-more or empty case.
                if (listTemp != null && listTemp.size() > 0) {
                    setRightText("清空").setVisibility(View.VISIBLE);
                    listview_data_layout.setVisibility(View.VISIBLE);
                    null_data_layout.setVisibility(View.GONE);

                    // Page 1 replaces the list, so a header pull does not duplicate rows; later
                    // pages append.
                    if (page == 1)
                        mDataList.clear();
                    // Incremented only when items arrived, so an empty page is asked for again
                    // with the same number on the next pull. Example: page 1 returns ten items,
                    // page becomes 2, and the next footer pull sends pageNo=2.
                    page++;

                    mDataList.addAll(listTemp);

                    // The adapter is created once with the shared list; after that only a change
                    // notification is needed. On creation, one more notification is posted 100 ms
                    // later.
                    if (mAdapter == null) {
                        mAdapter = new NoticeMsgAdapter(NoticeMsgActivity.this, mDataList);
                        listview_data_layout.setAdapter(mAdapter);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyDataSetChanged();
                            }
                        }, 100);

                    } else {
                        mAdapter.notifyDataSetChanged();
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
                // Failure leaves page and the current list unchanged.
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // Sends the current page and a fixed page size of ten.
                addParam("pageNo", page + "");
                addParam("pageSize", "10");
            }
        };
    }

    private void deleteMsg() {
        // Clearing runs only after the user confirms; cancel does nothing.
        new TipDialog(this, new TipDialog.TipInterface() {
            @Override
            public void okClick() {
                deleteData();
            }

            @Override
            public void cancelClick() {
            }
        }).setTip("确认清空所有消息吗？").show();
    }

    private void deleteData() {
        // The progress dialog has to be hidden in both callbacks, as each one does.
        cp = new CommitProgress(NoticeMsgActivity.this, "正在连接");
        new MyHttpRequest(MyUrl.IP + "messageController.do?delAll") {
            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // Shows the server message whether or not the delete succeeded, before success is
                // checked.
                jsonShowMsg(result);
                if (isFinishing() || !jsonIsSuccess(result)) {
                    return;
                }
                // On success the list is hidden and the empty view is shown in its place.
                listview_data_layout.setVisibility(View.GONE);
                null_data_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
            }
        };
    }
}
