/*
 * Shows a paged grid of talent users, loaded either from an unfiltered, location-based list or
 * from a keyword search, depending on whether the search box is empty. The launcher passes
 * coordinates and a title as extras, and initView reads them back, wires the search box, the voice
 * dialog, the grid and the pull-to-refresh view, then triggers the first load. Both request
 * methods share the page counter and the backing list. Each non-empty page clears the list if it
 * is page 1, appends its items and advances the counter. A broadcast from elsewhere in the app
 * makes the screen refresh the same way the initial load does.
 */
package com.telbera.meshequ.activity.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.adapter.TalentMainAdapter;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.IdentifyVoiceDiaog;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.UmengUtil;
import com.telbera.meshequ.view.ListGridExtend.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TalentMainListActivity extends SwipeBackActivity {

    /**
     * Next page number to request, shared by both endpoints: reset to 1 for a new query and
     * incremented only after a non-empty response, so after the first successful load it is 2 and
     * a pull-up asks for pageNo=2.
     */
    private int page = 1;//分页page
    private TalentMainAdapter mTalentAdapter;
    /**
     * Handed to the adapter by reference and changed in place with clear/addAll before
     * notifyDataSetChanged, so reassigning it would detach the grid; item clicks also index into
     * it by grid position.
     */
    private List<FriendBean> mTalentList = new ArrayList<>();

    private PullToRefreshScrollView pull_refresh_scrollview;
    private MyGridView listview_data_layout;
    //无数据时显示
    private LinearLayout null_data_layout;

    /**
     * Stay 0.0 unless the launcher supplies them, and are sent only with the unfiltered list
     * request, not with the search.
     */
    private Double latitude = 0.0, longitude = 0.0;

    private EditText et_input;
    private ImageView iv_micro;

    /**
     * The extra keys here must match the ones read back in initView; missing coordinates fall back
     * to 0.0 there.
     */
    public static void launche(Context ctx, Double longitude, Double latitude, String title) {
        Intent intent = new Intent();
        intent.setClass(ctx, TalentMainListActivity.class);
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        intent.putExtra("title", title);
        ctx.startActivity(intent);
    }

    /**
     * Overwritten in initView by the title extra, which may be null; a null or empty title shows
     * the fixed fallback title instead.
     */
    private String titleStr = "活动";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_talent_main_list);
        initSwipeBackView();
        titleStr = getIntent().getStringExtra("title");
        longitude = getIntent().getDoubleExtra("longitude", 0.0);
        latitude = getIntent().getDoubleExtra("latitude", 0.0);
        titleText(TextUtils.isEmpty(titleStr) ? "达人" : titleStr);
        UmengUtil.eventById(R.string.app_talent);
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstant.Main_Update_Talent);
        mReceiver = new Receiver();
        registerReceiver(mReceiver, intentFilter);

        et_input = (EditText) findViewById(R.id.et_input);
        iv_micro = (ImageView) findViewById(R.id.iv_micro);

        // The condition reads as IME search action OR (non-null event AND Enter key), since an IME
        // action can arrive with a null event. Both the toast and the search path return true, so
        // the key event is consumed.
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                String searchStr = et_input.getText().toString().trim();
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (TextUtils.isEmpty(searchStr)) {
                        Toast.makeText(TalentMainListActivity.this, "请先输入搜索关键词", Toast.LENGTH_SHORT).show();
                    } else {
                        // A new keyword must start from its first page, so that the success
                        // handler clears the old results rather than appending to them.
                        page = 1;
                        searchTalentData();
                    }
                    flag = true;
                }
                return flag;
            }
        });
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit restarts paging at 1, so a footer pull after typing starts the search
                // from its first page. Clearing the search box goes back to the unfiltered list.
                page = 1;
                if (TextUtils.isEmpty(s)) {
                    loadTalentData();
                }
            }
        });
        iv_micro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires afterTextChanged, which already resets page to 1. The cursor is
                // moved to the end of the recognised text, and the search is then run from the
                // first page.
                new IdentifyVoiceDiaog(TalentMainListActivity.this, new IdentifyVoiceDiaog.VoiceInterface() {
                    @Override
                    public void voiceText(String text) {
                        et_input.setText(text);
                        et_input.setSelection(et_input.getText().toString().length());
                        page = 1;
                        searchTalentData();
                    }

                    @Override
                    public void errorTips(String text) {
                        showToast(text);
                    }
                });
            }
        });

        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        listview_data_layout = (MyGridView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Safe to index by position only because the adapter was built on this same list.
                FriendBean mFriendBean = mTalentList.get(position);
                GoToFriendUtil.goToChat(TalentMainListActivity.this, mFriendBean);
            }
        });
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The header resets page to 1 so the handler replaces the list, while the footer
                // keeps the current page so the next page is appended; either way the endpoint is
                // picked by whether the search box is empty.
                if (refreshView.isHeaderShown()) { // 下拉刷新
                    if (NetUtil.isConnect()) {
                        page = 1;
                        if (TextUtils.isEmpty(et_input.getText().toString())) {
                            loadTalentData();
                        } else {
                            searchTalentData();
                        }
                    } else {
                        // No request will be sent to close the indicator, so it is closed here or
                        // the view would stay stuck refreshing.
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                } else { // 上拉加载
                    if (NetUtil.isConnect()) {
                        if (TextUtils.isEmpty(et_input.getText().toString())) {
                            loadTalentData();
                        } else {
                            searchTalentData();
                        }
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }
        });
        // Starting the refresh indicator programmatically makes the library call the refresh
        // listener's header branch, which performs the first load from page 1.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview.setRefreshing();
            }
        }, 300);
    }

    /**
     * 获取达人列表数据
     */

    private void loadTalentData() {

        // The request parameters come from buildParams, which reads page and the coordinates at
        // the moment it runs, so page must already be set by the caller.
        new MyHttpRequest(MyUrl.IP + "userCertificateController.do?getUserList") {
            @Override
            public void onSuccess(String resultStr) {
                // Closed before parsing so the indicator ends whatever the result turns out to be.
                pull_refresh_scrollview.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (jsonObjNotNull(result)) {
                    FriendBean[] datas = MyFunc.jsonParce(result.obj, FriendBean[].class);
                    ArrayList<FriendBean> mTalentListTemp = new ArrayList<>();
                    if (datas != null && datas.length > 0) {
                        mTalentListTemp.addAll(Arrays.asList(datas));
                    }
                    // Worked case: page=1 and 10 items arrive, so the list is cleared, page
                    // becomes 2 and the 10 items are shown; the next pull-up requests page 2 and
                    // appends.
                    if (!isFinishing()
                            && mTalentListTemp != null && mTalentListTemp.size() > 0) {
                        Tools.hideKeyBoard(TalentMainListActivity.this);
                        listview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);
                        if (page == 1) {
                            mTalentList.clear();
                        }
                        page++;
                        mTalentList.addAll(mTalentListTemp);
                        // The adapter is created on the first non-empty result and reused
                        // afterwards, since it already holds the live list.
                        if (mTalentAdapter == null) {
                            mTalentAdapter = new TalentMainAdapter(TalentMainListActivity.this, mTalentList);
                            listview_data_layout.setAdapter(mTalentAdapter);
                        } else {
                            mTalentAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // page >= 2 means at least one page is already on screen, so the list is
                        // kept and only a toast appears; on page 1 the empty-data layout replaces
                        // the grid. page is not advanced, so a later pull asks for the same page
                        // again.
                        if (page >= 2) {
                            showToast("没有更多数据了");
                        } else {
                            listview_data_layout.setVisibility(View.GONE);
                            null_data_layout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A result rejected by jsonObjNotNull is treated exactly like an empty page.
                    if (page >= 2) {
                        showToast("没有更多数据了");
                    } else {
                        listview_data_layout.setVisibility(View.GONE);
                        null_data_layout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // page is left unchanged on failure, so the next pull retries the same page.
                pull_refresh_scrollview.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("pageNo", "" + page);//页数
                // Fixed page size of 10; the server-side pageNo counts in these units.
                addParam("pageSize", "10");//一页条数
                addParam("latitude", "" + String.valueOf(latitude));
                addParam("longitude", "" + String.valueOf(longitude));
            }
        };
    }

    /**
     * 搜索查询列表数据
     */

    private void searchTalentData() {
        // Mirrors loadTalentData's paging and view switching but sends the keyword instead of
        // coordinates and leaves the keyboard open.
        new MyHttpRequest(MyUrl.IP + "friendController.do?findFriend") {
            @Override
            public void onSuccess(String resultStr) {
                pull_refresh_scrollview.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (jsonObjNotNull(result)) {
                    FriendBean[] datas = MyFunc.jsonParce(result.obj, FriendBean[].class);
                    ArrayList<FriendBean> mTalentListTemp = new ArrayList<>();
                    if (datas != null && datas.length > 0) {
                        mTalentListTemp.addAll(Arrays.asList(datas));
                    }
                    if (!isFinishing()
                            && mTalentListTemp != null && mTalentListTemp.size() > 0) {
                        listview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);
                        if (page == 1) {
                            mTalentList.clear();
                        }
                        page++;
                        mTalentList.addAll(mTalentListTemp);
                        if (mTalentAdapter == null) {
                            mTalentAdapter = new TalentMainAdapter(TalentMainListActivity.this, mTalentList);
                            listview_data_layout.setAdapter(mTalentAdapter);
                        } else {
                            mTalentAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (page >= 2) {
                            showToast("没有更多数据了");
                        } else {
                            listview_data_layout.setVisibility(View.GONE);
                            null_data_layout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (page >= 2) {
                        showToast("没有更多数据了");
                    } else {
                        listview_data_layout.setVisibility(View.GONE);
                        null_data_layout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                pull_refresh_scrollview.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // Sent as typed, without the trim the editor action applies before deciding to
                // search.
                addParam("keyword", et_input.getText().toString());
                addParam("pageNo", "" + page);//页数
                addParam("pageSize", "10");//一页条数
            }
        };
    }

    /* 收到达人更新广播后重新刷新列表 */
    private void updateAllTalentData(Intent intent) {
        // The intent's contents are ignored: any update broadcast simply reruns a header refresh,
        // which reloads from page 1 in the current mode.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview.setRefreshing();
            }
        }, 300);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initView.
        unregisterReceiver(mReceiver);
    }

    private Receiver mReceiver;

    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only admits this action, so the check only guards against other actions
            // reaching the receiver.
            if (intent.getAction().equals(BroadcastConstant.Main_Update_Talent)) {
                updateAllTalentData(intent);
            }
        }
    }

}
