/*
 * Shows a paged list from the server's attention-list endpoint for the user whose id arrives in
 * the launch intent, fetching ten rows per request. initView sets the title from whose list it is,
 * wires the list, its click handler and a pull-to-refresh listener, then starts a refresh after
 * 300 ms. Every refresh goes through loadData, and its success callback either replaces the rows
 * (page 1) or appends them and advances the page. The refresh listener and the request callbacks
 * share the page counter and mFocusBeanList, so a pull-down resets page before the request reads
 * it.
 */
package com.telbera.meshequ.activity.fans;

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
import com.telbera.meshequ.activity.namecard.NameCardActivity;
import com.telbera.meshequ.adapter.FocusAdapter;
import com.telbera.meshequ.bean.FocusBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*******************************************************************************
 * Description: 我的关注列表
 *******************************************************************************/

public class FocusListActivity extends SwipeBackActivity {

    private PullToRefreshScrollView pull_refresh_scrollview;//上啦刷新
    private MyListView listview_data_layout;//list数据列表
    private LinearLayout null_data_layout;//无数据区

    /**
     * The page the next request asks for. It moves forward only after a reply with rows, so an
     * empty reply or a failure leaves the same page to be requested again.
     */
    private int page = 1;//显示第几页 1开始
    /**
     * Accumulated rows from all loaded pages; item clicks use it by position.
     */
    private List<FocusBean> mFocusBeanList = new ArrayList<>();
    private FocusAdapter mFocusAdapter;
    private String userId = "";//用户id
    /**
     * Read only when the adapter is first constructed, so later changes would not reach it.
     */
    public boolean isSelf=true;//是不是自己的关注列表，true:自己的，false:是别人的
    /**
     * Opens this screen for the given user id, which initView reads back from the "userId" extra.
     */
    public static void launche(Context ctx, String userId) {
        Intent intent = new Intent();
        intent.setClass(ctx, FocusListActivity.class);
        intent.putExtra("userId",userId);
        ctx.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_focus_list);
        initSwipeBackView();
        userId=getIntent().getStringExtra("userId");
        // The passed id is compared with the id kept in preferences: equal means the signed-in
        // user's own list, anything else another user's.
        if(!userId.equals(PrefereUtil.getString(PrefereUtil.USERID))){
            titleText("TA的关注");
            isSelf=false;
        }else{
            titleText("我的关注");
            isSelf=true;
        }
        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position maps straight onto mFocusBeanList, which must hold the same
                // rows, in the same order, that the adapter shows.
                NameCardActivity.launche(FocusListActivity.this, mFocusBeanList.get(position).id, mFocusBeanList.get(position).userType, 0);
            }
        });
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Header shown means pull-down: page goes back to 1 so the reply replaces the
                // list. Footer means pull-up: the current page is requested and appended.
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {
                        page = 1;
                        loadData();
                    } else {
                        // No request is made offline, so the refresh indicator is closed here.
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
        // The delayed setRefreshing puts the view into its refreshing state, which fires the
        // listener above and so loads page 1 as a pull-down would.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview.setRefreshing();
            }
        }, 300L);
    }

    private void loadData() {
        // Creating the request is all loadData does; the overrides below supply the parameters and
        // handle the reply.
        new MyHttpRequest(MyUrl.IP + "friendController.do?getAttentionList") {
            @Override
            public void onSuccess(String resultStr) {
                // Completed before any parsing so the indicator stops whatever branch follows.
                pull_refresh_scrollview.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (!isFinishing() && jsonObjNotNull(result)) {
                    FocusBean[] datas = MyFunc.jsonParce(result.obj, FocusBean[].class);
                    List<FocusBean> mFocusBeanListTemp = new ArrayList<FocusBean>();
                    if (datas != null && datas.length > 0) {
                        mFocusBeanListTemp.addAll(Arrays.asList(datas));
                    }
                    if (mFocusBeanListTemp != null && mFocusBeanListTemp.size() > 0) {
                        listview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);
                        // Example: page 1 clears the old rows, up to 10 new rows are added and
                        // page becomes 2; the next pull-up sends pageNo 2 and appends its rows.
                        if (page == 1) {
                            mFocusBeanList.clear();
                        }
                        page++;
                        mFocusBeanList.addAll(mFocusBeanListTemp);
                        // Built on the first non-empty reply around mFocusBeanList; afterwards
                        // only a change notification is needed.
                        if (mFocusAdapter == null) {
                            mFocusAdapter = new FocusAdapter(FocusListActivity.this, mFocusBeanList,isSelf);
                            listview_data_layout.setAdapter(mFocusAdapter);
                        } else {
                            mFocusAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty reply once a page has loaded marks the end of the data: the
                        // existing rows are kept and a toast is shown. On page 1 the empty-data
                        // area is shown instead of the list.
                        if (page >= 2) {
                            showToast("没有更多数据了");
                        } else {
                            listview_data_layout.setVisibility(View.GONE);
                            null_data_layout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Same handling when the result check fails or the activity is finishing.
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
                // page is untouched, so the next pull asks for the same page again.
                pull_refresh_scrollview.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("userId",""+userId);
                // Takes page at the time the parameters are built, which is 1 right after a
                // pull-down.
                addParam("pageNo",""+page);
                addParam("pageSize","10");
            }
        };
    }
}
