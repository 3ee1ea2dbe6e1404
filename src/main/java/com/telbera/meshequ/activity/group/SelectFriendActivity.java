/*
 * Lets the user tick friends, either to add them to an existing group or to hand a selection back
 * to the caller. initView splits the passed-in friends into the signed-in user and the others. In
 * add mode it then loads the group's members before the friend list; otherwise it loads the friend
 * list alone. The lists are shared with SelectFriendAdapter, which keeps the ticks in its item
 * map. getSelected merges those ticks with the passed-in choices and drops group members, and the
 * OK button either posts the ids to the group or returns them as a result.
 */
package com.telbera.meshequ.activity.group;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.adapter.SelectFriendAdapter;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.GroupDetailBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择好友. Two uses:
 * <ul>
 * <li>"groupId" with "isNewAdd" true (GroupMemberListActivity, GroupMemberAdapter): the group's
 * members are shown ticked and locked, and the friends ticked here are added to the group;</li>
 * <li>"mNewSelectFriendBeanList" (AlreadlySelectFriendAdapter, for CreateGroupActivity): those
 * friends start ticked, and the choice goes back with RESULT_OK as "mFriendBeanList": the
 * signed-in user if passed in, the ticked friends, then one empty FriendBean for the add cell.</li>
 * </ul>
 */
public class SelectFriendActivity extends SwipeBackActivity implements View.OnClickListener {

    private ListView listview_data_layout;
    private LinearLayout null_data_layout;
    private TextView tv_tips;

    private String groupId;
    private boolean isNewAdd = false;

    /**
     * Friends from the server without the signed-in user; these are the adapter's rows and the set
     * that passed-in picks are checked against.
     */
    private final List<FriendBean> mFriendBeanList = new ArrayList<FriendBean>(); // 好友
    /**
     * Group members from getGroupInfo; the adapter gets this list, and getSelected leaves its ids
     * out.
     */
    private final List<FriendBean> mAlreadlyFriendBeanList = new ArrayList<FriendBean>(); // 已是群成员
    /**
     * Shared with the adapter; getSelected counts an entry only while its id is also among the
     * loaded friends.
     */
    private final List<FriendBean> mNewSelectFriendBeanList = new ArrayList<FriendBean>(); // 之前选择的好友
    /**
     * Holds the signed-in user if present in the passed list, so they go back at the front of the
     * result without ever appearing as a row.
     */
    private final List<FriendBean> mSelfList = new ArrayList<FriendBean>(); // 传入的自己
    private SelectFriendAdapter mSelectFriendAdapter;
    /**
     * Created in initView before the first request and again in addToGroup; each callback hides
     * whichever dialog the field holds at that time.
     */
    private CommitProgress cp;

