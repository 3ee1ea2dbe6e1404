/*
 * Lists comments on the buyer's orders, ten per request, in a pull-to-refresh scroll view. Pulling
 * down sets page back to 1 and reloads. Pulling up fetches the page held in page. A non-empty
 * reply appends to mData4Show and increments page, so page holds the number of the next page to
 * fetch. initView triggers the first load and hides the comment input row that the shared layout
 * includes.
 */
package com.telbera.meshequ.activity.person;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.adapter.JShareCommentsAdapter;
import com.telbera.meshequ.bean.JCommentBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JCommentUserActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshScrollView pull_refresh_scrollview;
    private MyListView listview_data_layout;
    private JShareCommentsAdapter mAdapter;//适配器
    private LinearLayout null_data_layout;
    /**
     * Page to request next. It begins at 1, is reset by pull-down, and is incremented only when a
     * reply contains rows.
     */
    private int page = 1;

    CommitProgress cp;

    /**
     * Rows shown by the list. They are emptied only when a page-1 reply carries data.
     */
    private List<JCommentBean> mData4Show = new ArrayList<JCommentBean>();
    private LinearLayout ll_comment_layout;
    private TextView tv_comment_confirm;
    private EditText et_comment_content;
    private int currentPosition = -1;
    private String shareId = "";
    private String shareType = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_jshare_comments);
        shareId = getIntent().getStringExtra("shareId");
        shareType = getIntent().getStringExtra("shareType");
        titleText("评论管理");

        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
        ll_comment_layout = (LinearLayout) findViewById(R.id.ll_comment_layout);
        et_comment_content = (EditText) findViewById(R.id.et_comment_content);
        tv_comment_confirm = (TextView) findViewById(R.id.tv_comment_confirm);
        tv_comment_confirm.setOnClickListener(this);
        // Hides the shared layout's comment entry row and closes the keyboard, so only the list is
        // visible.
        ll_comment_layout.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_comment_content.getWindowToken(), 0);
        // Proxy (true, false) sets the labels of the top header used when pulling down; the
        // (false, true) calls below set the bottom footer used when pulling up.
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
        pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
        pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
        pull_refresh_scrollview.setScrollingWhileRefreshingEnabled(true);
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (refreshView.isHeaderShown()) {// 下拉刷新
                    // With no connection the request is skipped, but onRefreshComplete is still
                    // needed so the refresh indicator does not stay visible.
                    if (NetUtil.isConnect()) {
                        page = 1;// 刷新的都是第一页
                        loadData();
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                } else {// 上拉加载更多
                    // Pulling up keeps page unchanged, so it requests the page that follows the
                    // last one received.
                    if (NetUtil.isConnect()) loadData();
                    else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }
        });
        loadData();
    }

    private void loadData() {
        new MyHttpRequest(MyUrl.IP + "serviceController.do?getBuyerOederCommentList") {

            @Override
            public void buildParams() {
                // Example: after one non-empty load page is 2, so this sends pageNo=2 and
                // pageSize=10.
                addParam("pageNo", "" + page);
                addParam("pageSize", "10");
            }

            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr,
                        JsonResult.class);
                // Runs before the null check returns, so the refresh indicator stops on every
                // successful reply, even one that fails to parse.
                pull_refresh_scrollview.onRefreshComplete();
                if (result == null) {
                    showToast(R.string.toast_connect_fail);
                    return;
                }
                List<JCommentBean> listTmp = new ArrayList<JCommentBean>();
                JCommentBean[] datas = MyFunc
                        .jsonParce(result.obj,
                                JCommentBean[].class);
                if (datas != null && datas.length > 0) {
                    listTmp.addAll(Arrays.asList(datas));
                    if (listTmp == null || listTmp.size() <= 0)
                        return;
                    listview_data_layout.setVisibility(View.VISIBLE);
                    null_data_layout.setVisibility(View.GONE);
                    // Only a page-1 reply discards the old rows; any later page is added after
                    // them.
                    if (page == 1) {
                        mData4Show.clear();
                    }
                    // Incremented only when rows arrived, so after an empty reply the next pull-up
                    // requests the same page number again.
                    page++;
                    mData4Show.addAll(listTmp);


                    // The adapter is built with the first data and reused after that, with
                    // notifyDataSetChanged redrawing the list once mData4Show changes.
                    if (mAdapter == null) {
                        mAdapter = new JShareCommentsAdapter(
                                JCommentUserActivity.this,
                                mData4Show,false);
                        listview_data_layout.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {//没有数据返回
                    // An empty reply after at least one loaded page marks the end of the list and
                    // only shows a toast. An empty first page hides the list and shows
                    // null_data_layout. For example, if page 1 comes back empty, page stays 1 and
                    // the empty layout appears.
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
                // On network failure the refresh indicator is stopped too, and the rows already
                // loaded stay visible.
                pull_refresh_scrollview.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

        };
    }
    @Override
    public void onClick(View v) {
        // No view id is handled here, so clicks on tv_comment_confirm fall to default and do
        // nothing.
        switch (v.getId()) {
            default:
                break;
        }
    }
}
