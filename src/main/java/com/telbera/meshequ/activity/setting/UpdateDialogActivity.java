/*
 * Dialog-style screen that offers an update described by the "appBean" extra, whose slots are
 * version name, version code, download URL and release note. It names the local package after the
 * version name. If that file exists and Tools.getUnInstallApkInfo accepts it, the button installs
 * it. Otherwise the button deletes any file at that path and starts UpdateService to download from
 * the URL. The ignore checkbox writes IGNORE_UPDATE each time it is toggled.
 */
package com.telbera.meshequ.activity.setting;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.service.UpdateService;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;

import java.io.File;

public class UpdateDialogActivity extends BaseActivity {

    private TextView tv_update_content;
    private CheckBox cb_ignore_update;
    private Button btn_update;
    private Button btn_cancel;
    //apk地址
    public String savePath = MyConstant.APK_DIR;
    /**
     * Default name, replaced in initView with one that includes the version name; e.g. "2.1" gives
     * "meshequ2.1.apk".
     */
    public String saveFileName = "meshequ.apk";
    public String apkPath = "";
    public File apkFile;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_update_dialog);

        tv_update_content = (TextView) findViewById(R.id.tv_update_content);
        cb_ignore_update = (CheckBox) findViewById(R.id.cb_ignore_update);
        btn_update = (Button) findViewById(R.id.btn_update);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);

        final String[] appInfo = getIntent().getStringArrayExtra("appBean");
        // A missing extra or one with fewer than four entries closes the screen at once, since
        // slots 0, 2 and 3 are read below.
        if (appInfo != null && appInfo.length >= 4) {
            tv_update_content.setText("最新版本：" + appInfo[0] + "\n\n" + appInfo[3]);
            saveFileName = "meshequ" + appInfo[0] + ".apk";
            apkPath = savePath + saveFileName;

            apkFile = new File(apkPath);
            // A file that exists but fails the check is handled like a missing one and will be
            // downloaded again.
            if (apkFile.exists()) {
                if (Tools.getUnInstallApkInfo(this, apkPath)) {
                    btn_update.setText("立即安装");
                } else {
                    btn_update.setText("立即更新");
                }
            } else {
                btn_update.setText("立即更新");
            }
            btn_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The action is chosen by comparing the button's label with the text set
                    // above, so those strings must stay identical for install to be reachable.
                    if (btn_update.getText().toString().equals("立即安装")) {
                        Tools.installApk(UpdateDialogActivity.this, apkFile);
                        finish();
                    } else {
                        // Clears any existing file of that name before the service downloads it
                        // again.
                        Tools.RecursionDeleteFile(apkFile);
                        showToast("已开始下载");
                        Intent updateIntent = new Intent(UpdateDialogActivity.this, UpdateService.class);
                        // The service receives the versioned file name and the download URL from
                        // slot 2.
                        updateIntent.putExtra("saveFileName", saveFileName);
                        updateIntent.putExtra("url", appInfo[2]);
                        startService(updateIntent);
                        finish();
                    }
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // CheckBox不勾选即false不忽略，勾选即为true忽略更新
            cb_ignore_update.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The state is written on every change, so unchecking clears an earlier choice
                    // to ignore the update.
                    if (cb_ignore_update.isChecked()) {
                        PrefereUtil.putBoolean(PrefereUtil.IGNORE_UPDATE, true);
                    } else {
                        PrefereUtil.putBoolean(PrefereUtil.IGNORE_UPDATE, false);
                    }
                }
            });
        } else
            finish();
    }
}
