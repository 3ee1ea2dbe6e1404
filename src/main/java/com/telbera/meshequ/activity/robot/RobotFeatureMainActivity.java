/*
 * Lists the system figures fetched from the server, with the title's right text leading to the
 * custom-figure screen. loadSysData is the only loader. It shows a progress dialog, requests the
 * list with isService 1, and on success copies the array into sysFeatureBeans, which the adapter
 * shares. It then switches between the list and the empty view. The same method serves both the
 * first load and every refresh the adapter asks for.
 */
package com.telbera.meshequ.activity.robot;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.SysFeatureBean;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 成长形象: the system figures, one row each (RobotFeatureMainAdapter). "使用" sets a figure and
 * then calls loadSysData() again; "查看" opens the figure's pictures (SystemFeatureActivity). The
 * title's right text opens the own-photo figure screen (RobotFeatureActivity).
 */
public class RobotFeatureMainActivity extends SwipeBackActivity {

    private ListView listview_data_layout;
    private LinearLayout null_data_layout;

    private RobotFeatureMainAdapter mAdapter;
    /**
     * Filled in place and never replaced, because RobotFeatureMainAdapter keeps this very list
     * object.
     */
    private List<SysFeatureBean> sysFeatureBeans = new ArrayList<SysFeatureBean>();
    /**
     * Progress dialog of the request in flight; a new load hides the previous one, so only one is
     * shown.
     */
    private CommitProgress cp;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_robot_feature_main);
        initSwipeBackView();
        titleText("成长形象");
        setRightText("自定义").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RobotFeatureMainActivity.this, RobotFeatureActivity.class));
            }
        });
        listview_data_layout = (ListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
        loadSysData();
    }

    /**
     * Loads the system figures. Public because RobotFeatureMainAdapter calls it after a figure is
     * set, so the "已使用" mark moves to the new one. The list is refilled in place, and the
     * adapter, which holds the same list, is built once.
     */
    public void loadSysData() {
        // A repeat call closes the old dialog before creating a new one, so no dialog is left
        // behind.
        if (cp != null) {
            cp.hide();
        }
        cp = new CommitProgress(this, "正在连接");
        new MyHttpRequest(MyUrl.IP + "comFigureController.do?getMyFigureList") {
            @Override
            public void onSuccess(String resultStr) {
                // Hidden before the isFinishing check, so the dialog is closed even when the
                // screen is going away.
                cp.hide();
                if (isFinishing()) {
                    return;
                }
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                SysFeatureBean[] datas = null;
                // A missing obj leaves datas null and falls through to the empty-result branch.
                if (jsonObjNotNull(result)) {
                    datas = MyFunc.jsonParce(result.obj, SysFeatureBean[].class);
                }
                if (datas != null && datas.length > 0) {
                    sysFeatureBeans.clear();
                    sysFeatureBeans.addAll(Arrays.asList(datas));
                    listview_data_layout.setVisibility(View.VISIBLE);
                    null_data_layout.setVisibility(View.GONE);
                    // The adapter is built on the first non-empty reply. Later replies only notify
                    // it, since it already holds sysFeatureBeans.
                    if (mAdapter == null) {
                        mAdapter = new RobotFeatureMainAdapter(RobotFeatureMainActivity.this, sysFeatureBeans);
                        listview_data_layout.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (sysFeatureBeans.size() == 0) {
                    listview_data_layout.setVisibility(View.GONE);
                    null_data_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                // On failure the current rows and views stay as they were.
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("isService", "1");
            }
        };
    }
}
