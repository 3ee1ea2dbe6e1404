/*
 * Shows the users who praised one mood share, in a pull-to-refresh list that is loaded from the
 * server page by page. The static launcher passes a share id and a count in the intent. initView
 * reads them, wires up the list and the refresh listener, and starts a refresh one second later.
 * Each refresh calls loadData, which sends shareId, the current page and a page size of 10. On
 * success it replaces the list (page 1) or appends to it, then switches between the list and the
 * empty layout. The page counter and the user list are shared by the refresh listener, the item
 * click handler and the request callbacks.
 */
package com.telbera.meshequ.activity.share;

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
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.adapter.MoodSharePraiseUserAdapter;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.MoodSharePraiseUser;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 说明：心情分享-赞-用户
 */
public class MoodSharePraiseUserActivity extends SwipeBackActivity {

    private PullToRefreshScrollView pull_refresh_scrollview;
    private MyListView listview_data_layout;
    private LinearLayout null_data_layout;
    private MoodSharePraiseUserAdapter mMoodSharePraiseUserAdapter;
    private String shareId="";//分享的id
    /**
     * Used only for the title text; it is 0 when the intent carries no "num" extra.
     */
    private int num = 0;

    /**
     * The "shareId" and "num" extra keys written here must match the keys that initView reads
     * back.
     */
    public static void launche(final Context ctx, String shareId,int num){
        Intent intent = new Intent();
        intent.setClass(ctx, MoodSharePraiseUserActivity.class);
        intent.putExtra("shareId", shareId);
        intent.putExtra("num", num);
        ctx.startActivity(intent);
    }

    private CommitProgress cp;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_moodshare_praiseuser);
        initSwipeBackView();
        shareId = getIntent().getStringExtra("shareId");
        num = getIntent().getIntExtra("num", 0);

        // The count comes from the caller, not from the loaded data, so for num 5 the title reads
        // "共5赞" whatever the server returns.
        titleText("共"+num+"赞");

        listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list object the adapter was built on, so a click
                // maps to the row shown as long as that list is only changed in place.
                GoToFriendUtil.goToDetail(MoodSharePraiseUserActivity.this, mMoodSharePraiseUserList.get(position).userId, mMoodSharePraiseUserList.get(position).userType);
            }
        });


        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull on the header resets page to 1, so the next successful load clears the
                // list. A pull on the footer keeps page at the next page number and appends.
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {
                        page = 1;
                        loadData();
                    } else {
                        // The refresh must still be completed when offline, or the indicator would
                        // keep spinning.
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

        // After one second the header refresh is shown, and the refresh listener above handles it.
        // The first page therefore loads through the same path as a manual pull.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview.setRefreshing();
            }
        }, 1000);
    }

    /**
     * The page to request next. It starts at 1 and goes up only after a page that returned users.
     */
    private int page = 1;
    private List<MoodSharePraiseUser> mMoodSharePraiseUserList = new ArrayList<MoodSharePraiseUser>();

    private void loadData() {

        // buildParams reads page when the request is built, so a page change made by the listener
        // just before this call is what gets sent.
        new MyHttpRequest(MyUrl.IP + "shareController.do?praiseShareDatagrid") {
            @Override
            public void onSuccess(String resultStr) {
                // The refresh is completed before the finishing check and parsing, so the
                // indicator stops whatever the result is.
                pull_refresh_scrollview.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (!isFinishing() && jsonObjNotNull(result)) {
                    MoodSharePraiseUser[] datas = MyFunc.jsonParce(result.obj, MoodSharePraiseUser[].class);
                    ArrayList<MoodSharePraiseUser> mMoodSharePraiseUserListTemp = new ArrayList<MoodSharePraiseUser>();

                    if (datas != null && datas.length > 0) {
                        mMoodSharePraiseUserListTemp.addAll(Arrays.asList(datas));
                    }

                    if (mMoodSharePraiseUserListTemp != null && mMoodSharePraiseUserListTemp.size() > 0) {

                        listview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);

                        // Example: after two pages have loaded, page is 3. A pull-down sets page
                        // to 1, this branch clears the old users and adds the new ones, and page
                        // becomes 2.
                        if (page == 1) {
                            mMoodSharePraiseUserList.clear();
                        }
                        page++;

                        mMoodSharePraiseUserList.addAll(mMoodSharePraiseUserListTemp);
                        // The adapter is created once over mMoodSharePraiseUserList. After that it
                        // is only notified of changes, so the list must never be reassigned.
                        if (mMoodSharePraiseUserAdapter == null) {
                            mMoodSharePraiseUserAdapter = new MoodSharePraiseUserAdapter(MoodSharePraiseUserActivity.this, mMoodSharePraiseUserList);
                            listview_data_layout.setAdapter(mMoodSharePraiseUserAdapter);
                        } else {
                            mMoodSharePraiseUserAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty later page keeps the users already shown and only shows a
                        // toast. page is not increased, so the next pull-up asks for the same page
                        // again.
                        if (page >= 2) {
                            showToast("没有更多数据了");
                        } else {
                            listview_data_layout.setVisibility(View.GONE);
                            null_data_layout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A failed check hides the list and shows the empty layout even if earlier
                    // pages had loaded.
                    listview_data_layout.setVisibility(View.GONE);
                    null_data_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String msg) {
                // On failure the current list and page are left as they were, so the same request
                // can be retried.
                pull_refresh_scrollview.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("shareId", shareId);
                // The page is sent as a string, while the page size stays fixed at 10.
                addParam("pageNo", "" + page);
                addParam("pageSize", "10");
            }
        };
    }

}
