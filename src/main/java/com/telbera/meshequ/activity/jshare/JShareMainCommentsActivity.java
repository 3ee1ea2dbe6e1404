/*
 * Shows a paged list of comments for the share id from the intent and lets a logged-in user post a
 * new one. Pull-down reloads from page 1, pull-up fetches the next page, and posting a comment
 * resets to page 1 and reloads. All three paths go through `loadData`, and they share the `page`
 * counter and the `mData4Show` list that backs the adapter.
 */
package com.telbera.meshequ.activity.jshare;

import android.text.TextUtils;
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
import com.telbera.meshequ.util.EmojiUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JShareMainCommentsActivity extends BaseActivity implements View.OnClickListener{
    private PullToRefreshScrollView pull_refresh_scrollview;
    private MyListView listview_data_layout;
    private LinearLayout null_data_layout;

    private EditText et_comment_content;
    private TextView tv_comment_confirm;

    /**
     * Holds the next page to request. It rises only after a non-empty response, so two successful
     * loads leave it at 3.
     */
    private int page = 1;
    private JShareCommentsAdapter mAdapter;
    /**
     * The adapter keeps this same list instance, so it is only cleared and appended to, never
     * reassigned.
     */
    private List<JCommentBean> mData4Show = new ArrayList<>();

    private int currentPosition = -1;
    private String shareId = "", shareType = "";
    CommitProgress cp;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_jshare_comments);
        shareId = getIntent().getStringExtra("shareId");
        shareType = getIntent().getStringExtra("shareType");
        titleText("全部评论");
        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);

        et_comment_content = (EditText) findViewById(R.id.et_comment_content);
        tv_comment_confirm = (TextView) findViewById(R.id.tv_comment_confirm);

        tv_comment_confirm.setOnClickListener(this);

        // Hides any soft keyboard tied to the comment box when the screen opens.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_comment_content.getWindowToken(), 0);
        //刷新lable
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

        //加载lable
        pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
        pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");

        pull_refresh_scrollview.setScrollingWhileRefreshingEnabled(true);
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // `isHeaderShown` is true for a pull-down. Only that path resets `page`; pull-up
                // reuses the current value.
                if (refreshView.isHeaderShown()) {//加载刷新
                    if (NetUtil.isConnect()) {
                        page = 1;
                        loadData();
                    } else {
                        // Without `onRefreshComplete`, the spinner would stay visible when no
                        // request is made.
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                } else {//加载更多
                    if (NetUtil.isConnect()) {
                        loadData();
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }
        });
        loadData();
    }

    private void loadData() {
        new MyHttpRequest(MyUrl.IP +"serviceController.do?getServiceCommentList") {
            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // Refreshing is marked complete before the data is checked, so the indicator stops
                // whatever the response holds.
                pull_refresh_scrollview.onRefreshComplete();

                ArrayList<JCommentBean> listTmp = new ArrayList<JCommentBean>();
                // A null result or an unparsable `obj` gives null `datas`, which falls into the
                // empty branch.
                JCommentBean[] datas = result == null ? null : MyFunc.jsonParce(result.obj,JCommentBean[].class);
                if (datas != null && datas.length > 0) {
                    listTmp.addAll(Arrays.asList(datas));
                    if (listTmp != null && listTmp.size() > 0) {
                        listview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);
                        // Clearing only on page 1 makes a pull-down replace the list, while later
                        // pages are appended.
                        if (page == 1) {
                            mData4Show.clear();
                        }
                        page++;
                        mData4Show.addAll(listTmp);
                        // The adapter is created on the first non-empty response; after that the
                        // shared list is changed in place and the adapter notified.
                        if (mAdapter == null) {
                            mAdapter = new JShareCommentsAdapter(JShareMainCommentsActivity.this, mData4Show,true);
                            listview_data_layout.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // `page >= 2` means at least one page has loaded, so an empty reply only shows
                    // a toast and the list stays. An empty reply on page 1 hides the list view
                    // without clearing `mData4Show`.
                    if (page >= 2) {
                        //没有更多数据
                        showToast("没有更多数据了");
                    } else {
                        //没有数据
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
                addParam("id", shareId);
                addParam("pageNo", page+"");
                // The page size is fixed at 10 for every request.
                addParam("pageSize", "10");
            }
        };

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_comment_confirm: {
                // Only an empty box is rejected; whitespace-only text is posted.
                if (TextUtils.isEmpty(et_comment_content.getText().toString())) {
                    showToast("你还没有输入评论内容哦");
                } else {
                    // The comment is sent only when `checkLogin(false)` returns true.
                    if (checkLogin(false)) {
                        commentShare();
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    //评论Main
    private void commentShare() {
        cp = new CommitProgress(JShareMainCommentsActivity.this, "正在提交");

        new MyHttpRequest(MyUrl.IP + "serviceMainController.do?saveServiceComment") {
            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                jsonShowMsg(result);
                if (jsonIsSuccess(result)) {
                    // Resetting to page 1 makes the reload replace the list, so the new comment
                    // appears among the fetched results.
                    page = 1;
                    loadData();
                    et_comment_content.setText("");
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("type", shareType);
                // The text is read when the parameters are built and converted with
                // `EmojiUtil.str2Unicode` before sending.
                addParam("content", EmojiUtil.str2Unicode(et_comment_content.getText().toString()));
                addParam("id", shareId);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}
