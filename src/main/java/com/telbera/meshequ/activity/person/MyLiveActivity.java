/*
 * Shows a paged grid of live-stream replays with pull-to-refresh and lets the user play or share
 * one, and delete their own. initView registers a broadcast receiver, wires the grid and refresh
 * listeners, then triggers the first refresh after 300 ms. loadData fetches one page per call
 * using the shared page counter and fills mReplayListHistoryBeanList, which the adapter displays.
 * A delete goes to the server through deleteData. Its success broadcast comes back through
 * Receiver to updateAllReplayData, which reloads from page 1.
 */
package com.telbera.meshequ.activity.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.live.CreateLiveActivity;
import com.telbera.meshequ.activity.live.JudgeOpenOnlineVideoUtil;
import com.telbera.meshequ.adapter.ReplayListHistoryAdapter;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.ReplayListHistoryBean;
import com.telbera.meshequ.bean.ShareBean;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.MenuCenterDialog;
import com.telbera.meshequ.dialog.MenuCenterDialog.DlgItem;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.ShareUtil;
import com.telbera.meshequ.util.UpdateItemDataUtil;
import com.telbera.meshequ.view.ListGridExtend.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 我的直播
 */
public class MyLiveActivity extends SwipeBackActivity {
    private PullToRefreshScrollView pull_refresh_scrollview;
    private MyGridView gridview_data_layout;//主页gridview控件
    private LinearLayout null_data_layout;//主页空布局
    private ReplayListHistoryAdapter mReplayListHistoryAdapter;//主页布局adapter
    private ArrayList<ReplayListHistoryBean> mReplayListHistoryBeanList = new ArrayList<ReplayListHistoryBean>();

    /**
     * Next page number to request: 1 before any load, raised by one after each page that returns
     * items, and reset to 1 by header pulls and empty-id broadcasts.
     */
    private int page = 1;
    private Receiver mReceiver;
    /**
     * Progress dialog of the delete in flight, kept in a field so deleteData's callbacks can hide
     * it; replaced on each delete.
     */
    private CommitProgress cp;

