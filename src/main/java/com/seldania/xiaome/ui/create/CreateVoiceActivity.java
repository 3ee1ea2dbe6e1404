/*
 * Lists the voices offered by the server and saves the one the user picks. A pull-down refresh
 * calls loadData, which refills the shared voice list and clears the adapter's selection; a
 * refresh is also started shortly after setup so the list loads on open. Saving posts the chosen
 * voice id and, on success, stores that voice's parameter and type in preferences, then either
 * finishes in edit mode or continues to the name screen. onDestroy writes back the voice type read
 * at start unless a save succeeded, and it always clears TrainConstant.voiceParame.
 */
package com.seldania.xiaome.ui.create;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.seldania.xiaome.adapter.CreateVoiceAdapter;
import com.seldania.xiaome.bean.VoiceBean;
import com.seldania.xiaome.util.TrainConstant;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class CreateVoiceActivity extends SwipeBackActivity {
    private PullToRefreshScrollView pull_refresh_scrollview;// 下拉刷新
    private ListView listview_data_layout;// 声音列表布局
    private LinearLayout null_data_layout;// 无数据显示布局
    private CreateVoiceAdapter mCreateVoiceAdapter;
    /**
     * The adapter is built on this same instance, and loadData clears and refills it rather than
     * replacing it, so notifyDataSetChanged is enough to show new data.
     */
    private ArrayList<VoiceBean> mVoiceBeanList = new ArrayList<VoiceBean>();
    private CommitProgress cp;
    /**
     * True only when launche was called with true; a successful save then finishes this screen
     * instead of opening the name step.
     */
    private boolean isEdit = false;
    /**
     * The stored voice type as it was on open, defaulting to 1 when none is saved, kept so
     * onDestroy can put it back.
     */
    private int voiceType = 1;
    /**
     * Set only by a successful save, which stops onDestroy from restoring the old voice type.
     */
    private boolean isChangeVoice = false;

    /**
     * Passes isEdit as an extra that initView reads back; starting this screen any other way
     * leaves it false.
     */
    public static void launche(Context ctx, boolean isEdit) {
        Intent intent = new Intent();
        intent.setClass(ctx, CreateVoiceActivity.class);
        intent.putExtra("isEdit", isEdit);
        ctx.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.cm_activity_create_voice);
        initSwipeBackView();

        voiceType = PrefereUtil.getInt(PrefereUtil.VOICETYPE, 1);

        isEdit = getIntent().getBooleanExtra("isEdit", false);

        titleText("语音训练");
        setRightText("保存").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs a loaded list and a selection; -1 is the no-selection value that
                // loadData also sets on each reload.
                if (mCreateVoiceAdapter != null && mVoiceBeanList.size() != 0) {
                    if (mCreateVoiceAdapter.currentSelect == -1) {
                        showToast("请先选择机器人声音");
                    } else {
                        cp = new CommitProgress(CreateVoiceActivity.this, "正在加载");
                        new MyHttpRequest(MyUrl.IP + "userPositionController.do?updateUserCommunication") {
                            @Override
                            public void onSuccess(String resultStr) {
                                cp.hide();
                                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                                jsonShowMsg(result);
                                if (jsonIsSuccess(result)) { //保存成功
                                    isChangeVoice = true;
                                    // isChangeVoice is set before preferences change, and both the
                                    // parameter string and the type of the selected entry are
                                    // stored.
                                    PrefereUtil.putString(PrefereUtil.VOICEPARAME, mVoiceBeanList.get(mCreateVoiceAdapter.currentSelect).parame);
                                    PrefereUtil.putInt(PrefereUtil.VOICETYPE, mVoiceBeanList.get(mCreateVoiceAdapter.currentSelect).type);
                                    // 如果是编辑页进入，保存成功在该页退出，如果是新建机器人页面进入，保存成功进入下一过程
                                    if (isEdit) {
                                        finish();
                                    } else {
                                        openActivity(CreateNameActivity.class);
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
                                addParam("voiceId", mVoiceBeanList.get(mCreateVoiceAdapter.currentSelect).id);
                            }
                        };
                    }
                } else {
                    showToast("数据加载失败，请稍后重试");
                }
            }
        });
        findView();
    }

    private void findView() {
        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

        listview_data_layout = (ListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);

        // Only a pull from the header loads data; without a network the spinner is stopped at once
        // and the connect-fail toast is shown.
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {
                        loadData();
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }
        });
        // After 300 ms the view is put into refreshing state, which shows the header and fires the
        // listener above, so data loads without a manual pull.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview.setRefreshing();
            }
        }, 300);
    }

    public void loadData() {
        new MyHttpRequest(MyUrl.IP + "comVoiceController.do?getComVoiceList") {
            @Override
            public void onSuccess(String resultStr) {
                // The spinner is stopped before parsing, so it ends even when the reply cannot be
                // parsed.
                pull_refresh_scrollview.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // 获取所有数据
                ArrayList<VoiceBean> listTmp = new ArrayList<VoiceBean>();
                // The obj field of the reply is parsed as a VoiceBean array; a null result or a
                // null or empty array shows the empty layout and leaves the old list and adapter
                // as they were.
                VoiceBean[] datas = result == null ? null : MyFunc.jsonParce(result.obj, VoiceBean[].class);
                if (datas != null && datas.length > 0) {
                    listTmp.addAll(Arrays.asList(datas));
                    listview_data_layout.setVisibility(View.VISIBLE);
                    null_data_layout.setVisibility(View.GONE);
                    mVoiceBeanList.clear();
                    mVoiceBeanList.addAll(listTmp);
                    // The first load creates the adapter; later loads reuse it and reset the
                    // selection to -1, because the same index may now refer to a different voice.
                    if (mCreateVoiceAdapter == null) {
                        mCreateVoiceAdapter = new CreateVoiceAdapter(CreateVoiceActivity.this, mVoiceBeanList);
                        listview_data_layout.setAdapter(mCreateVoiceAdapter);
                    } else {
                        mCreateVoiceAdapter.currentSelect = -1;
                        mCreateVoiceAdapter.notifyDataSetChanged();
                    }
                } else { // 数据为空页面显示没有数据
                    listview_data_layout.setVisibility(View.GONE);
                    null_data_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String msg) {
                // A failed load shows the empty layout even if earlier data was loaded, but
                // mVoiceBeanList keeps its previous contents.
                pull_refresh_scrollview.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
                listview_data_layout.setVisibility(View.GONE);
                null_data_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void buildParams() {
                addParam("isService", "1");
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the type only when nothing was saved; for example, a screen opened with stored
        // type 2 and left without saving writes 2 back.
        if (!isChangeVoice) {
            PrefereUtil.putInt(PrefereUtil.VOICETYPE, voiceType);
        }
        TrainConstant.voiceParame = "";
    }
}
