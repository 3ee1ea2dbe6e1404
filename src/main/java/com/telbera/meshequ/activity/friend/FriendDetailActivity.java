/*
 * Shows one user's profile, identified by the "userId" intent extra, and lets the viewer copy or
 * call the number, delete the friend, or start a chat. Each onResume fetches the profile again
 * through getFriendInfo; a successful reply is stored in mFriendDetailBean and initData fills the
 * views and decides which buttons appear. Every click handler checks that the bean and its user
 * are loaded, and shows a connection-failure toast otherwise. Deleting goes through a confirm
 * dialog, then a delete request; on success it closes ChatActivity through AppUtil, broadcasts the
 * deleted id and finishes. Calling first checks CALL_PHONE, and both showCallDlg and
 * onRequestPermissionsResult end by showing the shared, lazily built callDlg.
 */
package com.telbera.meshequ.activity.friend;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.photoview.image.ImagePagerActivity;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.FriendDetailBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.FormatUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendDetailActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Replaced in initView by the intent extra, which is null when the extra is absent; it is sent
     * as friendId on each profile request.
     */
    private String userId = "";
    /**
     * Null until the first successful load; every click path checks it and its user before use.
     */
    private FriendDetailBean mFriendDetailBean;

    private ImageView iv_friend;
    private TextView tv_friend_name;
    private TextView tv_friend_des;
    private TextView tv_sex_value;
    private TextView tv_phone_value;
    private TextView tv_birthday_value;
    private TextView tv_address_value;

    private LinearLayout phone_layout;
    private ClipboardManager cmb;

    private TextView tv_delete;
    private TextView tv_send;

    private CommitProgress cp;

    @Override
    protected void onResume() {
        super.onResume();
        // The profile is requested again on each resume, so its contents track the server rather
        // than a cached copy.
        loadFriendData();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_friend_detail);
        initSwipeBackView();

        userId = getIntent().getStringExtra("userId");

        iv_friend = (ImageView) findViewById(R.id.iv_friend);
        tv_friend_name = (TextView) findViewById(R.id.tv_friend_name);
        tv_friend_des = (TextView) findViewById(R.id.tv_friend_des);

        iv_friend.setOnClickListener(this);

        tv_sex_value = (TextView) findViewById(R.id.tv_sex_value);
        tv_phone_value = (TextView) findViewById(R.id.tv_phone_value);
        tv_birthday_value = (TextView) findViewById(R.id.tv_birthday_value);
        tv_address_value = (TextView) findViewById(R.id.tv_address_value);

        phone_layout = (LinearLayout) findViewById(R.id.phone_layout);
        phone_layout.setOnClickListener(this);
        // The long press copies the number currently shown in the text view, not the bean's field.
        // Returning true consumes the press, so the click listener does not also fire and open the
        // call dialog.
        phone_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!TextUtils.isEmpty(tv_phone_value.getText().toString())) {
                    if (cmb == null) {
                        cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    }
                    if (cmb != null) {
                        // 将文本内容放到系统剪贴板里。
                        cmb.setText(tv_phone_value.getText());
                        showToast("复制成功！");
                    }
                }
                return true;
            }
        });

        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_send = (TextView) findViewById(R.id.tv_send);

        tv_delete.setOnClickListener(this);
        tv_send.setOnClickListener(this);
    }

    private void loadFriendData() {
        new MyHttpRequest(MyUrl.IP + "friendController.do?getFriendInfo") {
            @Override
            public void buildParams() {
                addParam("friendId", userId);
            }

            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (jsonIsSuccess(result)) {
                    // A reply that arrives while the activity is finishing, or that has no obj, is
                    // reduced to showing the result's message.
                    if (!isFinishing() && jsonObjNotNull(result)) {
                        mFriendDetailBean = MyFunc.jsonParce(result.obj, FriendDetailBean.class);
                        // initData dereferences user throughout, so it only runs when both the
                        // bean and its user parsed.
                        if (mFriendDetailBean != null && mFriendDetailBean.user != null) {
                            initData();
                        }
                    } else {
                        jsonShowMsg(result);
                    }
                } else {
                    jsonShowMsg(result);
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_connect_fail);
            }
        };
    }

    private void initData() {
        titleText(mFriendDetailBean.user.userName);
        MyFunc.displayImage("http://203.0.113.10:8081/" + mFriendDetailBean.user.avatarUrl, iv_friend, R.drawable.default_user_bg_img);
        tv_friend_name.setText(mFriendDetailBean.user.userName);
        tv_friend_des.setText(mFriendDetailBean.user.signature);
        // "0" shows 男 and any other non-empty value shows 女; an empty value leaves the field
        // unchanged.
        if (!TextUtils.isEmpty(mFriendDetailBean.user.sex)) {
            if (mFriendDetailBean.user.sex.equals("0")) {
                tv_sex_value.setText("男");
            } else {
                tv_sex_value.setText("女");
            }
        }

        tv_phone_value.setText(mFriendDetailBean.user.mobile);
        tv_birthday_value.setText(FormatUtil.StringToDate(mFriendDetailBean.user.birthday, "yyyy-MM-dd"));
        tv_address_value.setText(mFriendDetailBean.user.address);

        // Send is always shown to others; delete only appears when the server marks the user as a
        // friend.
        if (mFriendDetailBean.isFriend) {
            tv_delete.setVisibility(View.VISIBLE);
            tv_send.setVisibility(View.VISIBLE);
        } else {
            tv_delete.setVisibility(View.GONE);
            tv_send.setVisibility(View.VISIBLE);
        }

        // On one's own profile both buttons are hidden, which overrides the branch above because
        // it runs after it.
        if (PrefereUtil.getString(PrefereUtil.USERID).equals(mFriendDetailBean.user.id)){
            tv_delete.setVisibility(View.GONE);
            tv_send.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_friend: // 头像
                if (mFriendDetailBean != null && mFriendDetailBean.user != null) {
                    List<String> data = new ArrayList<String>();
                    data.add("http://203.0.113.10:8081/" + mFriendDetailBean.user.avatarUrl);
                    ImagePagerActivity.launche(this, 0, data, R.drawable.default_user_bg_img);
                } else {
                    showToast(R.string.toast_connect_fail);
                }
                break;
            case R.id.phone_layout: // 手机号码
                if (mFriendDetailBean != null && mFriendDetailBean.user != null) {
                    if (!TextUtils.isEmpty(mFriendDetailBean.user.mobile)) {
                        showCallDlg();
                    }
                } else {
                    showToast(R.string.toast_connect_fail);
                }
                break;
            case R.id.tv_delete: // 删除好友
                // Deleting and sending only proceed when checkLogin(false) returns true.
                if (checkLogin(false)) {
                    if (mFriendDetailBean != null && mFriendDetailBean.user != null) {
                        new TipDialog(this, new TipDialog.TipInterface() {
                            @Override
                            public void okClick() {
                                deleteFriend();
                            }

                            @Override
                            public void cancelClick() {
                            }
                        }).setTip("确定删除该好友吗？").show();
                    } else {
                        showToast(R.string.toast_connect_fail);
                    }
                }
                break;
            case R.id.tv_send: // 发消息
                if (checkLogin(false)) {
                    if (mFriendDetailBean != null && mFriendDetailBean.user != null) {
                        // The chat screen receives a FriendBean built from just four profile
                        // fields: id, name, avatar and user type.
                        FriendBean mFriendBean = new FriendBean();
                        mFriendBean.id = mFriendDetailBean.user.id;
                        mFriendBean.userName = mFriendDetailBean.user.userName;
                        mFriendBean.avatarUrl = mFriendDetailBean.user.avatarUrl;
                        mFriendBean.userType = mFriendDetailBean.user.userType;
                        GoToFriendUtil.goToChat(this, mFriendBean);
                    } else {
                        showToast(R.string.toast_connect_fail);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void deleteFriend() {
        // The progress dialog is created before the request, and both callbacks hide it.
        cp = new CommitProgress(FriendDetailActivity.this, "正在连接");
        new MyHttpRequest(MyUrl.IP + "friendController.do?delete") {
            @Override
            public void buildParams() {
                // The profile's user id goes in the ids parameter.
                addParam("ids", mFriendDetailBean.user.id);
            }

            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                jsonShowMsg(result);
                if (jsonIsSuccess(result)) {
                    // After a successful delete the activity refetches, closes ChatActivity,
                    // notifies listeners and finishes, so the refetch result may land after finish
                    // has been called.
                    loadFriendData();

                    AppUtil.finishActivity(ChatActivity.class);

                    Intent intent = new Intent();
                    // Receivers of this action get the removed user's id and the option
                    // "delete_friend".
                    intent.setAction("com.telbera.meshequ.update.contacts");
                    intent.putExtra("id", mFriendDetailBean.user.id);
                    intent.putExtra("option", "delete_friend");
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

    /**
     * This request code links requestPermissions in showCallDlg to the check in
     * onRequestPermissionsResult.
     */
    public static int MY_PERMISSIONS_REQUEST_CALL_PHONE = 100;

    private void showCallDlg() {
        // Without CALL_PHONE, an explanation dialog is shown; its OK starts the system permission
        // request, and the answer arrives in onRequestPermissionsResult. The early return keeps
        // the call dialog from opening now.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            new TipDialog(FriendDetailActivity.this, new TipDialog.TipInterface() {
                @Override
                public void okClick() {
                    ActivityCompat.requestPermissions(FriendDetailActivity.this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                }

                @Override
                public void cancelClick() {
                    showToast("你没有授予拨号权限，请求失败！");
                }
            }).setTip("您没有授予拨号权限喔，进入设置？").show();
            return;
        }
        // The dialog is built once and reused. okClick reads mFriendDetailBean at tap time, so
        // after a reload it dials the current number.
        if (callDlg == null) {
            callDlg = new TipDialog(FriendDetailActivity.this, new TipDialog.TipInterface() {
                @Override
                public void okClick() {
                    if (mFriendDetailBean != null && mFriendDetailBean.user != null) {
                        // ACTION_CALL places the call directly, which is why CALL_PHONE must be
                        // held first.
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mFriendDetailBean.user.mobile)));
                    } else {
                        showToast(R.string.toast_connect_fail);
                    }
                }

                @Override
                public void cancelClick() {
                }
            });
            callDlg.setTip("确定进行拨打电话？");
        }
        callDlg.show();
    }

    /**
     * Shared by showCallDlg and onRequestPermissionsResult; whichever runs first creates it.
     */
    private TipDialog callDlg;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            // 请求被中断时结果数组可能为空
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Built the same way as in showCallDlg, so after a grant the user sees the same
                // confirmation as on a direct tap of the phone row.
                if (callDlg == null) {
                    callDlg = new TipDialog(FriendDetailActivity.this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            if (mFriendDetailBean != null && mFriendDetailBean.user != null) {
                                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mFriendDetailBean.user.mobile)));
                            } else {
                                showToast(R.string.toast_connect_fail);
                            }
                        }

                        @Override
                        public void cancelClick() {
                        }
                    });
                    callDlg.setTip("确定进行拨打电话？");
                }
                callDlg.show();
            } else {
                // A denial or an empty result both end here, with no call dialog shown.
                showToast("你没有授予拨号权限，请求失败！");
            }
        }
    }
}
