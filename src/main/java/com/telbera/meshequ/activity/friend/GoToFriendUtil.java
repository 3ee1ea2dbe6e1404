/*
 * Static helpers that open a chat or a name card, and send the user to login first when not signed
 * in. goToChat opens the profile for the signed-in user's own id. For anyone else it fills name,
 * avatar and type from the local FriendProvider cache. If the name is still empty, it waits one
 * second, fetches the friend's info from the server, caches it and then opens ChatActivity;
 * otherwise it writes the bean's values to the cache and opens ChatActivity directly. Both detail
 * helpers launch NameCardActivity with the same arguments.
 */
package com.telbera.meshequ.activity.friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.database.FriendProvider;
import com.hyphenate.easeui.database.FriendSqlBean;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.namecard.NameCardActivity;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.FriendDetailBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;

/**
 * @describe 第一次跳转，若数据库无联系人信息则需从接口拉取、再跳转
 */
public class GoToFriendUtil {
    /**
     * Modifies the passed friendBean with cached values. An empty id shows the connection-failure
     * toast and sends no request.
     */
    public static void goToChat(final Activity aty, final FriendBean friendBean) {
        if (Tools.isUnLogin()) {
            AppUtil.toLogin();
        } else {
            if (TextUtils.isEmpty(friendBean.id)) {
                Toast.makeText(aty, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
            } else {
                // Compares against the stored USERID, so the user's own entry opens the profile
                // instead of a chat.
                if (friendBean.id.equals(PrefereUtil.getString(PrefereUtil.USERID))) {
                    GoToFriendUtil.goToDetail(aty, friendBean.id, friendBean.userType);
                } else {
                    FriendSqlBean mFriendSqlBeanTemp = FriendProvider.findById(friendBean.id);
                    // A cached row is used only when it has a non-empty user name; it then
                    // overrides name, avatar and type on the bean, even when the bean already had
                    // them.
                    if (mFriendSqlBeanTemp != null && !TextUtils.isEmpty(mFriendSqlBeanTemp.getUserName())) {
                        friendBean.userName = mFriendSqlBeanTemp.getUserName();
                        friendBean.avatarUrl = mFriendSqlBeanTemp.getAvatarUrl();
                        friendBean.userType = mFriendSqlBeanTemp.getUserType();
                    }
                    // An empty name at this point means neither the bean nor the cache knew the
                    // friend.
                    if (TextUtils.isEmpty(friendBean.userName)) {
                        final CommitProgress cp = new CommitProgress(aty, "正在连接");
                        // The Handler is created on the calling thread, so this path needs a
                        // thread with a Looper; the request is posted one second later while the
                        // progress dialog shows.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                new MyHttpRequest(MyUrl.IP + "friendController.do?getFriendInfo") {
                                    @Override
                                    public void buildParams() {
                                        addParam("friendId", friendBean.id);
                                    }

                                    @Override
                                    public void onSuccess(String resultStr) {
                                        cp.hide();
                                        JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                                        // Every failure path ends in a toast: the server message
                                        // when success is false and msg is neither empty nor the
                                        // text "null", otherwise the generic connection-failure
                                        // string.
                                        if (result != null) {
                                            if (!result.success) {
                                                if (!TextUtils.isEmpty(result.msg) && !result.msg.equals("null")) {
                                                    Toast.makeText(aty, result.msg, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(aty, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                if (!TextUtils.isEmpty(result.obj)) {
                                                    FriendDetailBean mFriendDetailBean = MyFunc.jsonParce(result.obj, FriendDetailBean.class);
                                                    // Only a parsed detail that includes a user object
                                                    // is cached and opens the chat. The chat receives
                                                    // friendBean.id, not the id from the response.
                                                    if (mFriendDetailBean != null && mFriendDetailBean.user != null) {
                                                        FriendSqlBean mFriendSqlBean = new FriendSqlBean();
                                                        mFriendSqlBean.setUserId(mFriendDetailBean.user.id);
                                                        mFriendSqlBean.setUserName(mFriendDetailBean.user.userName);
                                                        mFriendSqlBean.setAvatarUrl(mFriendDetailBean.user.avatarUrl);
                                                        mFriendSqlBean.setUserType(mFriendDetailBean.user.userType);
                                                        FriendProvider.saveOrUpdate(mFriendSqlBean);

                                                        Intent intent = new Intent();
                                                        intent.setClass(aty, ChatActivity.class);
                                                        intent.putExtra("userId", friendBean.id);
                                                        aty.startActivity(intent);
                                                    } else {
                                                        Toast.makeText(aty, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    Toast.makeText(aty, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } else {
                                            Toast.makeText(aty, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        cp.hide();
                                        Toast.makeText(aty, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                                    }
                                };
                            }
                        }, 1 * 1000);
                    } else {
                        // With a known name, the bean's values (possibly just copied from the
                        // cache) are saved back before opening the chat, so both paths write the
                        // cache before ChatActivity starts.
                        FriendSqlBean mFriendSqlBean = new FriendSqlBean();
                        mFriendSqlBean.setUserId(friendBean.id);
                        mFriendSqlBean.setUserName(friendBean.userName);
                        mFriendSqlBean.setAvatarUrl(friendBean.avatarUrl);
                        mFriendSqlBean.setUserType(friendBean.userType);
                        FriendProvider.saveOrUpdate(mFriendSqlBean);

                        Intent intent = new Intent();
                        intent.setClass(aty, ChatActivity.class);
                        intent.putExtra("userId", friendBean.id);
                        aty.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Checks login first, then opens the name card with 0 as the last launche argument.
     */
    public static void goToDetail(Activity aty, String id, int userType) {
        if (Tools.isUnLogin()) {
            AppUtil.toLogin();
        } else {
            NameCardActivity.launche(aty, id, userType, 0);
        }
    }


    /**
     * Makes the same call as goToDetail, including the 0 argument.
     */
    public static void goToDetailLookContent(Activity aty, String id, int userType) {
        if (Tools.isUnLogin()) {
            AppUtil.toLogin();
        } else {
            NameCardActivity.launche(aty, id, userType, 0);
        }
    }


}
