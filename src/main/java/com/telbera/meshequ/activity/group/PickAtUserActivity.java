/*
 * Lets the user pick one member of a chat group to @-mention and returns the choice as the
 * "userId" result extra. initView looks up the group through the Hyphenate client using the
 * "groupId" extra. It adds an "all members" header row when the current user owns the group, wires
 * the click handling and then calls loadData. loadData fetches the members from the server and
 * sets a new adapter when they arrive; until then the list has no member rows. Tapping yourself
 * shows a toast and leaves the screen open, while other taps set RESULT_OK and finish.
 */
package com.telbera.meshequ.activity.group;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.widget.EaseSidebar;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.adapter.GroupMemberListAdapter;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.GroupDetailBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

import java.util.ArrayList;

/**
 * 功能描述：选择要@的好友
 */
public class PickAtUserActivity extends SwipeBackActivity {
    private ProgressDialog progressDialog;
    private ListView listView;
    /**
     * Starts empty but is overwritten by the intent extra.
     */
    private String groupId = "";

    /**
     * Members loaded from the server; empty until loadData succeeds, so the first adapter has no
     * rows.
     */
    private ArrayList<FriendBean> userList = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pick_at_user);
        titleText("选择好友");

        groupId = getIntent().getStringExtra("groupId");

        EaseSidebar sidebar = (EaseSidebar) findViewById(R.id.sidebar);
        listView = (ListView) findViewById(R.id.list);

        // Ties the index sidebar to this list so it can scroll it.
        sidebar.setListView(listView);

        EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
        // With no logged-in user or no locally known group, only a toast is shown; no adapter,
        // click handler or member load is set up.
        if (EMClient.getInstance().getCurrentUser() == null || group == null) {
            showToast("获取群成员失败");
        } else {
            final boolean isOwner = EMClient.getInstance().getCurrentUser().equals(group.getOwner());
            // Added before setAdapter, the header becomes position 0 and shifts every member down
            // one row.
            if (isOwner) {
                // 群主增加前端"所有群成员"
                addHeadView();
            }

            listView.setAdapter(new GroupMemberListAdapter(this, userList));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                    if (isOwner) {
                        // With the header present, position 0 is "all members", and
                        // getItemAtPosition maps position n to userList element n-1.
                        if (position != 0) {
                            FriendBean user = ((FriendBean) listView.getItemAtPosition(position));
                            if (EMClient.getInstance().getCurrentUser().equals(user.id)) {
                                showToast("不能@自己哦");
                                return;
                            }
                            setResult(RESULT_OK, new Intent().putExtra("userId", user.id));
                        } else {// 点击的是"所有群成员"
                            // The localized all_members text itself is returned in place of an id,
                            // so the caller must recognise that string.
                            setResult(RESULT_OK, new Intent().putExtra("userId", getString(R.string.all_members)));
                        }
                    } else {
                        // Non-owners have no header row, so the position maps straight onto
                        // userList.
                        FriendBean user = ((FriendBean) listView.getItemAtPosition(position));
                        if (EMClient.getInstance().getCurrentUser().equals(user.id)) {
                            showToast("不能@自己哦");
                            return;
                        }

                        setResult(RESULT_OK, new Intent().putExtra("userId", user.id));
                    }
                    // Reached only after a result was set, because the self-tap branches return
                    // before it.
                    finish();
                }
            });

            loadData();
        }
    }

    private void addHeadView() {
        View view = LayoutInflater.from(this).inflate(R.layout.ease_row_contact, listView, false);
        ImageView avatarView = (ImageView) view.findViewById(R.id.avatar);
        TextView textView = (TextView) view.findViewById(R.id.name);
        textView.setText(getString(R.string.all_members));
        avatarView.setImageResource(R.drawable.ease_group_icon);
        listView.addHeaderView(view);
    }

    /**
     * Finishes without setResult, so the caller receives RESULT_CANCELED.
     */
    public void back(View view) {
        finish();
    }

    private void loadData() {
        // The dialog is built once and reused on later loads; touching outside it does not dismiss
        // it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在加载群成员");
            progressDialog.setCanceledOnTouchOutside(false);
        }

        progressDialog.show();

        new MyHttpRequest(MyUrl.IP + "groupController.do?getGroupInfo") {
            @Override
            public void onSuccess(String resultStr) {
                // Dismissed first, so the dialog closes even when the payload is rejected below.
                progressDialog.dismiss();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (jsonIsSuccess(result)) {
                    if (!isFinishing()) {
                        if (jsonObjNotNull(result)) {
                            GroupDetailBean mGroupDetailBean = MyFunc.jsonParce(result.obj, GroupDetailBean.class);
                            // A null detail or a null member list leaves the current list
                            // untouched.
                            if (mGroupDetailBean != null && mGroupDetailBean.userList != null) {
                                userList.clear();
                                userList.addAll(mGroupDetailBean.userList);

                                // A fresh adapter replaces the old one instead of notifying it;
                                // the header view added earlier stays on the list.
                                listView.setAdapter(new GroupMemberListAdapter(PickAtUserActivity.this, userList));
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                progressDialog.dismiss();
                // On failure the list stays empty or keeps its last contents.
                showToast("获取群成员失败");
            }

            @Override
            public void buildParams() {
                addParam("groupId", groupId);
            }
        };
    }
}
