/*
 * Shows a contact page with a hotline number read from preferences and three service rows, each
 * opening ChatActivity with its own fixed userId and the onlyChat extra set to true. Tapping the
 * number first checks the CALL_PHONE permission. If the permission is missing, a TipDialog offers
 * to request it, and the system's answer arrives in onRequestPermissionsResult. On a grant, that
 * callback shows the same confirm-call dialog that the already-granted path shows. The confirm
 * dialog is built once and reused, and it dials the stored number with an ACTION_CALL intent.
 */
package com.telbera.meshequ.activity.setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.PrefereUtil;

/**
 * 联系我们
 */
public class ContactUsActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; 0X2A is
     * 42, and results carrying any other code are ignored by this activity.
     */
    public static int MY_PERMISSIONS_REQUEST_CALL_PHONE = 0X2A;
    /**
     * Starts empty, so the call row does nothing until initView loads a number, and it stays empty
     * if the preference holds none.
     */
    private String phone = "";
    /**
     * Created lazily by the first showCallDialog and kept for the life of the activity.
     */
    private TipDialog callDlg;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_contact_us);
        initSwipeBackView();
        // Read once per initView, so a number changed in preferences later is not seen until the
        // view is rebuilt.
        phone = PrefereUtil.getString(PrefereUtil.CONTACTUSPHONE);
        ((TextView) findViewById(R.id.tv_phone)).setText(phone);
        titleText("联系我们");
        ((TextView) findViewById(R.id.tv_kefu_01)).setText("在线客服1");
        ((TextView) findViewById(R.id.tv_kefu_02)).setText("在线客服2");
        ((TextView) findViewById(R.id.tv_kefu_03)).setText("投诉与建议");
        findViewById(R.id.tv_call_us).setOnClickListener(this);
        findViewById(R.id.tv_kefu_01).setOnClickListener(this);
        findViewById(R.id.tv_kefu_02).setOnClickListener(this);
        findViewById(R.id.tv_kefu_03).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_call_us:
                // An empty number means there is nothing to dial, so the tap is ignored without
                // any message.
                if (!TextUtils.isEmpty(phone)) {
                    openCallDialog();
                }
                break;
            case R.id.tv_kefu_01:
                // The three service cases build identical intents except for the userId extra.
                Intent intent01 = new Intent();
                intent01.setClass(this, ChatActivity.class);
                intent01.putExtra("userId", "33493");
                intent01.putExtra("onlyChat", true);
                startActivity(intent01);
                break;
            case R.id.tv_kefu_02:
                Intent intent02 = new Intent();
                intent02.setClass(this, ChatActivity.class);
                intent02.putExtra("userId", "33498");
                intent02.putExtra("onlyChat", true);
                startActivity(intent02);
                break;
            case R.id.tv_kefu_03:
                Intent intent03 = new Intent();
                intent03.setClass(this, ChatActivity.class);
                intent03.putExtra("userId", "33503");
                intent03.putExtra("onlyChat", true);
                startActivity(intent03);
                break;
        }
    }

    private void openCallDialog() {
        // Only when the permission is missing does the user see the explanation dialog before the
        // confirm dialog.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            new TipDialog(this, new TipDialog.TipInterface() {
                @Override
                public void okClick() {
                    // The answer is delivered asynchronously to onRequestPermissionsResult with
                    // this request code, not returned here.
                    ActivityCompat.requestPermissions(ContactUsActivity.this, new String[]{
                                    Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);
                }

                @Override
                public void cancelClick() {
                    showToast("你没有授予拨号权限，请求失败！");
                }
            }).setTip("您没有授予拨号权限喔，进入设置？").show();
        } else {
            showCallDialog();
        }
    }

    private void showCallDialog() {
        // Reusing the instance keeps repeated taps from creating new dialog objects.
        if (callDlg == null) {
            callDlg = new TipDialog(this, new TipDialog.TipInterface() {
                @Override
                public void okClick() {
                    // Rechecks at the moment of dialing because the permission can change while
                    // the dialog is open; without it the tap does nothing.
                    if (ActivityCompat
                            .checkSelfPermission(ContactUsActivity.this, Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED) {
                        // phone is read at click time, so an empty value here shows a retry toast
                        // instead of dialing "tel:".
                        if (TextUtils.isEmpty(phone)) {
                            showToast("获取联系方式失败，请稍后重试");
                        } else
                            startActivity(new Intent("android.intent.action.CALL", Uri
                                    .parse("tel:" + phone)));
                    }
                }

                @Override
                public void cancelClick() {

                }
            });
            callDlg.setTip("确定进行拨打电话？");
        }
        // The dialog is not shown while the activity is finishing.
        if (!isFinishing())
            callDlg.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            // An empty results array, which Android returns when the request is interrupted, is
            // checked before reading index 0 and counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCallDialog();
            } else {
                showToast("你没有授予拨号权限，请求失败！");
            }
        }
    }
}
