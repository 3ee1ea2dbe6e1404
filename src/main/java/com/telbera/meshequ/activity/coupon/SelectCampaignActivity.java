/*
 * Lets the user pick campaigns from a paged server list and returns the picks to the caller. The
 * caller passes two lists as intent extras: campaigns already chosen and campaigns newly selected.
 * A delayed programmatic refresh runs the first load. Each pull then calls getData, which adds
 * pages to mCampaignList and creates or updates the SelectCampaignAdapter. A keyboard search or
 * the tips button opens a multi-choice dialog built from the shared arrs, boos, mSearchResultList
 * and multiChoiceDialogBuilder fields. PositiveClickListener reads those fields after
 * confirmation, so each dialog must be built before it fires. The OK button returns the values of
 * the adapter's item map under "mCampaignList".
 */
package com.telbera.meshequ.activity.coupon;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.adapter.SelectCampaignAdapter;
import com.telbera.meshequ.adapter.SelectCampaignMultiChoiceDialog;
import com.telbera.meshequ.bean.Campaign;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 选择活动
 */
public class SelectCampaignActivity extends SwipeBackActivity implements View.OnClickListener {
    private PullToRefreshScrollView pull_refresh_scrollview;
    private LinearLayout null_data_layout;
    private MyListView listview_data_layout;
    private EditText et_input;
    private TextView tv_tips, tv_ok;
    /**
     * Next page number to request: reset to 1 by a pull-down, and raised by one only after a
     * response that carries data.
     */
    private int page = 1;
    private SelectCampaignAdapter mSelectCampaignAdapter;
    /**
     * Holds every loaded page. The adapter keeps this same instance, so it is cleared and appended
     * in place and never reassigned.
     */
    private List<Campaign> mCampaignList = new ArrayList<Campaign>();
    /**
     * Campaigns chosen before this screen opened. Search marks them checked, and confirming a
     * dialog never adds them again.
     */
    private List<Campaign> mAlreadlyCampaignList = new ArrayList<Campaign>();
    /**
     * Campaigns confirmed here. The adapter shares this list, and PositiveClickListener appends
     * confirmed dialog picks to it.
     */
    private List<Campaign> mNewSelectCampaignList = new ArrayList<Campaign>();
    /**
     * Items of the dialog currently shown; index i matches arrs[i] and boos[i].
     */
    private List<Campaign> mSearchResultList = new ArrayList<Campaign>();
    private List<Campaign> mSelectResultList = new ArrayList<Campaign>();

