/*
 * Shows the voice training screen with two lists fed from the same voice-list endpoint: system
 * voices, requested with isService set to 1, and the user's own voices, requested with no
 * parameters. initView starts both loads one after the other, each with its own progress dialog.
 * On success each load refills its backing list in place, creating the adapter the first time and
 * notifying it later. loadSysData is public because RobotVoiceMainAdapter calls it after a voice
 * is put in use. The adapter also reads firstLogon, taken from the launching intent, to decide
 * between returning a result and posting to the server.
 */
package com.telbera.meshequ.activity.robot;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.RobotVoiceBean;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RobotVoiceMainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = RobotVoiceMainActivity.class.getSimpleName();
    private ListView listview_data_sys;
    private MyListView listview_data_mine;
    RobotVoiceMainAdapter mAdapterMine;
    RobotVoiceMainAdapter mAdapterSys;
    private TextView topTitleTv;
    private ImageButton topLeftIB;

    private Context ctx;
    CommitProgress cp;
    /**
     * Public so RobotVoiceMainAdapter can read it through its context; set once in initView.
     */
    public boolean firstLogon;
    /**
     * Both lists are created once and only cleared and refilled, because each adapter holds a
     * reference to the same list object.
     */
    private List<RobotVoiceBean> mineVoiceList = new ArrayList<RobotVoiceBean>();
    private List<RobotVoiceBean> sysVoiceList = new ArrayList<RobotVoiceBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // The layout must be set before findViews looks up its views.
        setContentView(R.layout.activity_robot_main_voice);
        this.ctx = this;
        findViews();
        setViews();
        // Defaults to false when the launching intent has no such extra; read before the loads so
        // it is set before any row can be clicked.
        firstLogon = getIntent().getBooleanExtra("firstLogon", false);
        loadSysData();
        loadMineData();
    }

    private void findViews() {
        topTitleTv = (TextView) findViewById(R.id.bar_title_tv);
        topTitleTv.setText("语音训练");
        topLeftIB = (ImageButton) findViewById(R.id.bar_left_ib);
        topLeftIB.setVisibility(View.VISIBLE);
        topLeftIB.setImageResource(R.drawable.icon_back);

        listview_data_mine = (MyListView) findViewById(R.id.listview_data_mine);
        listview_data_sys = (ListView) findViewById(R.id.listview_data_sys);
    }

    private void setViews() {
        topLeftIB.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_ib:
                finish();
                break;
            default:
                break;
        }
    }

    public void loadSysData() {
        // Unlike loadMineData, the dialog is kept in a field, and the callbacks hide whatever the
        // field holds when they run.
        cp = new CommitProgress(this, "正在连接");
        MyHttpRequest req = new MyHttpRequest(MyUrl.IP + "comVoiceController.do?getComVoiceList") {
            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                ArrayList<RobotVoiceBean> listTmp = new ArrayList<RobotVoiceBean>();
                // result.obj is parsed a second time into an array of voice beans.
                RobotVoiceBean[] datas = MyFunc.jsonParce(result.obj, RobotVoiceBean[].class);
                // An empty or unparsable list leaves the previous rows and adapter untouched, so
                // an empty reply does not clear the screen.
                if(datas!=null&&datas.length>0){
                    listTmp.addAll(Arrays.asList(datas));
                    if (listTmp != null && listTmp.size() > 0) {
                        sysVoiceList.clear();
                        sysVoiceList.addAll(listTmp);
                        // The adapter is built on the first non-empty reply; later replies only
                        // notify, since the adapter already holds sysVoiceList.
                        if (mAdapterSys == null) {
                            mAdapterSys = new RobotVoiceMainAdapter(RobotVoiceMainActivity.this, sysVoiceList);
                            listview_data_sys.setAdapter(mAdapterSys);
                        } else {
                            mAdapterSys.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // This parameter is the only difference from the request in loadMineData.
                addParam("isService", "1");
            }
        };
    }

    private void loadMineData() {
        // A local final dialog, so each call hides only its own dialog.
        final CommitProgress cp = new CommitProgress(this, "正在连接");
        MyHttpRequest req = new MyHttpRequest(MyUrl.IP + "comVoiceController.do?getComVoiceList") {
            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                ArrayList<RobotVoiceBean> listTmp = new ArrayList<RobotVoiceBean>();
                RobotVoiceBean[] datas = MyFunc.jsonParce(result.obj, RobotVoiceBean[].class);
                if(datas!=null&&datas.length>0){
                    listTmp.addAll(Arrays.asList(datas));
                    if (listTmp != null && listTmp.size() > 0) {
                        mineVoiceList.clear();
                        mineVoiceList.addAll(listTmp);
                        // Same create-once, then notify pattern as the system list, here bound to
                        // the MyListView.
                        if (mAdapterMine == null) {
                            mAdapterMine = new RobotVoiceMainAdapter(RobotVoiceMainActivity.this, mineVoiceList);
                            listview_data_mine.setAdapter(mAdapterMine);
                        } else {
                            mAdapterMine.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
            }
        };
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
