/*
 * Shows a paged list of groups on a pull-to-refresh screen, either groups near the coordinates
 * passed in at launch or groups matching a keyword typed or spoken into the search field. Both
 * loaders use the shared page counter and fill one shared list that the adapter shows. A pull, the
 * search field or a broadcast decides which loader runs. The searchMode flag records which loader
 * ran last, so a footer pull can tell whether the counter belongs to the current search. The
 * receiver registered in initView must be unregistered in onDestroy, and both loaders expect the
 * views found in initView to exist.
 */
package com.telbera.meshequ.activity.group;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.adapter.GroupAdapter;
import com.telbera.meshequ.bean.GroupBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.IdentifyVoiceDiaog;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.UmengUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupMainListActivity extends SwipeBackActivity {
    /**
     * Next page to request. It starts at 1 and grows by one only after a non-empty page arrives,
     * so after pages 1 and 2 load it is 3. Every branch that starts a fresh list sets it back to 1
     * first.
     */
    private int page = 1;
    private GroupAdapter mGroupAdapter;
    private PullToRefreshScrollView pull_refresh_scrollview;
    private LinearLayout null_data_layout;
    /**
     * Both loaders fill this list, and the adapter is built on the same list object, so list
     * positions match list rows for item clicks.
     */
    private List<GroupBean> mGroupBeanList = new ArrayList<>();
    private MyListView listview_data_layout;

    private EditText et_input;
    private ImageView iv_micro;
    private Receiver mReceiver;
    /**
     * Sent with every nearby request. The value stays 0.0 when the launching intent carries no
     * extra.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;
    /**
     * Set to true by searchGroupData and to false by loadNearGroupData. A footer pull reads it to
     * decide whether the current page value belongs to a keyword search.
     */
    private boolean searchMode = false;

    /**
     * Puts the coordinates under the same "longitude" and "latitude" keys that initView reads back
     * with getDoubleExtra.
     */
    public static void launche(Context ctx, Double longitude, Double latitude) {
        Intent it = new Intent();
        it.setClass(ctx, GroupMainListActivity.class);
        it.putExtra("longitude", longitude);
        it.putExtra("latitude", latitude);
        ctx.startActivity(it);

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_group_main_list);
        initSwipeBackView();
        titleText("群组");

        UmengUtil.eventById(R.string.app_group);
        // The write button opens group creation only for a logged-in user. Otherwise it sends the
        // user to log in.
        ImageButton rightBtn = setRightBtnImg01(R.drawable.icon_top_right_write);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tools.isUnLogin()) {
                    AppUtil.toLogin();
                } else {
                    Intent it = new Intent();
                    it.setClass(GroupMainListActivity.this, CreateGroupActivity.class);
                    startActivity(it);
                }
            }
        });

        // A missing extra yields 0, which is autoboxed into the Double fields and then sent as is.
        longitude = getIntent().getDoubleExtra("longitude", 0);
        latitude = getIntent().getDoubleExtra("latitude", 0);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstant.Main_Update_Group);
        mReceiver = new Receiver();
        // Registered here and unregistered in onDestroy. A Main_Update_Group broadcast reloads the
        // list while this screen is alive.
        registerReceiver(mReceiver, filter);


        et_input = (EditText) findViewById(R.id.et_input);
        iv_micro = (ImageView) findViewById(R.id.iv_micro);
        // Handles both the IME search action and a hardware Enter key. In either case it returns
        // true so the key is consumed, even when the trimmed keyword is empty and only a toast is
        // shown. Any other action returns false.
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String searchStr = et_input.getText().toString().trim();
                boolean bl = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    if (TextUtils.isEmpty(searchStr)) {
                        bl = true;
                        Toast.makeText(GroupMainListActivity.this, "请先输入搜索关键词", Toast.LENGTH_SHORT).show();
                    } else {
                        bl = true;
                        page = 1;
                        searchGroupData();
                    }
                }
                return bl;
            }
        });

        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    page = 1;
                    loadNearGroupData();
                }

            }
        });

        // Opens a voice dialog. Recognised text replaces the field, the cursor moves to its end,
        // and a search starts from page 1. Recognition errors are only shown as a toast.
        iv_micro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new IdentifyVoiceDiaog(GroupMainListActivity.this, new IdentifyVoiceDiaog.VoiceInterface() {
                    @Override
                    public void voiceText(String text) {
                        et_input.setText(text);
                        et_input.setSelection(et_input.getText().toString().length());
                        page = 1;
                        searchGroupData();
                    }

                    @Override
                    public void errorTips(String tips) {
                        showToast(tips);
                    }
                });
            }
        });

        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);

        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // Uses the clicked position to index the shared list, then passes that entry's id,
               // groupId and isMain to the join-decision helper.
               JudgeAddToGroupUtil.judgeAddToGroup(GroupMainListActivity.this,mGroupBeanList.get(position).id,mGroupBeanList.get(position).groupId,mGroupBeanList.get(position).isMain);
            }
        });
        // A header pull restarts from page 1. A footer pull keeps the current page, which already
        // points to the next unloaded page, unless it switches from nearby groups to a search and
        // so restarts from page 1. A non-empty input decides whether this is a search or
        // a nearby load. When offline, the indicator is stopped at once so it does not spin
        // forever.
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {//加载数据
                // The header tells a refresh apart from a footer load-more.
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {
                        page = 1;
                        if (TextUtils.isEmpty(et_input.getText().toString())) {
                            loadNearGroupData();
                        } else {
                            searchGroupData();
                        }

                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                } else {
                    if (NetUtil.isConnect()) {
                        if (TextUtils.isEmpty(et_input.getText().toString())) {
                            loadNearGroupData();
                        } else {
                            // Example: nearby pages 1 and 2 are loaded, so page is 3. The user
                            // types a keyword and pulls the footer. Because searchMode is still
                            // false, page becomes 1 and the search starts from its first page.
                            if (!searchMode) {
                                page = 1;
                            }
                            searchGroupData();
                        }
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }
        });

        //加载数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview.setRefreshing();
            }
        }, 300);

    }

    /**
     * 获取附近群组列表
     */
    private void loadNearGroupData() {
        searchMode = false;
        new MyHttpRequest(MyUrl.IP + "groupController.do?nearGroupList") {
            @Override
            public void buildParams() {
                // The request asks for 10 groups per page at the current page, along with the
                // launch coordinates.
                addParam("pageNo", "" + page);
                addParam("pageSize", "10");
                addParam("latitude", "" + String.valueOf(latitude));
                addParam("longitude", "" + String.valueOf(longitude));

            }
            @Override
            public void onSuccess(String resultStr) {
                // Stops the refresh indicator before any parsing, so it stops in every success
                // branch, including empty or rejected results.
                pull_refresh_scrollview.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (jsonObjNotNull(result)) {
                    GroupBean[] datas = MyFunc.jsonParce(result.obj, GroupBean[].class);
                    ArrayList<GroupBean> mGroupBeanListTemp = new ArrayList<GroupBean>();
                    if (datas != null && datas.length > 0) {
                        mGroupBeanListTemp.addAll(Arrays.asList(datas));
                    }
                    // The temporary list is never null. The isFinishing check keeps a late
                    // response from touching the views of a closing screen.
                    if (!isFinishing() && mGroupBeanListTemp != null && mGroupBeanListTemp.size() > 0) {
                        listview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);
                        // Page 1 replaces the previous contents, whether they came from nearby or
                        // from search. Later pages append to them.
                        if (page == 1) {
                            mGroupBeanList.clear();
                        }
                        page = page + 1;
                        mGroupBeanList.addAll(mGroupBeanListTemp);
                        // The adapter is created once and keeps a reference to the shared list.
                        // After that, notifyDataSetChanged is enough to show appended or replaced
                        // rows.
                        if (mGroupAdapter == null) {
                            mGroupAdapter = new GroupAdapter(GroupMainListActivity.this, mGroupBeanList);
                            listview_data_layout.setAdapter(mGroupAdapter);

                        } else {
                            mGroupAdapter.notifyDataSetChanged();
                        }

                    } else {
                        // An empty page when page is 2 or more means at least one page is already
                        // shown, so this is the end of the list and only a toast appears. An empty
                        // first page swaps the list for the no-data layout.
                        if (page >= 2) {
                            showToast("没有更多数据了");
                        } else {
                            listview_data_layout.setVisibility(View.GONE);
                            null_data_layout.setVisibility(View.VISIBLE);

                        }

                    }

                } else {
                    // A result that fails the check is handled like an empty page.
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
                // Page is left unchanged, so the next footer pull retries the same page number.
                pull_refresh_scrollview.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }
        };
    }

    /**
     * 搜索群组
     */
    private void searchGroupData() {
        // Marks the list as search mode before the request is sent. The keyword is read from the
        // field when the parameters are built and is sent untrimmed, although the editor action
        // checked the trimmed text.
        searchMode = true;
        new MyHttpRequest(MyUrl.IP + "groupController.do?searchGroup") {
            @Override
            public void buildParams() {
                addParam("keyword", et_input.getText().toString());
                addParam("pageNo", "" + page);
                addParam("pageSize", "10");

            }

            @Override
            public void onSuccess(String resultStr) {
                pull_refresh_scrollview.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (jsonObjNotNull(result)) {
                    GroupBean[] datas = MyFunc.jsonParce(result.obj, GroupBean[].class);
                    ArrayList<GroupBean> mGroupBeanListTemp = new ArrayList<GroupBean>();
                    if (datas != null && datas.length > 0) {
                        mGroupBeanListTemp.addAll(Arrays.asList(datas));
                    }
                    if (!isFinishing() && mGroupBeanListTemp != null && mGroupBeanListTemp.size() > 0) {
                        // The keyboard is hidden only when results arrive. An empty search keeps
                        // it open so the keyword can be edited.
                        Tools.hideKeyBoard(GroupMainListActivity.this);
                        listview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);
                        if (page == 1) {
                            mGroupBeanList.clear();
                        }
                        page = page + 1;
                        mGroupBeanList.addAll(mGroupBeanListTemp);
                        if (mGroupAdapter == null) {
                            mGroupAdapter = new GroupAdapter(GroupMainListActivity.this, mGroupBeanList);
                            listview_data_layout.setAdapter(mGroupAdapter);

                        } else {
                            mGroupAdapter.notifyDataSetChanged();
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

        };
    }

    /**
     * Ignores the intent's contents and schedules the same delayed programmatic refresh as
     * startup. The refresh reloads from page 1 in whichever mode the search field implies.
     */
    private void updateAllGroupData(Intent intent) {
        //加载数据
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
        // Pairs with the registerReceiver call in initView. Without it, the receiver would outlive
        // this screen.
        unregisterReceiver(mReceiver);
    }

    /**
     * Reacts only to Main_Update_Group, the single action in the registered filter, by triggering
     * a full reload.
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastConstant.Main_Update_Group)) {
                updateAllGroupData(intent);
            }
        }
    }
}
