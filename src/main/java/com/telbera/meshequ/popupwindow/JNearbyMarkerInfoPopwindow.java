/*
 * Popup for a tapped nearby map marker. It shows a name and a logo and routes the tap to chat, to
 * the user's own profile, to login, or to joining a group. The JNearTmp's type decides the kind: 0
 * is read as a user through userData, and any other value as a group through groupData. The logo
 * comes from a fixed server base plus the avatar or group logo path, with a user or group default
 * image. A tap on the item dismisses first and then branches, and a touch above R.id.top also
 * dismisses.
 */
package com.telbera.meshequ.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.campaign.TalentOrShopDetailActivity;
import com.telbera.meshequ.activity.group.JudgeAddToGroupUtil;
import com.telbera.meshequ.activity.login.QuickLoginActivity;
import com.telbera.meshequ.bean.JNearTmp;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.view.other.CoreImageView;

public class JNearbyMarkerInfoPopwindow extends PopupWindow{
    View menuView;

    RelativeLayout rl_item;
    TextView tv_name;
    CoreImageView iv_logo;

    /**
     * The name is shown as passed in rather than taken from tmpData. For type 0, userData must be
     * non-null, and for other types groupData must be, because the logo is read from it here.
     */
    public JNearbyMarkerInfoPopwindow(final Context ctx, String name, final JNearTmp tmpData) {
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(R.layout.pop_nearby_maker, null);

        rl_item = (RelativeLayout) menuView.findViewById(R.id.rl_item);
        tv_name = (TextView) menuView.findViewById(R.id.tv_name);
        iv_logo = (CoreImageView) menuView.findViewById(R.id.iv_logo);

        tv_name.setText(name);
        if (tmpData.type == 0) {
            MyFunc.displayImage("http://203.0.113.10:8081/" + tmpData.userData.avatarUrl, iv_logo, R.drawable.default_user_bg_img);
        } else {
            MyFunc.displayImage("http://203.0.113.10:8081/" + tmpData.groupData.logo, iv_logo, R.drawable.default_group_bg_img);
        }

        rl_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Because dismiss runs before the branch, the popup is gone even when only a toast
                // follows.
                dismiss();
                if (tmpData.type == 0) {
                    // An empty user id shows the connect-fail toast instead of opening anything.
                    if (TextUtils.isEmpty(tmpData.userData.userId)) {
                        Toast.makeText(ctx, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                    } else if (tmpData.userData.userId.equals(PrefereUtil.getString(PrefereUtil.USERID))) {
                        // 查看自己的个人信息
                        if (Tools.isUnLogin()) {
                            // A user id equal to the stored USERID means the marker is the current
                            // user. A session that is not logged in goes to QuickLoginActivity.
                            // Otherwise TalentOrShopDetailActivity opens with the stored USERTYPE,
                            // which defaults to 0.
                            Intent intent = new Intent(ctx, QuickLoginActivity.class);
                            ctx.startActivity(intent);
                        } else {
                            TalentOrShopDetailActivity.launche(ctx, tmpData.userData.userId, PrefereUtil.getInt(PrefereUtil.USERTYPE, 0), false);
                        }
                    } else {
                        // 去聊天
                        Intent intent = new Intent();
                        intent.setClass(ctx, ChatActivity.class);
                        // Any other user opens ChatActivity, with the marker's id under the extra
                        // key "userId".
                        intent.putExtra("userId", tmpData.userData.userId);
                        ctx.startActivity(intent);
                    }
                } else {
                    // A group tap needs a groupData object and a non-empty id, and if either is
                    // missing the same connect-fail toast appears. The call that follows casts ctx
                    // to Activity, so this popup must be built with an Activity context or that
                    // cast throws ClassCastException.
                    if (tmpData.groupData == null || TextUtils.isEmpty(tmpData.groupData.id)) {
                        Toast.makeText(ctx, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                    } else {
                        // 点击群组头像
                        JudgeAddToGroupUtil.judgeAddToGroup((Activity) ctx, tmpData.groupData.id, tmpData.groupData.groupId, tmpData.groupData.isMain);
                    }
                }
            }
        });

        //设置弹出窗体的View
        this.setContentView(menuView);
        //设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);

        //menuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        menuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This uses the same outside-touch rule as the other popups: a touch above the top
                // view dismisses, and every touch on menuView is consumed.
                int height = menuView.findViewById(R.id.top).getTop();
                int y = (int) event.getY();
                if (y < height) {
                    dismiss();
                }
                return true;
            }
        });
    }
}
