/*
 * Shows the signed-in user's upcoming events, fetched from a server and grouped under keys, and
 * lets the user add an event by typing its name into a one-field dialog. initView registers a
 * receiver for Update_MyEvent_List, then wires the views. About 300 ms later the pull-to-refresh
 * view is put into its refreshing state, and its refresh listener calls loadData. A successful add
 * in toConnect broadcasts that same action, and Receiver answers it by calling loadData again.
 * loadData refills mMyEventBeanList in place and switches between the list and the empty layout;
 * onDestroy unregisters the receiver.
 */
package com.seldania.xiaome.ui.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.seldania.xiaome.adapter.MyEventAdapter;
import com.seldania.xiaome.bean.EventBean;
import com.seldania.xiaome.bean.JsonResponse;
import com.seldania.xiaome.bean.MyEventBean;
import com.seldania.xiaome.dialog.InputOneInfoDialog;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.DateUtils;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyEventActivity extends SwipeBackActivity {

    private ImageView iv_header;
    private TextView tv_tips;
    private ImageView iv_add_event;
    private MyListView listview_data_layout;
    private LinearLayout null_data_layout; //空的效果
    /**
     * Shared with MyEventAdapter once it exists, so it is cleared and refilled in place rather
     * than replaced; a new list object would leave the adapter showing stale rows.
     */
    private ArrayList<MyEventBean> mMyEventBeanList = new ArrayList<MyEventBean>();
    private MyEventAdapter mMyEventAdapter;
    private PullToRefreshScrollView pull_refresh_scrollview;
    private Receiver mReceiver;

    @Override
    protected void initView() {
        setContentView(R.layout.cm_activity_my_event);
        initSwipeBackView();
        titleText("我的事务");
        setRightText("过往").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(EventListActivity.class);

            }
        });
        // The receiver is registered before any request is made, so a broadcast from toConnect can
        // trigger a reload while this screen is open; it must stay paired with unregisterReceiver
        // in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstant.Update_MyEvent_List);
        mReceiver = new Receiver();
        registerReceiver(mReceiver, intentFilter);
        findView();
        setOnclick();
    }


    private void findView() {
        listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);

        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);

        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

            }
        });

        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // With only PULL_FROM_START enabled, the header is the only pull that can start a refresh.
        pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

                // Offline, the refresh is closed at once and a toast is shown, because no request
                // will run to end the spinner.
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {
                        loadData();
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }


            }
        });
        // This delayed call is the only startup path here into the refresh listener, and so into
        // loadData; the 300 ms gives the view time to lay out first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview.setRefreshing();
            }
        }, 300);

        iv_header = (ImageView) findViewById(R.id.iv_header);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        iv_add_event = (ImageView) findViewById(R.id.iv_add_event);
        MyFunc.displayImage("http://203.0.113.1:8080/" + PrefereUtil.getString(PrefereUtil.AVATARURL), iv_header, R.drawable.default_user_bg_img);
    }

    private void setOnclick() {
        iv_add_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputOneInfoDialog mInputOneInfoDialog = new InputOneInfoDialog(MyEventActivity.this, "事务名称", "请输入事务名称", "", false, new InputOneInfoDialog.TipInterface() {
                    @Override
                    public void cancelClick() {

                    }

                    @Override
                    public void okClick(String infoStr) {
                        toConnect(infoStr);
                    }
                });
                mInputOneInfoDialog.show();
            }
        });
        // Greeting with today's date and weekday; loadData later replaces it with a version saying
        // whether any events are pending.
        tv_tips.setText("主人，您好，今天是" + DateUtils.formatDate4(new Date()) + " " + DateUtils.getWeekOfDate(new Date()) + "。");
    }

    private void loadData() {
        new MyHttpRequest("http://203.0.113.1:8091/robotapp/app/matter/queryFutureList.do") {
            @Override
            public void onSuccess(String resultStr) {
                // The refresh is completed before the result is checked, so the spinner stops on
                // every kind of response.
                pull_refresh_scrollview.onRefreshComplete();
                JsonResponse result = MyFunc.jsonParce(resultStr, JsonResponse.class);
                if (result != null && result.resultCode == 0) {

                    try {
                        // result.obj must be a JSON object string: each key becomes a group's time
                        // and each value is a JSON array of EventBean. For example,
                        // {"a":[e1,e2],"b":[]} gives one group, "a", with two events.
                        JSONObject jsonObject = new JSONObject(result.obj);
                        // Clearing and notifying first means a JSONException part-way through
                        // leaves only the groups parsed before the error.
                        mMyEventBeanList.clear();
                        if (mMyEventAdapter != null) {
                            mMyEventAdapter.notifyDataSetChanged();
                        }
                        // Groups are added in whatever order keys() yields; nothing here sorts
                        // them.
                        Iterator<String> male_Iterator = jsonObject.keys();
                        while (male_Iterator.hasNext()) {
                            String key = male_Iterator.next();
                            String value = jsonObject.getString(key);
                            MyEventBean mEventListBean = new MyEventBean();
                            mEventListBean.time = key;
                            EventBean[] datas = MyFunc.jsonParce(value, EventBean[].class);

                            // Null or empty arrays are dropped, so if every group is empty the
                            // empty layout is shown.
                            if (datas != null && datas.length > 0) {
                                mEventListBean.eventList = Arrays.asList(datas);
                                mMyEventBeanList.add(mEventListBean);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (mMyEventBeanList != null && mMyEventBeanList.size() > 0) {
                        tv_tips.setText("主人，您好，今天是" + DateUtils.formatDate4(new Date()) + " " + DateUtils.getWeekOfDate(new Date()) + "，你有以下事务需要处理。");
                        listview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);
                        // The adapter is built on the first load that has data and reused
                        // afterwards, relying on the list being refilled in place.
                        if (mMyEventAdapter == null) {
                            mMyEventAdapter = new MyEventAdapter(MyEventActivity.this, mMyEventBeanList);
                            listview_data_layout.setAdapter(mMyEventAdapter);
                        } else {
                            mMyEventAdapter.notifyDataSetChanged();
                        }
                    } else {

                        tv_tips.setText("主人，您好，今天是" + DateUtils.formatDate4(new Date()) + " " + DateUtils.getWeekOfDate(new Date()) + "，你的事务清单是空的哦。");
                        listview_data_layout.setVisibility(View.GONE);
                        null_data_layout.setVisibility(View.VISIBLE);
                    }

                } else {
                    tv_tips.setText("主人，您好，今天是" + DateUtils.formatDate4(new Date()) + " " + DateUtils.getWeekOfDate(new Date()) + "，你的事务清单是空的哦。");
                    listview_data_layout.setVisibility(View.GONE);
                    null_data_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String msg) {
                pull_refresh_scrollview.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // Both requests send the stored user id and the application's registrationID.
                addParam("userid", PrefereUtil.getString(PrefereUtil.USERID));
                addParam("registrationID", MyApplication.applicationContext.registrationID);

            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * The one progress dialog for add requests; any earlier one is hidden before a new one
     * replaces it.
     */
    private CommitProgress cp;

    /**
     * Sends the dialog text as the new event's content. On success it broadcasts
     * Update_MyEvent_List, which this activity's own Receiver turns into a loadData call, so the
     * list refreshes without a manual pull.
     */
    private void toConnect(final String content) {
        if (cp != null)
            cp.hide();
        cp = new CommitProgress(this, "正在连接");
        new MyHttpRequest("http://203.0.113.1:8091/robotapp/app/matter/addOrUpdateMatter.do") {
            @Override
            public void onSuccess(String resultStr) {
                if (cp != null)
                    cp.hide();
                JsonResponse result = MyFunc.jsonParce(resultStr, JsonResponse.class);
                if (result != null && result.resultCode == 0) {
                    showToast("新增成功");
                    Intent intent = new Intent();
                    intent.setAction(BroadcastConstant.Update_MyEvent_List);
                    // Receiver here reads only the action, not this extra.
                    intent.putExtra("id", "");
                    sendBroadcast(intent);
                } else {
                    showToast(R.string.toast_connect_fail);
                }
            }

            @Override
            public void onFailure(String msg) {
                if (cp != null)
                    cp.hide();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("userid", PrefereUtil.getString(PrefereUtil.USERID));
                addParam("content", content);
                addParam("registrationID", MyApplication.applicationContext.registrationID);
            }
        };
    }


    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the update action is handled; the filter registered in initView contains no
            // other action.
            if (intent.getAction().equals(BroadcastConstant.Update_MyEvent_List)) {
                loadData();
            }
        }
    }


}
