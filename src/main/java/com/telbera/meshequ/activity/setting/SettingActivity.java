/*
 * Settings screen linking to chat settings, security, contact and about pages, plus cache
 * cleaning, a manual update check and logout. Cache cleaning builds one CacheDataBean per category
 * in arrs and shows a multi-choice dialog preset from boos. On confirm, it deletes the directory
 * of each checked index and then runs folder setup. The update check registers a PgyUpdateManager
 * listener that compares the reported version name with the installed one and starts
 * UpdateDialogActivity with a four-string array. That registration is undone in onDestroy. Logout
 * asks for confirmation in a reused TipDialog.
 */
package com.telbera.meshequ.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.other.CommonWebViewActivity;
import com.telbera.meshequ.adapter.SelectCacheMultiChoiceDialog;
import com.telbera.meshequ.bean.CacheDataBean;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.DataCleanManager;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends SwipeBackActivity implements View.OnClickListener {
    private TextView tv_chat_set, tv_clear_cache, tv_cache_size, tv_update, tv_version, tv_safe_set, tv_xieyi,
            tv_contact_us, tv_about_us;
    private Button btn_logout;

    private TipDialog logOutDlg;
    /**
     * Kept as a field so PositiveClickListener can read the checked states back from the builder
     * that made the dialog.
     */
    private SelectCacheMultiChoiceDialog.Builder multiChoiceDialogBuilder;

    /**
     * A label's index is also the index the confirm handler maps to a directory, so the order
     * here, in boos and in PositiveClickListener has to stay aligned.
     */
    private String[] arrs = new String[]{"临时缓存", "图片缓存", "安装包",
            "已下载文件", "日志文件"};
    /**
     * Initial selection checks only the first category; each confirm overwrites it with the user's
     * choice, so the next dialog reopens with that choice.
     */
    private boolean[] boos = new boolean[]{true, false, false, false,
            false};


    @Override
    protected void initView() {
        setContentView(R.layout.activity_setting);
        initSwipeBackView();
        titleText("设置");

        tv_chat_set = (TextView) findViewById(R.id.tv_chat_set);
        tv_clear_cache = (TextView) findViewById(R.id.tv_clear_cache);
        tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);
        tv_update = (TextView) findViewById(R.id.tv_update);
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_safe_set = (TextView) findViewById(R.id.tv_safe_set);
        tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
        tv_contact_us = (TextView) findViewById(R.id.tv_contact_us);
        tv_about_us = (TextView) findViewById(R.id.tv_about_us);
        btn_logout = (Button) findViewById(R.id.btn_logout);

        tv_chat_set.setOnClickListener(this);
        tv_clear_cache.setOnClickListener(this);
        tv_update.setOnClickListener(this);
        tv_xieyi.setOnClickListener(this);
        tv_safe_set.setOnClickListener(this);
        tv_contact_us.setOnClickListener(this);
        tv_about_us.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        // When no version string is available, the version label keeps its layout text.
        String currentVersion = Tools.getVersion();
        if (!TextUtils.isEmpty(currentVersion)) {
            ((TextView) findViewById(R.id.tv_version)).setText(currentVersion + "");
        }
        initCacheSize();
    }

    /**
     * Shows the total cache size as formatted text; an error while measuring leaves the label
     * unchanged and is only printed.
     */
    private void initCacheSize() {
        try {
            String size = DataCleanManager.getTotalCacheSize(this);
            ((TextView) findViewById(R.id.tv_cache_size)).setText(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a fresh builder and remeasures every category each time, so the sizes reflect the
     * moment the dialog opens.
     */
    public void showMultiChoiceDialog() {
        multiChoiceDialogBuilder = new SelectCacheMultiChoiceDialog.Builder(this);
        List<CacheDataBean> mDataList = new ArrayList<CacheDataBean>();
        // Each category is measured in its own try block, so one failure drops only that row;
        // mDataList can then hold fewer entries than arrs.
        try {
            CacheDataBean mCacheDataBean = new CacheDataBean();
            mCacheDataBean.name = arrs[0];
            mCacheDataBean.size = DataCleanManager.getFormatSize(DataCleanManager
                    .getTempCacheSize());
            mDataList.add(mCacheDataBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            CacheDataBean mCacheDataBean = new CacheDataBean();
            mCacheDataBean.name = arrs[1];
            mCacheDataBean.size = DataCleanManager.getFormatSize(DataCleanManager
                    .getImageSize());
            mDataList.add(mCacheDataBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            CacheDataBean mCacheDataBean = new CacheDataBean();
            mCacheDataBean.name = arrs[2];
            mCacheDataBean.size = DataCleanManager.getFormatSize(DataCleanManager
                    .getaApkSize());
            mDataList.add(mCacheDataBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            CacheDataBean mCacheDataBean = new CacheDataBean();
            mCacheDataBean.name = arrs[3];
            mCacheDataBean.size = DataCleanManager.getFormatSize(DataCleanManager
                    .getDownloadSize());
            mDataList.add(mCacheDataBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            CacheDataBean mCacheDataBean = new CacheDataBean();
            mCacheDataBean.name = arrs[4];
            mCacheDataBean.size = DataCleanManager.getFormatSize(DataCleanManager
                    .getErrorSize());
            mDataList.add(mCacheDataBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The labels and boos are passed along with the measured rows, so the preset check states
        // follow the last confirmed choice.
        SelectCacheMultiChoiceDialog multiChoiceDialog = multiChoiceDialogBuilder
                .setTitle("请选择")
                .setMultiChoiceItems(arrs, boos, null, true, true, mDataList)
                .setPositiveButton("确定", new PositiveClickListener())
                .setNegativeButton("取消", null).create();
        // The dialog is skipped when the activity is finishing.
        if (!isFinishing()) {
            multiChoiceDialog.show();
        }
    }

    /**
     * Declared as an inner class so it can use multiChoiceDialogBuilder, boos and findViewById of
     * the enclosing activity.
     */
    class PositiveClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Stores the confirmed states in boos, which also seeds the next dialog.
            boos = multiChoiceDialogBuilder.getCheckedItems();
            // Index to directory: 0 temp, 1 image, 2 apk, 3 download, 4 error log; e.g. [true,
            // false, true, false, false] deletes only the temp and apk folders.
            for (int i = 0; i < boos.length; i++) {
                if (boos[i]) {
                    if (i == 0) {
                        Tools.RecursionDeleteFile(new File(MyConstant.TEMP_DIR));
                    } else if (i == 1) {
                        Tools.RecursionDeleteFile(new File(MyConstant.IMAGE_DIR));
                    } else if (i == 2) {
                        Tools.RecursionDeleteFile(new File(MyConstant.APK_DIR));
                    } else if (i == 3) {
                        Tools.RecursionDeleteFile(new File(MyConstant.DOWNLOAD_DIR));
                    } else if (i == 4) {
                        Tools.RecursionDeleteFile(new File(MyConstant.ErrorLog_DIR));
                    }

                }
            }
            ((TextView) findViewById(R.id.tv_cache_size)).setText("已清理缓存");
            // Runs after the deletion loop, whatever was checked.
            Tools.initAllFolder();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_chat_set:
                openActivity(ChatSettingActivity.class);
                break;
            case R.id.tv_clear_cache:
                showMultiChoiceDialog();
                break;
            case R.id.tv_update:
                // When isRemindUpdate is false, no check is made and a toast says a package is
                // already downloading.
                if (MyApplication.applicationContext.isRemindUpdate) {
                    PgyUpdateManager.register(this, new UpdateManagerListener() {
                        @Override
                        public void onUpdateAvailable(String result) {
                            //检测到新版本，将忽略弹窗置为false
                            PrefereUtil.putBoolean(PrefereUtil.IGNORE_UPDATE, false);
                            // The AppBean's version name, version code, download URL and release
                            // note fill slots 0 to 3, the order in which UpdateDialogActivity
                            // reads them.
                            final AppBean appBean = getAppBeanFromString(result);
                            String[] appInfo = new String[4];
                            appInfo[0] = appBean.getVersionName();
                            appInfo[1] = appBean.getVersionCode();
                            appInfo[2] = appBean.getDownloadURL();
                            appInfo[3] = appBean.getReleaseNote();
                            if (appInfo != null) {
                                String currentVersion = Tools.getVersion();
                                // The comparison is string equality, not ordering: any version
                                // name that differs from the installed one opens the update
                                // dialog.
                                if (!currentVersion.equals(appBean.getVersionName())) {
                                    Intent intent = new Intent(getBaseContext(), UpdateDialogActivity.class);
                                    intent.putExtra("appBean", appInfo);
                                    startActivity(intent);
                                } else {
                                    showToast("当前已经是最新版了");
                                }
                                // The reported version name is saved whether or not the dialog was
                                // opened.
                                PrefereUtil.putString(PrefereUtil.VERSION_NAME, appInfo[0]);
                            }
                        }

                        @Override
                        public void onNoUpdateAvailable() {
                            // Reached when the update service reports no newer build.
                            showToast("当前已经是最新版了");
                        }
                    });
                } else {
                    showToast("当前正在下载安装包");
                }
                break;
            case R.id.tv_safe_set:
                openActivity(SafeActivity.class);
                break;
            case R.id.tv_xieyi:
                // The agreement and about pages are server pages under MyUrl.IP, shown in the
                // shared web view with a title.
                CommonWebViewActivity.launche(this, "用户协议", MyUrl.IP + "loginController.do?regAgree");
                break;
            case R.id.tv_contact_us:
                openActivity(ContactUsActivity.class);
                break;
            case R.id.tv_about_us:
                CommonWebViewActivity.launche(this, "关于我们", MyUrl.IP + "loginController.do?about_mobile");
                break;
            case R.id.btn_logout:
                showLogOutDlg();
                break;
        }

    }

    private void showLogOutDlg() {
        // Built once and reused for later logout taps.
        if (logOutDlg == null) {
            logOutDlg = new TipDialog(this, new TipDialog.TipInterface() {

                @Override
                public void okClick() {
                    // Logout happens only on confirm; cancel just closes the dialog.
                    logOut();
                }

                @Override
                public void cancelClick() {

                }
            });
            logOutDlg.setTip("确定退出登录？");
        }
        if (!isFinishing())
            logOutDlg.show();
    }

    private void logOut() {
        AppUtil.exitAccount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in the update branch; it runs whether or not a check was
        // ever started.
        PgyUpdateManager.unregister();
    }
}
