/*
 * Collects the details for a new group and submits them to the server: name, description,
 * location, optional category labels and members. The location comes from the intent extras, or
 * from the saved preferences when any extra is missing, and the map picker result can replace it.
 * On the first resume after a successful login check, the member grid is seeded with the current
 * user and an empty entry. The friend picker result replaces the whole member list. Tapping the
 * label row fetches the categories and opens a multi-choice dialog. createGroup validates the
 * form, posts it, broadcasts group and map updates on success and then finishes.
 */
package com.telbera.meshequ.activity.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.map.SelectAddressMapActivity;
import com.telbera.meshequ.adapter.AlreadlySelectFriendAdapter;
import com.telbera.meshequ.adapter.CustomMultiChoiceDialog;
import com.telbera.meshequ.bean.CategoryData;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.UmengUtil;
import com.telbera.meshequ.view.ListGridExtend.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupActivity extends SwipeBackActivity implements View.OnClickListener {

    private CommitProgress cp;

    private MyGridView gv_member;
    private EditText et_group_name;
    private EditText et_group_des;
    private RelativeLayout rl_group_location;
    private RelativeLayout rl_group_label;
    private TextView tv_location;
    private TextView tv_label;
    private TextView tv_create;

    /**
     * This list is shared with the grid adapter. It is changed in place and then the adapter is
     * notified.
     */
    private List<FriendBean> mFriendBeanList = new ArrayList<>();
    private AlreadlySelectFriendAdapter mAlreadlySelectFriendAdapter;

    private Double latitude = 0.0;
    private Double longitude = 0.0;
    private String address;
    /**
     * Makes sure initData runs only once. Without it, every resume would add another copy of the
     * current user and the empty entry.
     */
    private boolean firstLoadData = true;

    /**
     * 选择分类dialog
     */
    private CustomMultiChoiceDialog multiChoiceDialog;
    private CustomMultiChoiceDialog.Builder multiChoiceDialogBuilder;
    /**
     * categorys, arrs and boos are parallel by index: the category, its display text and its
     * checked state.
     */
    private CategoryData[] categorys;
    private String[] arrs;
    private boolean[] boos;

    /**
     * Request codes that tell the friend-picker result apart from the map result in
     * onActivityResult.
     */
    public static final int REQUEST_SELECT_FRIEND = 1;
    public static final int REQUEST_MAPS = 2;

    @Override
    protected void onResume() {
        super.onResume();
        // initData runs only when checkLogin(true) returns true, and only on the first such
        // resume.
        if (checkLogin(true) && firstLoadData) {
            firstLoadData = false;
            initData();
        }
    }

    @Override
    protected void initView() {

        setContentView(R.layout.activity_create_group);
        initSwipeBackView();
        titleText("创建群组");
        UmengUtil.eventById(R.string.app_chat_add_group);
        gv_member = (MyGridView) findViewById(R.id.gv_member);
        et_group_name = (EditText) findViewById(R.id.et_group_name);
        et_group_des = (EditText) findViewById(R.id.et_group_des);
        rl_group_location = (RelativeLayout) findViewById(R.id.rl_group_location);
        rl_group_label = (RelativeLayout) findViewById(R.id.rl_group_label);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_label = (TextView) findViewById(R.id.tv_label);
        tv_create = (TextView) findViewById(R.id.tv_create);
        rl_group_location.setOnClickListener(this);
        rl_group_label.setOnClickListener(this);
        tv_create.setOnClickListener(this);
        latitude = getIntent().getDoubleExtra("latitude", 0.0);
        longitude = getIntent().getDoubleExtra("longitude", 0.0);
        address = getIntent().getStringExtra("address");
        // If the latitude or longitude is 0.0, or the address is empty, all three are taken from
        // preferences. For example, given coordinates with no address are still replaced by the
        // saved values.
        if (latitude == 0.0 || longitude == 0.0 || TextUtils.isEmpty(address)) {
            latitude = PrefereUtil.getDouble(PrefereUtil.LATITUDE, 0d);
            longitude = PrefereUtil.getDouble(PrefereUtil.LONGITUDE, 0d);
            address = PrefereUtil.getString(PrefereUtil.ADDRESS);
        }
        if (!TextUtils.isEmpty(address)) {
            tv_location.setText(address);
        }
    }

    protected void initData() {
        FriendBean mFriendBean = new FriendBean();
        mFriendBean.id = PrefereUtil.getString(PrefereUtil.USERID);
        mFriendBean.userName = PrefereUtil.getString(PrefereUtil.USERNAME);
        mFriendBean.avatarUrl = PrefereUtil.getString(PrefereUtil.AVATARURL);
        mFriendBeanList.add(mFriendBean);
        // Adds an empty FriendBean after the current user. createGroup's member loop skips entries
        // with an empty id.
        mFriendBeanList.add(new FriendBean());
        mAlreadlySelectFriendAdapter = new AlreadlySelectFriendAdapter(
                this, mFriendBeanList);
        gv_member.setAdapter(mAlreadlySelectFriendAdapter);
    }

    private void getCategory() {
        // The categories are fetched again on every tap of the label row. A failure or an empty
        // response does nothing, and no dialog opens.
        new MyHttpRequest(MyUrl.IP + "groupController.do?groupFlagombobox") {

            @Override
            public void onSuccess(String resultStr) {
                if (!TextUtils.isEmpty(resultStr)) {
                    categorys = MyFunc
                            .jsonParce(resultStr, CategoryData[].class);
                    if (categorys != null) {
                        arrs = new String[categorys.length];
                        boos = new boolean[categorys.length];
                        for (int i = 0; i < categorys.length; i++) {
                            arrs[i] = categorys[i].text;
                            // The dialog's pre-checked items come from the server's selected flags
                            // each time the categories are fetched.
                            if (categorys[i].selected) {
                                boos[i] = true;
                            } else {
                                boos[i] = false;
                            }
                        }

                        showMultiChoiceDialog();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void buildParams() {

            }
        };

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_group_location:

                SelectAddressMapActivity.launche(this, "选择地址", REQUEST_MAPS);
                break;
            case R.id.rl_group_label:
                getCategory();
                break;
            case R.id.tv_create:
                createGroup();
            default:
                break;

        }
    }

    public void showMultiChoiceDialog() {

        multiChoiceDialogBuilder = new CustomMultiChoiceDialog.Builder(
                CreateGroupActivity.this);
        // Any earlier dialog is dismissed before the new one is shown, so only one dialog stays
        // open.
        if (multiChoiceDialog != null) {
            multiChoiceDialog.dismiss();
            multiChoiceDialog = null;
        }
        multiChoiceDialog = multiChoiceDialogBuilder
                .setTitle("请选择")
                .setMultiChoiceItems(arrs, boos, null, false, false)
                .setPositiveButton("确定", new PositiveClickListener())
                .setNegativeButton("取消", null).create();
        // The request can finish after the activity has started finishing, so the dialog is shown
        // only if it has not.
        if (!isFinishing())
            multiChoiceDialog.show();
    }

    class PositiveClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String text = "";
            // The checked states are read back from the builder. They are indexed like categorys.
            boos = multiChoiceDialogBuilder.getCheckedItems();
            for (int i = 0; i < boos.length; i++) {

                if (boos[i]) {
                    // Builds a comma-prefixed list that substring(1) then trims. Checking A and C
                    // gives ",A,C" and then "A,C". If nothing is checked, the label stays as it
                    // was.
                    text += "," + categorys[i].text;
                }
            }

            if (!TextUtils.isEmpty(text))
                tv_label.setText(text.substring(1));

        }

    }

    @SuppressWarnings({"unchecked", "deprecation"})
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_FRIEND && resultCode == RESULT_OK && data != null) {

            // The picker's list replaces the members completely. A null extra leaves the current
            // list unchanged.
            List<FriendBean> mFriendBeanListTemp = (ArrayList<FriendBean>) data
                    .getSerializableExtra("mFriendBeanList");
            if (mFriendBeanListTemp != null) {
                mFriendBeanList.clear();
                mFriendBeanList.addAll(mFriendBeanListTemp);
            }

            if (mFriendBeanList != null) {
                // The adapter is created here if initData has not run yet. Otherwise the existing
                // adapter is refreshed.
                if (mAlreadlySelectFriendAdapter == null) {
                    mAlreadlySelectFriendAdapter = new AlreadlySelectFriendAdapter(
                            this, mFriendBeanList);
                    gv_member.setAdapter(mAlreadlySelectFriendAdapter);
                } else {
                    mAlreadlySelectFriendAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_MAPS && resultCode == RESULT_OK) {
            // Missing coordinates default to 0. The address shown is whatever the map picker
            // returned.
            latitude = data.getDoubleExtra("latitude", 0d);
            longitude = data.getDoubleExtra("longitude", 0d);
            address = data.getStringExtra("address");
            tv_location.setText(address);
        }
    }

    private void createGroup() {
        String groupName = et_group_name.getText().toString();
        String description = et_group_des.getText().toString();

        // Checks run in order: name, then description, then address. The first one that fails
        // shows a toast and stops. Labels and members may be left empty.
        if (TextUtils.isEmpty(groupName)) {
            showToast("请输入群名称");
            return;
        }
        if (TextUtils.isEmpty(description)) {
            showToast("请输入群介绍");
            return;
        }
        if (TextUtils.isEmpty(address)) {
            showToast("请选择群地址");
            return;
        }
        cp = new CommitProgress(this, "正在连接");
        new MyHttpRequest(MyUrl.IP + "groupController.do?createGroup") {

            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // The server's message is shown whether or not the call succeeds. Only on success
                // are the two update broadcasts sent so other screens can refresh, and then the
                // screen closes.
                jsonShowMsg(result);
                if (jsonIsSuccess(result)) {
                    Intent intent = new Intent();
                    intent.setAction(BroadcastConstant.Main_Update_Group);
                    sendBroadcast(intent);
                    Intent intent2 = new Intent();
                    intent2.setAction(BroadcastConstant.Main_Update_Map);
                    sendBroadcast(intent2);
                    finish();
                }

            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {

                addParam("approval", "0");
                addParam("groupName", groupName);
                addParam("description", description);
                // If no category was chosen, a fixed default label is sent.
                addParam("biaoqian", TextUtils.isEmpty(tv_label.getText()) ? "群组" : tv_label.getText().toString());

                // Joins member ids with commas, skipping empty ids and the current user. For [me,
                // u2, empty, u5] the loop builds ",u2,u5", which is sent as "u2,u5". If no one
                // qualifies, an empty string is sent.
                String ids = "";
                for (int i = 0; i < mFriendBeanList.size(); i++) {
                    if (!TextUtils.isEmpty(mFriendBeanList.get(i).id) && !mFriendBeanList.get(i).id.equals(PrefereUtil.getString(PrefereUtil.USERID))) {
                        ids += "," + mFriendBeanList.get(i).id;
                    }

                }
                if (!TextUtils.isEmpty(ids)) {
                    ids = ids.substring(1);
                }
                addParam("members", ids);
                // The coordinates are sent as Double text, so a missing location is sent as "0.0".
                addParam("longitude", longitude + "");
                addParam("latitude", latitude + "");
                addParam("lonlaAddr", address);
            }
        };
    }
}
