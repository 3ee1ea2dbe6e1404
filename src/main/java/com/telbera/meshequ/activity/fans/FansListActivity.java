/*
 * Shows a paged list from the server's fans endpoint for the user whose id arrives in the launch
 * intent, ten rows per request. initView reads the id, wires the views and a pull-to-refresh
 * listener, then triggers a first refresh after a short delay. Each refresh calls loadData, whose
 * callbacks append or replace rows and switch between the list and the empty-data area. The
 * listener and the callbacks share the page counter and the fan list: a pull-down resets page to 1
 * so the next reply replaces the list, and a pull-up keeps page so the reply is appended.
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
import com.telbera.meshequ.adapter.FansAdapter;
import com.telbera.meshequ.bean.FansBean;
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
 * Description: 我的粉丝列表
 *******************************************************************************/

public class FansListActivity extends SwipeBackActivity {

    private PullToRefreshScrollView pull_refresh_scrollview;//上啦刷新
    private MyListView listview_data_layout;//list数据列表
    private LinearLayout null_data_layout;//无数据区

    /**
     * Number of the next page to request. It advances only after a reply with at least one row, so
     * an empty or failed load asks for the same page again.
     */
    private int page = 1;//显示第几页 1开始
    /**
     * Rows of every page loaded so far, in arrival order; item clicks index into it.
     */
    private List<FansBean> mFansBeanList = new ArrayList<>();
    private FansAdapter mFansAdapter;
    private String userId = "";//用户id
    /**
     * Passed to the adapter only when the adapter is first created, so the value set in initView
     * is the one it sees.
     */
    public boolean isSelf=true;//是不是自己的粉丝列表，true:自己的，false:是别人的
    /**
     * Starts this screen for the given user id, which initView reads back under the "userId" key.
     */
    public static void launche(Context ctx, String userId) {
        Intent intent = new Intent();
        intent.setClass(ctx, FansListActivity.class);
        intent.putExtra("userId",userId);
        ctx.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_fans_list);
        initSwipeBackView();
        userId=getIntent().getStringExtra("userId");
        // The list counts as the signed-in user's own when the passed id equals the id stored in
        // preferences; any other id shows another user's fans.
        if(!userId.equals(PrefereUtil.getString(PrefereUtil.USERID))){
            titleText("TA的粉丝");
            isSelf=false;
        }else{
            titleText("我的粉丝");
            isSelf=true;
        }
        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is used directly as an index into mFansBeanList, so that
                // list must line up with the rows the adapter shows.
                NameCardActivity.launche(FansListActivity.this, mFansBeanList.get(position).id, mFansBeanList.get(position).userType, 0);
            }
        });
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A shown header means a pull-down, so paging restarts at 1 and the reply replaces
                // the list. Otherwise it is a pull-up that requests the current page to append.
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {
                        page = 1;
                        loadData();
                    } else {
                        // With no connection no request is sent, so the spinner has to be stopped
                        // here.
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
        // After 300 ms the view enters its refreshing state, which runs the listener above and
        // loads page 1 through the same path as a pull-down.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview.setRefreshing();
            }
        }, 300L);
    }

    private void loadData() {
        // The request object is created and not kept; its three overrides supply the parameters
        // and handle the reply.
        new MyHttpRequest(MyUrl.IP + "friendController.do?getFansList") {
            @Override
            public void onSuccess(String resultStr) {
                // Stopped first so the spinner ends on every branch below, including replies that
                // fail to parse.
                pull_refresh_scrollview.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (!isFinishing() && jsonObjNotNull(result)) {
                    FansBean[] datas = MyFunc.jsonParce(result.obj, FansBean[].class);
                    List<FansBean> mFansBeanListTemp = new ArrayList<FansBean>();
                    if (datas != null && datas.length > 0) {
                        mFansBeanListTemp.addAll(Arrays.asList(datas));
                    }
                    if (mFansBeanListTemp != null && mFansBeanListTemp.size() > 0) {
                        listview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);
                        // Example: the first load with page 1 clears the list, adds up to 10 rows
                        // and sets page to 2; a pull-up then sends pageNo 2 and appends.
                        if (page == 1) {
                            mFansBeanList.clear();
                        }
                        page++;
                        mFansBeanList.addAll(mFansBeanListTemp);
                        // The adapter is built once, on the first non-empty reply, around
                        // mFansBeanList; later replies only notify it.
                        if (mFansAdapter == null) {
                            mFansAdapter = new FansAdapter(FansListActivity.this, mFansBeanList,isSelf);
                            listview_data_layout.setAdapter(mFansAdapter);
                        } else {
                            mFansAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty reply after at least one page means the end of the data, so the
                        // rows stay and a toast is shown. On page 1 the empty-data area replaces
                        // the list.
                        if (page >= 2) {
                            showToast("没有更多数据了");
                        } else {
                            listview_data_layout.setVisibility(View.GONE);
                            null_data_layout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A reply that fails the result check, or arrives while the activity is
                    // finishing, gets the same end-of-data or empty handling.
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
                addParam("userId",""+userId);
                // Reads page as it stands when the parameters are built, which is 1 after a
                // pull-down.
                addParam("pageNo",""+page);
                addParam("pageSize","10");
            }
        };
    }
}
