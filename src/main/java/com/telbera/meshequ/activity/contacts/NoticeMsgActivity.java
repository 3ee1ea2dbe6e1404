/*
 * Lists the signed-in user's notices and messages from the server and marks them as read. initView
 * sets up the views and calls getHttpData, which shows a progress dialog, requests the message
 * list and on success passes the parsed array to refreshListView. It then zeroes the per-user
 * unread count and tip text in PrefereUtil and sends the action_refresh_notice_unreadnum broadcast
 * for any receivers of that action.
 */
package com.telbera.meshequ.activity.contacts;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.adapter.NoticeMsgAdapter;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.NoticeMessage;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 消息与通知
 */
public class NoticeMsgActivity extends BaseActivity {
    private ListView listview_data_layout;
    private LinearLayout null_data_layout;
    private NoticeMsgAdapter mAdapter;
    private List<NoticeMessage> mDataList = new ArrayList<>();
    /**
     * Created for each request and hidden in both the success and the failure callback.
     */
    private CommitProgress cp;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_notice_msg);
        titleText("消息与通知");
        listview_data_layout = (ListView) findViewById(R.id.list);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
        getHttpData();
    }

    private void getHttpData() {
        cp = new CommitProgress(this, "正在连接");
        new MyHttpRequest(MyUrl.IP + "messageController.do?getMessageList") {
            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // Skips the UI update when the screen is closing or the result has no payload; the
                // unread reset below still runs in both cases.
                if (!isFinishing() && jsonObjNotNull(result)) {
                    NoticeMessage[] datas = MyFunc.jsonParce(result.obj, NoticeMessage[].class);
                    List<NoticeMessage> listTemp = new ArrayList<NoticeMessage>();
                    listTemp.addAll(Arrays.asList(datas));
                    refreshListView(listTemp);
                }

                //清除未读消息
                PrefereUtil.putInt(PrefereUtil.getString(PrefereUtil.USERID) + "_" + PrefereUtil.NOTICE_UNREADNUM, 0);
                // Keys are the current user id, an underscore and the constant, so each account
                // keeps its own unread state; the reset runs on every success, even one that
                // carried no list.
                PrefereUtil.putString(PrefereUtil.getString(PrefereUtil.USERID) + "_" + PrefereUtil.NOTICE_UNREADTIPS, "");
                Intent intent = new Intent();
                intent.setAction("action_refresh_notice_unreadnum");
                sendBroadcast(intent);

            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
            }

        };
    }

    private void refreshListView(List<NoticeMessage> noticeMsgs) {
        // A null or empty input keeps the previous data, so a later empty response does not blank
        // a list already shown.
        if (noticeMsgs != null && noticeMsgs.size() > 0) {
            mDataList.clear();
            mDataList.addAll(noticeMsgs);
        }
        if (mDataList.size() > 0) {
            listview_data_layout.setVisibility(View.VISIBLE);
            null_data_layout.setVisibility(View.GONE);
            // The adapter is built once around mDataList; later calls change that same list in
            // place, so notifyDataSetChanged is enough to show the new rows.
            if (mAdapter == null) {
                mAdapter = new NoticeMsgAdapter(NoticeMsgActivity.this, mDataList);
                listview_data_layout.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            listview_data_layout.setVisibility(View.GONE);
            null_data_layout.setVisibility(View.VISIBLE);
        }
    }
}
