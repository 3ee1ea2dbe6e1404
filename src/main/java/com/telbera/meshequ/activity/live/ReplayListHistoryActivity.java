/*
 * Shows a paged grid of replay videos for one chat room, loaded from the server ten at a time
 * through pull-to-refresh. initView registers a broadcast receiver, wires item clicks, a
 * long-press menu and the refresh listener, then starts a header refresh after 300 ms; header
 * pulls reset page to 1 and footer pulls request the next page. loadData clears the list only on
 * page 1, appends results and advances page, or shows the empty layout or a "no more" toast. A
 * successful delete broadcasts Update_Replay_Live with an empty id, so this screen's receiver
 * reloads from page 1; the receiver is unregistered in onDestroy.
 */
package com.telbera.meshequ.activity.live;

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
import com.telbera.meshequ.adapter.ReplayListHistoryAdapter;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.ReplayListHistoryBean;
import com.telbera.meshequ.bean.ShareBean;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.MenuCenterDialog;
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
 * 视频历史回放
 */
public class ReplayListHistoryActivity extends SwipeBackActivity {

    /**
     * The adapter is built around this same list instance, so it is only cleared and appended in
     * place and then notifyDataSetChanged is called; assigning a new list would leave the adapter
     * showing the old one.
     */
    private ArrayList<ReplayListHistoryBean> mReplayListHistoryBeanList = new ArrayList<>();
    private ReplayListHistoryAdapter mReplayListHistoryAdapter;
    /**
     * The 1-based page to request next. It advances only after a non-empty successful load, so a
     * failed or empty response leaves it unchanged and the next footer pull asks for the same page
     * again.
     */
    private int page = 1;
    private PullToRefreshScrollView pull_refresh_scrollview;
    private CommitProgress cp;
    /**
     * Overwritten in initView from the launch extra and sent as the chatRoomId filter of every
     * page request.
     */
    private String chatRoomId = "";
    private MyGridView gridview_data_layout;
    private LinearLayout null_data_layout;
    private Receiver mReceiver;

    /**
     * Listens for Update_Replay_Live, which this screen also sends after deleting an item.
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastConstant.Update_Replay_Live)) {
                updateAllReplayData(intent);
            }
        }
    }

    /**
     * An empty or missing id means a full reload starting at page 1. Any other id is handed, with
     * its option, the shared list, the adapter and both layouts, to UpdateItemDataUtil to patch
     * one entry instead of refetching.
     */
    private void updateAllReplayData(Intent intent) {
        String id = intent.getStringExtra("id");
        String option = intent.getStringExtra("option");
        if (TextUtils.isEmpty(id)) {
            page = 1;
            loadData();
        } else {
            UpdateItemDataUtil.updateItemReplayData(id, option, mReplayListHistoryBeanList, mReplayListHistoryAdapter, gridview_data_layout, null_data_layout);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        unregisterReceiver(mReceiver);
    }

    /**
     * Static entry point; the chatRoomId extra put here is read back in initView.
     */
    public static void launche(Context ctx, String chatRoomId) {
        Intent intent = new Intent();
        intent.setClass(ctx, ReplayListHistoryActivity.class);
        intent.putExtra("chatRoomId", chatRoomId);
        ctx.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_replaylist_history);
        initSwipeBackView();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstant.Update_Replay_Live);
        mReceiver = new Receiver();
        // Registered before the first load is scheduled, so a delete broadcast from this screen
        // always finds it.
        registerReceiver(mReceiver, intentFilter);

        chatRoomId = getIntent().getStringExtra("chatRoomId");

        titleText("视频回放");