    /**
     * Parallel arrays of dialog item names and their checked flags, rebuilt each time a dialog
     * opens.
     */
    private String arrs[];
    private boolean boos[];
    /**
     * Kept as a field because PositiveClickListener reads the final checked flags from it.
     */
    private SelectCampaignMultiChoiceDialog.Builder multiChoiceDialogBuilder;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_campaign);
        initSwipeBackView();
        titleText("选择活动");

        // These extras replace the field initializers, and each falls back to an empty list when
        // the caller did not pass it.
        mAlreadlyCampaignList = (List<Campaign>) getIntent().getSerializableExtra("mAlreadlyCampaignList");
        if (mAlreadlyCampaignList == null) {
            mAlreadlyCampaignList = new ArrayList<Campaign>();
        }
        mNewSelectCampaignList = (List<Campaign>) getIntent().getSerializableExtra("mNewSelectCampaignList");
        if (mNewSelectCampaignList == null) {
            mNewSelectCampaignList = new ArrayList<Campaign>();
        }

        et_input = (EditText) findViewById(R.id.et_input);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        // A search runs on the IME search action or on the Enter key. Blank input still consumes
        // the event but does nothing.
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                String searchStr = et_input.getText().toString().trim();
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        ) {
                    if (!TextUtils.isEmpty(searchStr)) {
                        searchData(searchStr);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        tv_tips.setOnClickListener(this);
        tv_ok.setOnClickListener(this);

        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);

        listview_data_layout.setOnItemClickListener(new OnItemClick());
        // A header pull resets page to 1, so the response replaces the list; a footer pull asks
        // for the next page. When offline, the refresh is completed at once so the spinner stops.
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (refreshView.isHeaderShown()) {// 下拉刷新
                    if (NetUtil.isConnect()) {
                        page = 1;
                        getData();
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                } else {
                    if (NetUtil.isConnect()) {
                        getData();
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }
        });
        // After 300 ms this triggers the refresh listener, which performs the first load.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                pull_refresh_scrollview.setRefreshing();
            }
        }, 300L);
    }

    /**
     * Filters only the pages already loaded, not the server. contains is case-sensitive, so "run"
     * matches "Fun run" but not "Run club".
     */
    private void searchData(String searchStr) {
        mSearchResultList.clear();
        mSelectResultList.clear();
        for (int i = 0; i < mCampaignList.size(); i++) {
            if (mCampaignList.get(i).name.contains(searchStr)) {
                mSearchResultList.add(mCampaignList.get(i));
            }
        }
        arrs = new String[mSearchResultList.size()];
        boos = new boolean[mSearchResultList.size()];

        for (int i = 0; i < mSearchResultList.size(); i++) {
            arrs[i] = mSearchResultList.get(i).name;
            boos[i] = false;

            // A match needs a non-empty mCampaignList, which is filled only in the branch that
            // also creates the adapter, so the adapter exists here.
            Map<Integer, Campaign> mItemMap = mSelectCampaignAdapter.getmItemMap();
            boolean isAlreadlySelect = false;
            // An item is pre-checked if any item-map entry has the same id.
            for (Map.Entry<Integer, Campaign> entry : mItemMap.entrySet()) {
                if (entry != null) {
                    if (entry.getValue().id.equals(mSearchResultList.get(i).id)) {
                        isAlreadlySelect = true;
                    }
                }
            }
            if (isAlreadlySelect) {
                boos[i] = true;
            } else {
                boos[i] = false;
            }

            // Then any id found in the already-chosen list also forces the flag on, so an item is
            // checked if it is in either source. Items with an empty id skip this step.
            for (int j = 0; j < mAlreadlyCampaignList.size(); j++) {
                if (!TextUtils.isEmpty(mSearchResultList.get(i).id)) {
                    if (mAlreadlyCampaignList.get(j).id.equals(mSearchResultList.get(i).id)) {
                        boos[i] = true;
                    }
                }
            }
        }
        // A search with no matches shows a one-button tip instead of an empty dialog.
        if (arrs.length > 0) {
            multiChoiceDialogBuilder = new SelectCampaignMultiChoiceDialog.Builder(this);
            SelectCampaignMultiChoiceDialog multiChoiceDialog = multiChoiceDialogBuilder
                    .setTitle("请选择")
                    .setMultiChoiceItems(arrs, boos, null, false, true, mSearchResultList)  //最后一个参数是已选择项的结果
                    .setPositiveButton("确定", new PositiveClickListener())
                    .setNegativeButton("取消", null)
                    .create();
            // Prevents showing a dialog window for an activity that is going away.
            if (!isFinishing()) {
                multiChoiceDialog.show();
            }
        } else {
            new TipDialog(SelectCampaignActivity.this, new TipDialog.TipInterface() {
                @Override
                public void okClick() {

                }

                @Override
                public void cancelClick() {

                }
            }).setTip("没有搜索到相关活动哦！").setBtnOkTxt("确定").hideCancelBtn().show();
        }
    }

    /**
     * Requests one page of published campaigns, with pageNo taken from the page field and a fixed
     * page size of 10.
     */
    private void getData() {
        new MyHttpRequest(MyUrl.IP + "campaignController.do?getPublishCampaignList") {
            @Override
            public void onSuccess(String resultStr) {
                // The spinner is stopped before parsing, so it ends whatever the payload holds.
                pull_refresh_scrollview.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (!isFinishing() && jsonObjNotNull(result)) {
                    Campaign[] datas = MyFunc.jsonParce(result.obj, Campaign[].class);
                    List<Campaign> mCampaignListTemp = new ArrayList<>();
                    if (datas != null && datas.length > 0) {
                        mCampaignListTemp.addAll(Arrays.asList(datas));
                    }
                    if (mCampaignListTemp != null && mCampaignListTemp.size() > 0) {
                        listview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);

                        // A page-1 response clears the old list before adding. For example, the
                        // first load clears, appends up to 10 items and sets page to 2; the next
                        // pull-up then sends pageNo=2.
                        if (page == 1) {
                            mCampaignList.clear();
                        }
                        page++;
                        mCampaignList.addAll(mCampaignListTemp);

                        // The adapter is created once, with references to the shared lists and
                        // tv_tips. Later pages only notify it.
                        if (mSelectCampaignAdapter == null) {
                            mSelectCampaignAdapter = new SelectCampaignAdapter(SelectCampaignActivity.this, mCampaignList, mAlreadlyCampaignList, mNewSelectCampaignList, tv_tips);
                            listview_data_layout.setAdapter(mSelectCampaignAdapter);
                        } else {
                            mSelectCampaignAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty page after earlier pages only shows a toast, and page is not
                        // raised, so the next pull asks for the same page. An empty first page
                        // shows the empty layout instead.
                        if (page >= 2) {
                            showToast("没有更多数据了");
                        } else {
                            listview_data_layout.setVisibility(View.GONE);
                            null_data_layout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // The same handling applies when the response itself fails the checks.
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
                // On network failure, page and the list are left unchanged.
                pull_refresh_scrollview.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("pageNo", "" + page);
                addParam("pageSize", "" + 10);
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Lists the values currently in the adapter's item map, all pre-checked. Confirming
            // goes through PositiveClickListener like a search dialog.
            case R.id.tv_tips:
                List<Campaign> mAlreadlyCampaignListTemp1 = new ArrayList<Campaign>();
                if (mSelectCampaignAdapter != null) {
                    Map<Integer, Campaign> mItemMap = mSelectCampaignAdapter.getmItemMap();
                    for (Map.Entry<Integer, Campaign> entry : mItemMap.entrySet()) {
                        if (entry != null) {
                            mAlreadlyCampaignListTemp1.add(entry.getValue());
                        }
                    }
                }
                // If no adapter exists or its map is empty, the user sees a prompt to select
                // first.
                if (mAlreadlyCampaignListTemp1.size() > 0) {
                    mSearchResultList.clear();
                    mSelectResultList.clear();
                    mSearchResultList.addAll(mAlreadlyCampaignListTemp1);
                    arrs = new String[mSearchResultList.size()];
                    boos = new boolean[mSearchResultList.size()];
                    for (int i = 0; i < mSearchResultList.size(); i++) {
                        arrs[i] = mSearchResultList.get(i).name;
                        boos[i] = true;
                    }
                    multiChoiceDialogBuilder = new SelectCampaignMultiChoiceDialog.Builder(this);
                    SelectCampaignMultiChoiceDialog multiChoiceDialog = multiChoiceDialogBuilder
                            .setTitle("已选择活动")
                            .setMultiChoiceItems(arrs, boos, null, false, true, mSearchResultList)  //最后一个参数是已选择项的结果
                            .setPositiveButton("确定", new PositiveClickListener())
                            .setNegativeButton("取消", null)
                            .create();
                    if (!isFinishing()) {
                        multiChoiceDialog.show();
                    }
                } else {
                    new TipDialog(this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                        }

                        @Override
                        public void cancelClick() {
                        }
                    }).setTip("请先选择活动！").setBtnOkTxt("确定").hideCancelBtn().show();
                }
                break;
            // Returns the item-map values as the result. The list is empty if no page ever loaded
            // and the adapter was never created.
            case R.id.tv_ok:
                List<Campaign> mAlreadlyCampaignListTemp2 = new ArrayList<Campaign>();
                if (mSelectCampaignAdapter != null) {
                    Map<Integer, Campaign> mItemMap = mSelectCampaignAdapter.getmItemMap();
                    for (Map.Entry<Integer, Campaign> entry : mItemMap.entrySet()) {
                        if (entry != null) {
                            mAlreadlyCampaignListTemp2.add(entry.getValue());
                        }
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("mCampaignList", (Serializable) mAlreadlyCampaignListTemp2);
                setResult(RESULT_OK, intent);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Tapping a row enables its checkbox and flips its checked state.
     */
    class OnItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CheckBox cb_button = (CheckBox) view.findViewById(R.id.cb_button);
            cb_button.setEnabled(true);
            if (cb_button.isChecked()) {
                cb_button.setChecked(false);
            } else {
                cb_button.setChecked(true);
            }
        }
    }

    /**
     * Turns the confirmed checked flags into additions to mNewSelectCampaignList. For example,
     * with items [A, B] and flags [true, false], A's id is matched against the loaded list. If
     * that id is not in mAlreadlyCampaignList, the loaded A is appended and the adapter is
     * refreshed.
     */
    class PositiveClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // These flags are indexed like mSearchResultList, which was set when this dialog was
            // built.
            boos = multiChoiceDialogBuilder.getCheckedItems();
            mSelectResultList.clear();
            for (int i = 0; i < boos.length; i++) {
                if (boos[i]) {
                    mSelectResultList.add(mSearchResultList.get(i));
                }
            }
            boolean refreshData = false;
            for (int i = 0; i < mSelectResultList.size(); i++) {
                for (int j = 0; j < mCampaignList.size(); j++) {
                    // Items with an empty id are never matched against the loaded list, so they
                    // are never added.
                    if (!TextUtils.isEmpty(mSelectResultList.get(i).id)) {
                        if (mSelectResultList.get(i).id.equals(mCampaignList.get(j).id)) {
                            boolean canSelect = true;
                            for (int k = 0; k < mAlreadlyCampaignList.size(); k++) {
                                if (mAlreadlyCampaignList.get(k).id.equals(mSelectResultList.get(i).id)) {
                                    canSelect = false;
                                }
                            }
                            if (canSelect) {
                                mNewSelectCampaignList.add(mCampaignList.get(j));
                                refreshData = true;
                            }
                        }
                    }
                }
            }
            // The adapter is redrawn only when at least one campaign was appended.
            if (refreshData && mSelectCampaignAdapter != null) {
                mSelectCampaignAdapter.notifyDataSetChanged();
            }
        }
    }
}
