/*
 * Shows the user's own shares as a paged list with pull-to-refresh, opening a detail screen on tap
 * and offering view or delete on long press. initView registers Receiver, wires the list and
 * refresh listeners and starts the first refresh after 300 ms. loadData requests one page per call
 * using the page counter and fills mMoodShareList, which the adapter shows. deleteShare asks the
 * server to delete one share and broadcasts on success. Receiver then reloads from page 1 for a
 * delete, and for other options updates one item or reloads.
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
import com.telbera.meshequ.activity.share.ShareDetailActivity;
import com.telbera.meshequ.adapter.MoodShareAdapter;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.MoodShare;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.MenuCenterDialog;
import com.telbera.meshequ.dialog.MenuCenterDialog.DlgItem;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.UpdateItemDataUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 我的分享
 */
public class MyShareActivity extends SwipeBackActivity {
    private PullToRefreshScrollView pull_refresh_scrollview;
    private LinearLayout null_data_layout;//主页空布局
    private MyListView listview_data_layout;//主页listview控件
    private ArrayList<MoodShare> mMoodShareList = new ArrayList<>();//主页数据List
    private MoodShareAdapter mMoodShareAdapter;
    /**
     * Next page number to request: 1 before any load, raised after each page that returns items,
     * and reset to 1 by header pulls and by reloads from the receiver.
     */
    private int page = 1;
    private Receiver mReceiver;
    /**
     * Progress dialog of the delete in flight, kept so both deleteShare callbacks can hide it.
     */
    private CommitProgress cp;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_share);

        initSwipeBackView();

        titleText("我的分享");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstant.Main_Update_MoodShare);
        mReceiver = new Receiver();
        // Registered before any load; broadcasts on this action from other screens also reach
        // Receiver, not only this screen's deletes.
        registerReceiver(mReceiver, intentFilter);

        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);

        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mMoodShareList, the list the adapter shows, so the bean matches
                // the tapped row.
                ShareDetailActivity.launche(MyShareActivity.this, mMoodShareList.get(position), true, false, false);
            }
        });
        listview_data_layout.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                ArrayList<DlgItem> arrayList = new ArrayList<>();
                // Both options are always offered: code 1 opens the detail, code 2 asks to delete.
                arrayList.add(new DlgItem("1", "查看详情"));
                arrayList.add(new DlgItem("2", "删除"));
                MenuCenterDialog dialog = new MenuCenterDialog(MyShareActivity.this, new MenuCenterDialog.ItemClickInterface() {
                    @Override
                    public void onClick(String code) {
                        if (code.equals("1")) {//查看详情
                            ShareDetailActivity.launche(MyShareActivity.this, mMoodShareList.get(position), true, false, false);
                        } else if (code.equals("2")) {//删除
                            new TipDialog(MyShareActivity.this, new TipDialog.TipInterface() {
                                @Override
                                public void okClick() {
                                    // The share is read from the list at the moment OK is pressed,
                                    // and only its id is sent.
                                    deleteShare(mMoodShareList.get(position).id);
                                }

                                @Override
                                public void cancelClick() {
                                }
                            }).setTip("是否删除这个分享？").show();
                        }
                    }
                }, arrayList, "请选择");
                dialog.show();
                // Returning true consumes the long press, so the item click does not also open the
                // detail.
                return true;
            }
        });

        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull-down restarts at page 1; a pull-up requests the page number already held.
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {
                        page = 1;
                        loadData();
                    } else {
                        // Offline, no request is made, so the refresh is ended here or the
                        // indicator keeps spinning.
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

        // After 300 ms, setRefreshing enters the refreshing state and calls the listener above,
        // which performs the first load.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview.setRefreshing();
            }
        }, 300);
    }

    /** 获取数据 */
    private void loadData() {
        new MyHttpRequest(MyUrl.IP + "shareController.do?getMyShares") {
            @Override
            public void onSuccess(String resultStr) {
                // Ends the refresh indicator before the response is examined.
                pull_refresh_scrollview.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // A finishing activity or a result jsonObjNotNull rejects falls to the same
                // handling as an empty page.
                if (!isFinishing() && jsonObjNotNull(result)) {
                    // 返回成功,获取信息
                    MoodShare[] datas = MyFunc.jsonParce(result.obj, MoodShare[].class);
                    ArrayList<MoodShare> mMoodShareListTemp = new ArrayList<>();
                    if (datas != null && datas.length > 0) {
                        mMoodShareListTemp.addAll(Arrays.asList(datas));
                    }
                    if (mMoodShareListTemp != null && mMoodShareListTemp.size() > 0) {
                        listview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);

                        // Page 1 replaces the list and later pages append. page rises only when
                        // items arrive. E.g. page 1 returns 3 items: the list holds 3 and page
                        // becomes 2. A pull-up sends pageNo 2 and gets none: a toast shows and
                        // page stays 2.
                        if (page == 1) {
                            mMoodShareList.clear();
                        }
                        page += 1;
                        mMoodShareList.addAll(mMoodShareListTemp);

                        // The adapter is created once and keeps this list object, so later loads
                        // only notify it.
                        if (mMoodShareAdapter == null) {
                            mMoodShareAdapter = new MoodShareAdapter(MyShareActivity.this, mMoodShareList, false, true);
                            listview_data_layout.setAdapter(mMoodShareAdapter);
                        } else {
                            mMoodShareAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // With earlier pages loaded, an empty result just reports no more data; on
                        // page 1 the list is swapped for the empty layout.
                        if (page >= 2) {
                            showToast("没有更多数据了");
                        } else {
                            listview_data_layout.setVisibility(View.GONE);
                            null_data_layout.setVisibility(View.VISIBLE);
                        }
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
                // On failure the list and page stay as they were.
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // pageSize 10 is the page length requested from the server.
                addParam("pageNo", "" + page);
                addParam("pageSize", "10");
            }
        };
    }

    /** 删除单个分享 */
    private void deleteShare(final String shareId) {
        cp = new CommitProgress(this, "正在连接");
        new MyHttpRequest(MyUrl.IP + "shareController.do?delete") {
            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // Runs before the success check, so failed results reach it too.
                jsonShowMsg(result);
                if (jsonIsSuccess(result)) {
                    Intent intent = new Intent();
                    intent.setAction(BroadcastConstant.Main_Update_MoodShare);
                    // The id is sent, but Receiver's delete rule reloads page 1 before the id is
                    // looked at.
                    intent.putExtra("id", shareId);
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
                addParam("ids", shareId);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in initView, so it no longer receives broadcasts after
        // the activity is destroyed.
        unregisterReceiver(mReceiver);
    }

    /** 广播接收器 */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastConstant.Main_Update_MoodShare)) {// 更新分享数据
                String id = intent.getStringExtra("id");
                String option = intent.getStringExtra("option");
                // A delete reloads page 1 instead of removing the item, so that the server's page
                // offsets and page stay in step. The rule is applied here, so it holds for every
                // delete broadcast on this action, whichever screen sent it.
                if (!TextUtils.isEmpty(option) && option.equals("delete") && mMoodShareList != null) {
                    page = 1;
                    loadData();
                } else {
                    // For options other than delete, an empty id reloads from page 1; a non-empty
                    // id is updated in place by UpdateItemDataUtil with the list, adapter, list
                    // view and empty layout.
                    if (TextUtils.isEmpty(id)) {
                        page = 1;
                        loadData();
                    } else {
                        UpdateItemDataUtil.updateItemShareData(id, option, mMoodShareList, mMoodShareAdapter, listview_data_layout, null_data_layout);
                    }
                }
            }
        }
    }
}
