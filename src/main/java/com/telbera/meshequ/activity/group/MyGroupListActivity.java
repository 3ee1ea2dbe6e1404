/*
 * Shows the groups of the user whose id arrives in the "userId" extra, fetched from the server
 * into a pull-to-refresh list. initView wires the views, registers a broadcast receiver and, after
 * 300 ms, starts a programmatic refresh. Every load passes through onRefresh into loadGroupData,
 * whether it comes from a pull, that first refresh or a Main_Update_Group broadcast. The response
 * fills mGroupBeanList, which the adapter reads directly, and switches between the list and the
 * empty-data layout. The receiver registered in initView is unregistered in onDestroy.
 */
package com.telbera.meshequ.activity.group;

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
import com.telbera.meshequ.adapter.GroupAdapter;
import com.telbera.meshequ.bean.GroupBean;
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

/**
 * 功能描述：Ta的群组
 */
public class MyGroupListActivity extends SwipeBackActivity {
    private PullToRefreshScrollView pull_refresh_scrollview;//下拉刷新
    private MyListView listview_data_layout;
    private LinearLayout null_data_layout;

    /**
     * Backing list handed to GroupAdapter; it is refilled in place with clear and addAll, so the
     * adapter keeps seeing the same list object.
     */
    private List<GroupBean> mGroupBeanList = new ArrayList<GroupBean>();
    private GroupAdapter mGroupAdapter;
    private Receiver mReceiver;

    /**
     * The target user's id from the launch intent, sent as the only request parameter.
     */
    private String userId;

    /**
     * Starts this screen for the given user; the id travels as the "userId" extra that initView
     * reads back.
     */
    public static void launche(Context ctx, String userId) {
        Intent intent = new Intent();
        intent.setClass(ctx, MyGroupListActivity.class);
        intent.putExtra("userId", userId);
        ctx.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_group_list);
        initSwipeBackView();

        titleText("Ta的群组");
        userId = getIntent().getStringExtra("userId");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstant.Main_Update_Group);
        mReceiver = new Receiver();
        // Registered here and unregistered in onDestroy; the two calls must stay paired over the
        // activity's lifetime.
        registerReceiver(mReceiver, intentFilter);

        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);

        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mGroupBeanList directly because the adapter is built on
                // that same list; the tapped group's id, groupId and isMain are handed on.
                JudgeAddToGroupUtil.judgeAddToGroup(MyGroupListActivity.this,
                        mGroupBeanList.get(position).id, mGroupBeanList.get(position).groupId,
                        mGroupBeanList.get(position).isMain);
            }
        });

        pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Only pulling from the top is enabled, so loads happen only on header refreshes.
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {
                        loadGroupData();
                    } else {
                        // Without a network the spinner is stopped here, since no request will be
                        // sent to end it.
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }
        });

        // setRefreshing shows the header and calls the onRefresh listener, so this delayed call
        // performs the first load.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                pull_refresh_scrollview.setRefreshing();
            }
        }, 300L);
    }

    private void loadGroupData() {
        new MyHttpRequest(MyUrl.IP + "groupController.do?getOwnList") {
            @Override
            public void onSuccess(String resultStr) {
                // The refresh is ended before parsing, so the spinner stops whatever the response
                // holds.
                pull_refresh_scrollview.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (jsonObjNotNull(result)) {
                    // The group array is parsed a second time from result.obj inside the wrapper
                    // object.
                    GroupBean[] datas = MyFunc.jsonParce(result.obj, GroupBean[].class);

                    ArrayList<GroupBean> mGroupBeanListTemp = new ArrayList<>();
                    if (datas != null && datas.length > 0) {
                        mGroupBeanListTemp.addAll(Arrays.asList(datas));
                    }

                    // For example, three returned groups replace the list contents and show the
                    // list. An empty array, a failed parse or a finishing activity all fall to the
                    // empty-data branch, where mGroupBeanList keeps its earlier entries but stays
                    // hidden.
                    if (!isFinishing() && mGroupBeanListTemp != null && mGroupBeanListTemp.size() > 0) {
                        listview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);

                        mGroupBeanList.clear();
                        mGroupBeanList.addAll(mGroupBeanListTemp);

                        // The adapter is created on the first non-empty result only; later results
                        // just notify it, because the list it holds was changed in place.
                        if (mGroupAdapter == null) {
                            mGroupAdapter = new GroupAdapter(MyGroupListActivity.this, mGroupBeanList);
                            listview_data_layout.setAdapter(mGroupAdapter);
                        } else {
                            mGroupAdapter.notifyDataSetChanged();
                        }
                    } else {
                        listview_data_layout.setVisibility(View.GONE);
                        null_data_layout.setVisibility(View.VISIBLE);
                    }
                } else {
                    listview_data_layout.setVisibility(View.GONE);
                    null_data_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String msg) {
                // On failure the list shown before and its visibility stay as they were.
                pull_refresh_scrollview.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // Concatenating with an empty string sends a missing id as the text "null" instead
                // of throwing.
                addParam("userId", "" + userId);
            }
        };
    }

    /**
     * The intent is not read; every update broadcast schedules the same delayed refresh used at
     * startup.
     */
    private void updateAllGroupData(final Intent intent) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                pull_refresh_scrollview.setRefreshing();
            }
        }, 300L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * Inner class, so it can call updateAllGroupData on the enclosing activity; it acts only on
     * Main_Update_Group.
     */
    class Receiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastConstant.Main_Update_Group)) {
                //刷新群组
                updateAllGroupData(intent);
            }

        }
    }
}