    /** 更新相关直播数据 */
    private void updateAllReplayData(Intent intent) {
        String id = intent.getStringExtra("id");
        String option = intent.getStringExtra("option");
        // An empty or missing id means reload from page 1; otherwise only that one item is
        // updated. deleteData here always sends an empty id.
        if (TextUtils.isEmpty(id)) {
            page = 1;
            loadData();
        } else {
            // The list, adapter, grid and empty layout are passed so the utility can act on the
            // shown data for this one id with the given option.
            UpdateItemDataUtil.updateItemReplayData(id, option, mReplayListHistoryBeanList, mReplayListHistoryAdapter, gridview_data_layout, null_data_layout);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in initView, so broadcasts no longer reach this activity
        // once it is destroyed.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_live);

        initSwipeBackView();

        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstant.Update_Replay_Live);
        mReceiver = new Receiver();
        // Registered before any data loads, so this screen's own delete broadcasts, and any other
        // sender of this action, reach updateAllReplayData.
        registerReceiver(mReceiver, intentFilter);

        titleText("我的直播");
        // The add button launches CreateLiveActivity only when checkLogin(false) returns true.
        setRightBtnImg01(R.drawable.icon_top_right_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (checkLogin(false)) {
                    CreateLiveActivity.launche(MyLiveActivity.this);
                }
            }
        });

        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        gridview_data_layout = (MyGridView) findViewById(R.id.gridview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);

        gridview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mReplayListHistoryBeanList, the same list the adapter shows, so
                // the tapped cell and the bean match.
                JudgeOpenOnlineVideoUtil.openReplay(MyLiveActivity.this, mReplayListHistoryBeanList.get(position).id, mReplayListHistoryBeanList.get(position).chatRoomId, mReplayListHistoryBeanList.get(position).userId, mReplayListHistoryBeanList.get(position).groupName, mReplayListHistoryBeanList.get(position).url);
            }
        });
        gridview_data_layout.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The code string, not the label, picks the branch below: 1 plays, 2 shares, 3
                // deletes.
                ArrayList<DlgItem> arrayList = new ArrayList<>();
                arrayList.add(new DlgItem("1", "播放"));
                arrayList.add(new DlgItem("2", "分享"));
                // Delete is offered only when the user id saved in preferences equals the item's
                // userId; other users' replays get just play and share.
                if (PrefereUtil.getString(PrefereUtil.USERID).equals(mReplayListHistoryBeanList.get(position).userId)) {
                    arrayList.add(new DlgItem("3", "删除"));
                }
                MenuCenterDialog dialog = new MenuCenterDialog(MyLiveActivity.this, new MenuCenterDialog.ItemClickInterface() {
                    @Override
                    public void onClick(String code) {
                        if (code.equals("1")) {
                            JudgeOpenOnlineVideoUtil.openReplay(MyLiveActivity.this, mReplayListHistoryBeanList.get(position).id, mReplayListHistoryBeanList.get(position).chatRoomId, mReplayListHistoryBeanList.get(position).userId, mReplayListHistoryBeanList.get(position).groupName, mReplayListHistoryBeanList.get(position).url);
                        } else if (code.equals("2")) {
                            // The share link is MyUrl.IP plus the share controller path and the
                            // item's id, e.g. id 42 ends the link with id=42; the title is the
                            // replay's groupName.
                            ShareBean share = new ShareBean(mReplayListHistoryBeanList.get(position).groupName, "这段视频很精彩，不要错过！戳进--", MyUrl.IP + "wapShareController.do?zhibo&id=" + mReplayListHistoryBeanList.get(position).id, R.drawable.ic_logo);
                            ShareUtil.share(MyLiveActivity.this, share);
                        } else if (code.equals("3")) {
                            new TipDialog(MyLiveActivity.this, new TipDialog.TipInterface() {
                                @Override
                                public void okClick() {
                                    // Runs only after the user confirms in the tip dialog; cancel
                                    // does nothing.
                                    deleteData(position, mReplayListHistoryBeanList.get(position).id);
                                }

                                @Override
                                public void cancelClick() {

                                }
                            }).setTip("是否删除这个直播视频？").show();
                        }
                    }
                }, arrayList, "请选择");
                dialog.show();
                // Returning true consumes the long press, so the item click listener does not also
                // open the replay.
                return true;
            }
        });

        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Header shown means a pull-down, which restarts at page 1; otherwise it is a
                // pull-up that requests the number already held in page.
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {
                        page = 1;
                        loadData();
                    } else {
                        // No request is made offline, so the refresh is ended here; otherwise the
                        // indicator would keep spinning.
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

        // After 300 ms, setRefreshing puts the view into its refreshing state, which calls the
        // listener above and so performs the first load.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview.setRefreshing();
            }
        }, 300);
    }

    /** 获取数据 */
    private void loadData() {
        new MyHttpRequest(MyUrl.IP + "qiniuController.do?getAllStreamHistory") {
            @Override
            public void onSuccess(String resultStr) {
                // Ends the refresh indicator first, whatever the response holds.
                pull_refresh_scrollview.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // If the activity is finishing or jsonObjNotNull rejects the result, the same
                // no-more or empty-layout handling as an empty page runs.
                if (!isFinishing() && jsonObjNotNull(result)) {
                    // 返回成功,获取信息
                    ReplayListHistoryBean[] datas = MyFunc.jsonParce(result.obj, ReplayListHistoryBean[].class);
                    ArrayList<ReplayListHistoryBean> mReplayListHistoryBeanListTemp = new ArrayList<>();
                    if (datas != null && datas.length > 0) {
                        mReplayListHistoryBeanListTemp.addAll(Arrays.asList(datas));
                    }
                    if (mReplayListHistoryBeanListTemp != null && mReplayListHistoryBeanListTemp.size() > 0) {
                        gridview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);

                        // A first page replaces the list and later pages append. page rises only
                        // when items arrive. E.g. page 1 returns 10 items: the list is those 10
                        // and page becomes 2. A pull-up returns 4: the list holds 14 and page is
                        // 3. The next pull-up returns none: a toast shows and page stays 3.
                        if (page == 1) {
                            mReplayListHistoryBeanList.clear();
                        }
                        page += 1;
                        mReplayListHistoryBeanList.addAll(mReplayListHistoryBeanListTemp);

                        // The adapter is created once, on the first non-empty page, and holds this
                        // same list object, so later loads only call notifyDataSetChanged.
                        if (mReplayListHistoryAdapter == null) {
                            mReplayListHistoryAdapter = new ReplayListHistoryAdapter(MyLiveActivity.this, mReplayListHistoryBeanList);
                            gridview_data_layout.setAdapter(mReplayListHistoryAdapter);
                        } else {
                            mReplayListHistoryAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // page >= 2 means earlier pages loaded, so an empty result only shows a
                        // toast; on page 1 the grid is swapped for the empty layout.
                        if (page >= 2) {
                            showToast("没有更多数据了");
                        } else {
                            gridview_data_layout.setVisibility(View.GONE);
                            null_data_layout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (page >= 2) {
                        showToast("没有更多数据了");
                    } else {
                        gridview_data_layout.setVisibility(View.GONE);
                        null_data_layout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                pull_refresh_scrollview.onRefreshComplete();
                // On failure the current list and page are kept.
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // Sends page as it stands when the parameters are built. pageSize 10 is the page
                // length requested from the server.
                addParam("pageNo", "" + page);
                addParam("pageSize", "10");
            }
        };
    }

    /** 删除直播 */
    private void deleteData(final int position, final String id) {
        cp = new CommitProgress(this, "正在连接");
        new MyHttpRequest(MyUrl.IP + "qiniuController.do?deleteStreamHistory") {
            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // Runs before the success check, so failed results reach it too.
                jsonShowMsg(result);
                if (jsonIsSuccess(result)) {
                    // The screen is refreshed by broadcast, not directly; the receiver registered
                    // in initView gets it and calls updateAllReplayData.
                    Intent intent = new Intent();
                    intent.setAction(BroadcastConstant.Update_Replay_Live);
                    // Pages hold 10 items. The id is left empty in every case and the receiver
                    // reloads page 1, since removing one item shifts the server's page offsets
                    // and a later pull-up would otherwise miss an item.
                    intent.putExtra("id", "");
                    intent.putExtra("option", "delete");
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("ids", id);
            }
        };
    }

    /** 广播接收器 */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled; any other action is ignored.
            if (intent.getAction().equals(BroadcastConstant.Update_Replay_Live)) {
                updateAllReplayData(intent);
            }
        }
    }
}