        setRightBtnImg01(R.drawable.icon_top_right_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the create-live screen is gated on checkLogin(false).
                if (checkLogin(false))
                    CreateLiveActivity.launche(ReplayListHistoryActivity.this);
            }
        });

        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        gridview_data_layout = (MyGridView) findViewById(R.id.gridview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);

        gridview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped item's fields by position from the shared list, which matches
                // the adapter's data because both use the same instance.
                JudgeGoToLiveUtil.GoToReplay(ReplayListHistoryActivity.this, mReplayListHistoryBeanList.get(position).id, mReplayListHistoryBeanList.get(position).streamId, mReplayListHistoryBeanList.get(position).chatRoomId, mReplayListHistoryBeanList.get(position).userId, mReplayListHistoryBeanList.get(position).groupName, mReplayListHistoryBeanList.get(position).url);
            }
        });
        gridview_data_layout.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                final ArrayList<MenuCenterDialog.DlgItem> arrayList = new ArrayList<>();
                arrayList.add(new MenuCenterDialog.DlgItem("1", "播放"));
                arrayList.add(new MenuCenterDialog.DlgItem("2", "分享"));
                // The delete entry "3" is offered only when the stored user id equals the item's
                // owner id; everyone gets play "1" and share "2".
                if (PrefereUtil.getString(PrefereUtil.USERID).equals(mReplayListHistoryBeanList.get(position).userId)) {
                    arrayList.add(new MenuCenterDialog.DlgItem("3", "删除"));
                }

                new MenuCenterDialog(ReplayListHistoryActivity.this, new MenuCenterDialog.ItemClickInterface() {
                    @Override
                    public void onClick(String item) {
                        if (item.equals("1")) {
                            JudgeGoToLiveUtil.GoToReplay(ReplayListHistoryActivity.this, mReplayListHistoryBeanList.get(position).id, mReplayListHistoryBeanList.get(position).streamId, mReplayListHistoryBeanList.get(position).chatRoomId, mReplayListHistoryBeanList.get(position).userId, mReplayListHistoryBeanList.get(position).groupName, mReplayListHistoryBeanList.get(position).url);
                        } else if (item.equals("2")) {
                            // The share link is the server base URL plus the share path with the
                            // item id appended as the id parameter.
                            ShareBean share = new ShareBean(mReplayListHistoryBeanList.get(position).groupName, "这段视频很精彩，不要错过！戳进--", MyUrl.IP + "wapShareController.do?zhibo" + "&id=" + mReplayListHistoryBeanList.get(position).id, R.drawable.ic_logo);
                            ShareUtil.share(ReplayListHistoryActivity.this, share);
                        } else if (item.equals("3")) {
                            new TipDialog(ReplayListHistoryActivity.this, new TipDialog.TipInterface() {
                                @Override
                                public void okClick() {
                                    // position is captured when the menu opens; deleteData gets it
                                    // together with the id, but only the id is sent to the server.
                                    deleteData(position, mReplayListHistoryBeanList.get(position).id);
                                }

                                @Override
                                public void cancelClick() {

                                }
                            }).setTip("是否删除这个直播视频？").show();
                        }
                    }
                }, arrayList, "请选择").show();
                return true;
            }
        });

        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // When offline, onRefreshComplete is still called so the pull indicator stops
                // spinning.
                if (refreshView.isHeaderShown()) {// 顶部刷新回调
                    if (NetUtil.isConnect()) {
                        // Setting page back to 1 makes loadData replace the list instead of
                        // appending to it.
                        page = 1;
                        loadData();
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                } else {// 底部刷新回调
                    if (NetUtil.isConnect())
                        loadData();
                    else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }
        });
        // After 300 ms, setRefreshing starts a header refresh, which runs the listener above and
        // so performs the first load.
        new Handler().postDelayed(new Runnable() {//延时300ms
            @Override
            public void run() {
                pull_refresh_scrollview.setRefreshing();
            }
        }, 300);
    }

    /**
     * Each call sends one page request built from the current page and chatRoomId; the result is
     * handled asynchronously in onSuccess or onFailure.
     */
    private void loadData() {

        new MyHttpRequest(MyUrl.IP + "qiniuController.do?getStreamHistory2") {
            @Override
            public void onSuccess(String result) {
                // Stopped first so the indicator ends whatever the outcome.
                pull_refresh_scrollview.onRefreshComplete();
                JsonResult jr = MyFunc.jsonParce(result, JsonResult.class);
                // Skips view updates if the screen is finishing when the response arrives.
                if (!isFinishing() && jsonObjNotNull(jr)) {
                    ReplayListHistoryBean[] t = MyFunc.jsonParce(jr.obj, ReplayListHistoryBean[].class);
                    ArrayList<ReplayListHistoryBean> mReplayListHistoryBeanListTemp = new ArrayList<ReplayListHistoryBean>();
                    if (t != null && t.length > 0)
                        mReplayListHistoryBeanListTemp.addAll(Arrays.asList(t));
                    if (mReplayListHistoryBeanListTemp != null && mReplayListHistoryBeanListTemp.size() > 0) {
                        gridview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);
                        // Worked example: a header pull sets page 1 and gets 10 items, so the list
                        // is cleared, filled and page becomes 2. A footer pull then gets 4 items,
                        // giving 14 and page 3. An empty page 3 leaves the list and page unchanged
                        // and shows the toast.
                        if (page == 1) {
                            mReplayListHistoryBeanList.clear();
                        }
                        page++;
                        mReplayListHistoryBeanList.addAll(mReplayListHistoryBeanListTemp);

                        // The adapter is created lazily on the first non-empty load, and
                        // afterwards only notified.
                        if (mReplayListHistoryAdapter == null) {
                            mReplayListHistoryAdapter = new ReplayListHistoryAdapter(ReplayListHistoryActivity.this, mReplayListHistoryBeanList);
                            gridview_data_layout.setAdapter(mReplayListHistoryAdapter);
                        } else {
                            mReplayListHistoryAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // With page at 2 or more, earlier pages are already shown, so the grid
                        // stays and only a toast appears. An empty first page switches to the
                        // empty layout.
                        if (page >= 2) {
                            showToast("没有更多数据了");
                        } else {
                            gridview_data_layout.setVisibility(View.GONE);
                            null_data_layout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Same handling when the response does not parse into a result with an object,
                    // or when the screen is finishing.
                    if (page >= 2) {
                        showToast("没有更多数据了");
                    } else {
                        gridview_data_layout.setVisibility(View.GONE);
                        null_data_layout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                pull_refresh_scrollview.onRefreshComplete();
                // page is untouched here, so retrying requests the same page.
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("chatRoomId", chatRoomId + "");
                addParam("pageNo", page + "");
                // Fixed page size; the server pages by pageNo with this size.
                addParam("pageSize", "10");
            }
        };
    }

    /**
     * Does not remove the item locally. The list only changes through the reload that the success
     * broadcast triggers in the receiver.
     */
    private void deleteData(final int position, final String id) {
        cp = new CommitProgress(this, "正在连接");
        new MyHttpRequest(MyUrl.IP + "qiniuController.do?deleteStreamHistory") {
            @Override
            public void onSuccess(String result) {
                // The progress dialog is hidden on both the success and failure paths.
                cp.hide();
                JsonResult jr = MyFunc.jsonParce(result, JsonResult.class);
                jsonShowMsg(jr);
                // Only a successful result sends the reload broadcast; on failure the grid keeps
                // the item.
                if (jsonIsSuccess(jr)) {
                    Intent intent = new Intent();
                    intent.setAction(BroadcastConstant.Update_Replay_Live);
                    // After a successful delete, an empty id sends receivers (including this
                    // screen) to reload from page 1, so the server's page offsets stay in step.
                    intent.putExtra("id", "");
                    intent.putExtra("option", "delete");
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(String error) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // Sends the single id in the ids parameter.
                addParam("ids", id);
            }
        };
    }
}
