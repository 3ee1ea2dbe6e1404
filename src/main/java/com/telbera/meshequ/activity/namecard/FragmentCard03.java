/*
 * Shows a user's replay-video history as a paged grid, and lets each item be played, shared or,
 * for its owner, deleted. The host calls loadData or loadMoreData with its pull-to-refresh view.
 * Both go through the private loadData, which posts userId, page and a page size of 10. A
 * non-empty reply replaces or extends the shared list and advances page. A receiver registered in
 * onActivityCreated and unregistered in onDestroy listens for the replay-update broadcast, which
 * deleteData sends. That broadcast triggers a full reload or a single-item update.
 * onActivityCreated must run before any load, because the reply handler uses the views found
 * there.
 */
package com.telbera.meshequ.activity.namecard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseFragment;
import com.telbera.meshequ.activity.live.JudgeOpenOnlineVideoUtil;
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
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.ShareUtil;
import com.telbera.meshequ.util.UpdateItemDataUtil;
import com.telbera.meshequ.view.ListGridExtend.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;

public class FragmentCard03 extends BaseFragment {

    /**
     * Root view inflated in onCreateView; onActivityCreated looks up the grid and the empty-state
     * layout inside it.
     */
    private View main;
    /**
     * Comes from the constructor or from getActivity(), and is used for dialogs, the adapter, and
     * registering and unregistering the receiver.
     */
    private Context ctx;
    private String userId;
    /**
     * A new progress dialog is created for each delete and hidden in both request callbacks.
     */
    private CommitProgress cp;
    private LinearLayout null_data_layout;
    private MyGridView gridview_data_layout;
    private PullToRefreshScrollView pull_refresh_scrollview;
    private ReplayListHistoryAdapter mReplayListHistoryAdapter;
    /**
     * Grid positions index straight into this list, and the adapter is built over this same list.
     * Later loads therefore only add to it and call notifyDataSetChanged.
     */
    private ArrayList<ReplayListHistoryBean> mReplayListHistoryBeanList = new ArrayList<ReplayListHistoryBean>();// 数据列表

    /**
     * Next page to request. For example, it starts at 1, becomes 2 after the first non-empty
     * reply, and loadMoreData then sends pageNo=2. loadData(view) and a refresh broadcast set it
     * back to 1.
     */
    private int page = 1;
    /**
     * Set before a request is sent and cleared in both callbacks, so only one list request runs at
     * a time.
     */
    private boolean isLoading = false;//是否正在加载
    private Receiver mReceiver;

    /**
     * With this constructor userId stays null, and buildParams then sends the text "null", since
     * "" + null yields it.
     */
    public FragmentCard03() {

    }