    @SuppressWarnings("unchecked")
    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_friend);
        initSwipeBackView();

        groupId = getIntent().getStringExtra("groupId");
        isNewAdd = getIntent().getBooleanExtra("isNewAdd", false);
        titleText(isNewAdd ? "添加群成员" : "选择好友");

        // The extra must be a serializable List of FriendBean; entries that are null or have no id
        // are skipped below.
        List<FriendBean> passed = (List<FriendBean>) getIntent().getSerializableExtra("mNewSelectFriendBeanList");
        String myId = PrefereUtil.getString(PrefereUtil.USERID);
        if (passed != null) {
            for (FriendBean bean : passed) {
                if (bean == null || TextUtils.isEmpty(bean.id)) {
                    continue;
                }
                // Example: passed [me, A, B] gives mSelfList [me] and mNewSelectFriendBeanList [A,
                // B].
                if (bean.id.equals(myId)) {
                    mSelfList.add(bean);
                } else {
                    mNewSelectFriendBeanList.add(bean);
                }
            }
        }

        listview_data_layout = (ListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap anywhere on the row toggles its box; locked rows stay as they are.
                CheckBox cb_button = (CheckBox) view.findViewById(R.id.cb_button);
                if (cb_button != null && cb_button.isEnabled()) {
                    cb_button.setChecked(!cb_button.isChecked());
                }
            }
        });

        cp = new CommitProgress(this, "正在连接");
        // Add mode needs a group id; without one the plain friend list loads instead, and onClick
        // then refuses to add.
        if (isNewAdd && !TextUtils.isEmpty(groupId)) {
            loadGroupMembers();
        } else {
            loadFriends();
        }
    }

    /** The group's members, shown ticked and locked in the friend list. */
    private void loadGroupMembers() {
        // Chained before loadFriends so the adapter already has the member list when it is first
        // built.
        new MyHttpRequest(MyUrl.IP + "groupController.do?getGroupInfo") {
            @Override
            public void buildParams() {
                addParam("groupId", groupId);
            }

            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (jsonObjNotNull(result)) {
                    GroupDetailBean detail = MyFunc.jsonParce(result.obj, GroupDetailBean.class);
                    if (detail != null && detail.userList != null) {
                        // Members are replaced only when the reply carries a user list; otherwise
                        // the previous list stays.
                        mAlreadlyFriendBeanList.clear();
                        mAlreadlyFriendBeanList.addAll(detail.userList);
                    }
                }
                // Called whatever the reply held, so a bad group reply still shows the friends;
                // the progress dialog stays up until loadFriends finishes.
                loadFriends();
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }
        };
    }

    private void loadFriends() {
        new MyHttpRequest(MyUrl.IP + "friendController.do?myFriendAllList") {
            @Override
            public void buildParams() {
            }

            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                // The dialog is hidden first, so a closing screen still drops it before skipping
                // the view work.
                if (isFinishing()) {
                    return;
                }
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // Cleared before parsing, so a failed or empty reply shows the empty view rather
                // than stale rows.
                mFriendBeanList.clear();
                if (jsonObjNotNull(result)) {
                    FriendBean[] datas = MyFunc.jsonParce(result.obj, FriendBean[].class);
                    if (datas != null) {
                        String myId = PrefereUtil.getString(PrefereUtil.USERID);
                        for (FriendBean bean : Arrays.asList(datas)) {
                            // The signed-in user is dropped here as well, so they never appear as
                            // a row.
                            if (bean != null && !TextUtils.isEmpty(bean.id) && !bean.id.equals(myId)) {
                                mFriendBeanList.add(bean);
                            }
                        }
                    }
                }
                if (mFriendBeanList.size() > 0) {
                    listview_data_layout.setVisibility(View.VISIBLE);
                    null_data_layout.setVisibility(View.GONE);
                    // The adapter is built once over the shared lists; later loads only notify it.
                    if (mSelectFriendAdapter == null) {
                        mSelectFriendAdapter = new SelectFriendAdapter(SelectFriendActivity.this, mFriendBeanList,
                                mAlreadlyFriendBeanList, mNewSelectFriendBeanList, tv_tips, false);
                        listview_data_layout.setAdapter(mSelectFriendAdapter);
                    } else {
                        mSelectFriendAdapter.notifyDataSetChanged();
                    }
                    // The count leaves out group members, since it comes from getSelected.
                    tv_tips.setText("已选择" + getSelected().size() + "位好友");
                } else {
                    listview_data_layout.setVisibility(View.GONE);
                    null_data_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }
        };
    }

    /**
     * The friends ticked now: those ticked in the list, and those passed in that are still ticked
     * (unticking one removes it from mNewSelectFriendBeanList), without the group's members.
     */
    private List<FriendBean> getSelected() {
        // Keying by id removes duplicates while keeping first-seen order: passed-in picks first,
        // then the list's ticks.
        Map<String, FriendBean> selected = new LinkedHashMap<String, FriendBean>();
        for (FriendBean bean : mNewSelectFriendBeanList) {
            // A passed-in pick counts only while its id is among the loaded friends, so before the
            // friends load none of them count.
            if (inList(mFriendBeanList, bean.id)) {
                selected.put(bean.id, bean);
            }
        }
        if (mSelectFriendAdapter != null) {
            // The adapter's item map holds the rows ticked in the list; an id already present
            // keeps its earlier place.
            for (FriendBean bean : mSelectFriendAdapter.getmItemMap().values()) {
                if (bean != null && !TextUtils.isEmpty(bean.id)) {
                    selected.put(bean.id, bean);
                }
            }
        }
        List<FriendBean> list = new ArrayList<FriendBean>();
        for (FriendBean bean : selected.values()) {
            // Group members are left out, so locked rows never count as new picks.
            if (!inList(mAlreadlyFriendBeanList, bean.id)) {
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Linear search by id; a null id never matches.
     */
    private static boolean inList(List<FriendBean> list, String id) {
        for (FriendBean bean : list) {
            if (bean != null && id != null && id.equals(bean.id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.tv_ok) {
            return;
        }
        List<FriendBean> selected = getSelected();
        if (isNewAdd) {
            // The empty check also guarantees that addToGroup gets at least one id, which its
            // substring(1) call needs.
            if (selected.isEmpty()) {
                showToast("请先选择好友！");
            } else if (TextUtils.isEmpty(groupId)) {
                showToast(R.string.toast_connect_fail);
            } else {
                addToGroup(selected);
            }
        } else {
            // The result order is: the signed-in user if passed in, then the picks, then the empty
            // add-cell bean.
            ArrayList<FriendBean> result = new ArrayList<FriendBean>(mSelfList);
            result.addAll(selected);
            // The last cell of the member grid is the add button, which has no id.
            result.add(new FriendBean());
            Intent intent = new Intent();
            // The cast only selects the Serializable overload of putExtra.
            intent.putExtra("mFriendBeanList", (Serializable) result);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void addToGroup(final List<FriendBean> selected) {
        // A fresh dialog for this request, because the one from initView has already been hidden.
        cp = new CommitProgress(this, "正在连接");
        new MyHttpRequest(MyUrl.IP + "groupController.do?addUserFromGroup") {
            @Override
            public void buildParams() {
                // Joins the ids with a leading comma and then drops it; for example, ids 7 and 9
                // build ",7,9" and send "7,9".
                String userIds = "";
                for (int i = 0; i < selected.size(); i++) {
                    userIds += "," + selected.get(i).id;
                }
                addParam("groupId", groupId);
                addParam("userIds", userIds.substring(1));
            }

            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                jsonShowMsg(result);
                if (jsonIsSuccess(result)) {
                    Intent intent = new Intent();
                    // Broadcasts Main_Update_Group so that registered receivers can refresh, then
                    // closes the screen.
                    intent.setAction(BroadcastConstant.Main_Update_Group);
                    sendBroadcast(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }
        };
    }
}