    /**
     * The only constructor that sets userId, which the loading uses. ctx, which the dialogs and
     * receiver use, is taken from the activity in onActivityCreated when this one was not used.
     */
    @SuppressLint("ValidFragment")
    public FragmentCard03(Context ctx, String userId) {
        this.ctx = ctx;
        this.userId = userId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        main = inflater.inflate(R.layout.fragment_card_03, container, false);

        return main;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers the no-argument constructor, where ctx was never set.
        if (ctx == null) {
            ctx = getActivity();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstant.Update_Replay_Live);
        mReceiver = new Receiver();
        // Registered here and unregistered in onDestroy, so broadcasts reach this fragment only
        // while it exists.
        ctx.registerReceiver(mReceiver, intentFilter);

        gridview_data_layout = (MyGridView) main.findViewById(R.id.gridview_data_layout);
        null_data_layout = (LinearLayout) main.findViewById(R.id.null_data_layout);
        // 点击回看
        gridview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the replay using the fields of the list entry at the clicked position.
                JudgeOpenOnlineVideoUtil.openReplay(ctx,
                        mReplayListHistoryBeanList.get(position).id,
                        mReplayListHistoryBeanList.get(position).chatRoomId,
                        mReplayListHistoryBeanList.get(position).userId,
                        mReplayListHistoryBeanList.get(position).groupName,
                        mReplayListHistoryBeanList.get(position).url);
            }
        });

        // 长按弹框
        gridview_data_layout.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                ArrayList<MenuCenterDialog.DlgItem> arrayList = new ArrayList<MenuCenterDialog.DlgItem>();
                // The string codes given to each DlgItem are the ones onClick compares below.
                arrayList.add(new MenuCenterDialog.DlgItem("1", "播放"));
                arrayList.add(new MenuCenterDialog.DlgItem("2", "分享"));
                // The delete entry is offered only when the stored user id equals the item owner's
                // userId.
                if (PrefereUtil.getString(PrefereUtil.USERID).equals(mReplayListHistoryBeanList.get(position).userId)) {
                    arrayList.add(new MenuCenterDialog.DlgItem("3", "删除"));
                }
                new MenuCenterDialog(ctx, new MenuCenterDialog.ItemClickInterface() {
                    @Override
                    public void onClick(String code) {
                        if (code.equals("1")) {
                            JudgeOpenOnlineVideoUtil.openReplay(ctx,
                                    mReplayListHistoryBeanList.get(position).id,
                                    mReplayListHistoryBeanList.get(position).chatRoomId,
                                    mReplayListHistoryBeanList.get(position).userId,
                                    mReplayListHistoryBeanList.get(position).groupName,
                                    mReplayListHistoryBeanList.get(position).url);
                        } else if (code.equals("2")) {
                            ShareBean share = new ShareBean(mReplayListHistoryBeanList.get(position).groupName,
                                    "这段视频很精彩，不要错过！戳进--", MyUrl.IP + "wapShareController.do?zhibo&id=" + mReplayListHistoryBeanList.get(position).id, R.drawable.ic_logo);
                            // The cast needs ctx to be an Activity, which holds when ctx came from
                            // getActivity().
                            ShareUtil.share((Activity) ctx, share);
                        } else if (code.equals("3")) {
                            new TipDialog(ctx, new TipDialog.TipInterface() {
                                @Override
                                public void okClick() {
                                    // The item is read again when the user confirms, and its id is
                                    // what the server deletes.
                                    deleteData(position, mReplayListHistoryBeanList.get(position).id);
                                }

                                @Override
                                public void cancelClick() {

                                }
                            })
                                    .setTip("是否删除这个直播视频？").show();
                        }

                    }
                }, arrayList, "请选择").show();
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
    }

    /**
     * 加载数据
     */
    public void loadData(PullToRefreshScrollView pull_refresh_scrollview) {
        this.pull_refresh_scrollview = pull_refresh_scrollview;
        // A refresh always restarts at the first page; the old list is replaced once a non-empty
        // page arrives.
        page = 1;
        loadData();
    }

    /**
     * 加载更多
     */
    public void loadMoreData(PullToRefreshScrollView pull_refresh_scrollview) {
        // page is left as it is, so this asks for the page after the last non-empty one.
        this.pull_refresh_scrollview = pull_refresh_scrollview;
        loadData();
    }


    /**
     * 加载数据
     */
    private void loadData() {
        // A call made while a request is in flight is dropped with a toast instead of being
        // queued.
        if (isLoading) {
            showToast("正在加载数据");
            return;
        }
        isLoading = true;
        // 访问接口
        new MyHttpRequest(MyUrl.IP + "qiniuController.do?getAllStreamHistory") {

            public void onSuccess(String resultStr) {
                isLoading = false;
                // The host view's refresh animation is ended whatever the reply holds.
                if (pull_refresh_scrollview != null)
                    pull_refresh_scrollview.onRefreshComplete();

                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (jsonObjNotNull(result)) {
                    // result.obj is parsed into beans only after jsonObjNotNull accepts the
                    // result.
                    ReplayListHistoryBean[] datas = MyFunc.jsonParce(result.obj, ReplayListHistoryBean[].class);
                    ArrayList<ReplayListHistoryBean> mReplayListHistoryBeanListTemp = new ArrayList<ReplayListHistoryBean>();
                    if (datas != null && datas.length > 0) {
                        mReplayListHistoryBeanListTemp.addAll(Arrays.asList(datas));
                    }
                    if (mReplayListHistoryBeanListTemp != null && mReplayListHistoryBeanListTemp.size() > 0) {

                        gridview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);

                        // 如果是第一页，清楚数据
                        if (page == 1) {
                            mReplayListHistoryBeanList.clear();
                        }

                        // 页码自增
                        page++;

                        // Page 1 replaces the list and later pages append. For example, a second
                        // page of 10 items grows a 10-item list to 20.
                        mReplayListHistoryBeanList.addAll(mReplayListHistoryBeanListTemp);
                        // The adapter is created on the first non-empty page and reused after
                        // that.
                        if (mReplayListHistoryAdapter == null) {
                            mReplayListHistoryAdapter = new ReplayListHistoryAdapter(ctx, mReplayListHistoryBeanList);
                            gridview_data_layout.setAdapter(mReplayListHistoryAdapter);
                        } else {
                            mReplayListHistoryAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // page >= 2 means at least one page is already shown, so an empty reply
                        // just ends paging with a toast. On the first page it swaps the grid for
                        // the empty-state layout.
                        if (page >= 2) {
                            showToast("没有更多数据了");
                        } else {
                            gridview_data_layout.setVisibility(View.GONE);
                            null_data_layout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A result that jsonObjNotNull rejects is handled like an empty page.
                    if (page >= 2) {
                        showToast("没有更多数据了");
                    } else {
                        gridview_data_layout.setVisibility(View.GONE);
                        null_data_layout.setVisibility(View.VISIBLE);
                    }
                }
            }

            public void onFailure(String msg) {
                isLoading = false;
                if (pull_refresh_scrollview != null)
                    pull_refresh_scrollview.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            public void buildParams() {
                addParam("userId", "" + FragmentCard03.this.userId);
                // page is read when the request builds its parameters, so it is the value current
                // at send time.
                addParam("pageNo", "" + page);
                // The page size of 10 matches the item count per page in the paging example above.
                addParam("pageSize", "10");
            }
        };
    }

    /**
     * 删除回放视频
     */
    private void deleteData(final int position, final String id) {
        // Shown while the delete request runs.
        cp = new CommitProgress(ctx, "正在连接");
        // 访问接口
        new MyHttpRequest(MyUrl.IP + "qiniuController.do?deleteStreamHistory") {

            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // The server's message is shown whatever the outcome, but the broadcast is sent
                // only on success.
                jsonShowMsg(result);
                if (jsonIsSuccess(result)) {
                    Intent intent = new Intent();
                    intent.setAction(BroadcastConstant.Update_Replay_Live);
                    // The id is always empty, so every receiver reloads from page 1 and the
                    // server's page offsets stay in step with page.
                    intent.putExtra("id", "");
                    intent.putExtra("option", "delete");
                    // This fragment's own receiver also gets this broadcast, and that is what
                    // reloads its grid after a delete.
                    ctx.sendBroadcast(intent);
                }
            }

            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }

            public void buildParams() {
                addParam("ids", id);
            }
        };
    }

    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds only this action, and the check also keeps other intents out.
            if (intent.getAction().equals(BroadcastConstant.Update_Replay_Live)) {//更新回放视频数据
                updateAllReplayData(intent);
            }
        }
    }

    // 更新回播视频数据
    private void updateAllReplayData(Intent intent) {
        String id = intent.getStringExtra("id");
        String option = intent.getStringExtra("option");
        // A null or empty id triggers a full reload from page 1. Any other id hands the single
        // item and the views to UpdateItemDataUtil together with the option.
        if (TextUtils.isEmpty(id)) {
            page = 1;
            loadData();
        } else {
            UpdateItemDataUtil.updateItemReplayData(id, option,
                    mReplayListHistoryBeanList,
                    mReplayListHistoryAdapter,
                    gridview_data_layout,
                    null_data_layout);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated, using the same ctx.
        ctx.unregisterReceiver(mReceiver);
    }

}
