/*
 * Shows the mood-share posts of one content type in four switchable fragments (newest, hottest,
 * nearby and search) inside one pull-to-refresh scroll view. initView reads the launch extras,
 * sets the title, registers a broadcast receiver and wires the search box, voice input, tab radio
 * group and tag-filter button. currentFragment records which fragment is visible, and the refresh
 * listener sends a pull-down to its loadData and a pull-up to its loadMoreData. The search
 * fragment is driven by two shared fields: keyword comes from typed or spoken text, biaoqian from
 * the tag dialog, and setting one clears the other. The receiver reloads or patches items in each
 * fragment that has been created.
 */
package com.telbera.meshequ.activity.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.adapter.CustomMultiChoiceDialog;
import com.telbera.meshequ.bean.CategoryData;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.IdentifyVoiceDiaog;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.UmengUtil;

/**
 * 心情分享
 */

public class MoodShareMainListActivity extends SwipeBackActivity {

    private Receiver mReceiver;
    private FragmentNewMoodShare mFragmentNewMoodShare;
    private FragmentHotMoodShare mFragmentHotMoodShare;
    private FragmentNearMoodShare mFragmentNearMoodShare;
    private FragmentSearchMoodShare mFragmentSearchMoodShare;
    private FragmentManager mFragmentManager;
    private EditText et_input;
    private ImageView iv_micro;
    private RadioGroup radioGroup;
    private RadioButton rb_hot;
    private RadioButton rb_new;
    private RadioButton rb_near;
    private RadioButton rb_select;
    private PullToRefreshScrollView pull_refresh_scrollview;
    /**
     * categorys, arrs and boos are parallel arrays rebuilt together in getCategory, so index j in
     * each refers to the same category.
     */
    private CategoryData[] categorys;
    private String[] arrs;
    private boolean[] boos;
    private CustomMultiChoiceDialog.Builder multiChoiceDialogBuilder;
    private CustomMultiChoiceDialog multiChoiceDialog;
    /**
     * keyword and biaoqian are passed together to the search fragment on every load; at most one
     * of them is non-empty after any search or filter action.
     */
    private String keyword = "";
    private String biaoqian = "";
    private String titleStr = "";
    /**
     * Identity of the fragment now shown; the refresh listener compares it by reference against
     * the four fragment fields to pick which one to load.
     */
    private Fragment currentFragment;
    private int currentSelect = 0;//0最新1最热2附近
    /**
     * Progress dialog for the category request; getCategory replaces it on each filter click.
     */
    private CommitProgress cp2;
    /**
     * Both coordinates are overwritten from the intent in initView, falling back to 0.0 when the
     * extra is absent.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;
    /**
     * Static, so it is shared by every instance and by any code reading it through the class; the
     * most recently initialised activity sets it, and it becomes null if the launch intent has no
     * "moodType" extra.
     */
    public static String moodType="article";//article为图文，media为视频/图片,vr为vr

    /**
     * Packs the coordinates, type and title into the extras that initView reads back under the
     * same keys.
     */
    public static void launche(Context ctx, Double longitude, Double latitude, String moodType, String title) {
        Intent intent = new Intent();
        intent.setClass(ctx, MoodShareMainListActivity.class);
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        intent.putExtra("moodType", moodType);
        intent.putExtra("title", title);
        ctx.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_moodshare_main_list);
        initSwipeBackView();
        //接受参数
        titleStr = getIntent().getStringExtra("title");
        // getDoubleExtra returns 0.0 when the extra is missing, which is then what
        // FragmentNearMoodShare and FragmentSearchMoodShare receive.
        longitude = getIntent().getDoubleExtra("longitude", 0.0);
        latitude = getIntent().getDoubleExtra("latitude", 0.0);
        moodType = getIntent().getStringExtra("moodType");

        setRightBtnImg01(R.drawable.icon_top_right_write).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing a post needs a session: guests are sent to login, logged-in users to
                // AddPublishActivity.
                if (Tools.isUnLogin()) {
                    AppUtil.toLogin();
                } else {
                    AddPublishActivity.launche(MoodShareMainListActivity.this);
                }
            }
        });

        // Fallback title for a type that matches none of the branches below; the three known types
        // each replace it, using a default label only when titleStr is empty, and log an event.
        titleText("" + titleStr);
        if (moodType != null && moodType.equals("article")) {
            titleText(TextUtils.isEmpty(titleStr) ? "图文" : titleStr);
            UmengUtil.eventById(R.string.app_imagetext);
        } else if (moodType != null && moodType.equals("media")) {
            titleText(TextUtils.isEmpty(titleStr) ? "视频/图片" : titleStr);
            UmengUtil.eventById(R.string.app_video);
        } else if (moodType != null && moodType.equals("vr")) {
            titleText(TextUtils.isEmpty(titleStr) ? "VR" : titleStr);
            UmengUtil.eventById(R.string.app_vr);
        }
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstant.Main_Update_MoodShare);
        mReceiver = new Receiver();
        registerReceiver(mReceiver, intentFilter);
        //获取Fragment管理者
        mFragmentManager = getSupportFragmentManager();
        et_input = (EditText) findViewById(R.id.et_input);
        iv_micro = (ImageView) findViewById(R.id.iv_micro);
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action or Enter key; any other editor action
                // returns false and keeps its default handling.
                boolean flag = false;
                String searchStr = et_input.getText().toString().trim();
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    flag = true;
                    // An empty query only shows a toast and leaves the current list and filters
                    // unchanged.
                    if (TextUtils.isEmpty(searchStr)) {
                        Toast.makeText(MoodShareMainListActivity.this, "请先输入搜索关键词", Toast.LENGTH_SHORT).show();
                    } else {
                        // A typed keyword replaces any tag filter; setFrag04 then checks the
                        // filter tab and reloads the search fragment.
                        keyword = searchStr;
                        biaoqian = "";
                        setFrag04();
                        rb_select.setText(" 筛选(关键词) ");
                    }
                }
                return flag;
            }
        });
        //语音输入搜索
        iv_micro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recognised text follows the same path as a typed search, but it is used
                // as-is, without the empty check applied to typed input.
                new IdentifyVoiceDiaog(MoodShareMainListActivity.this, new IdentifyVoiceDiaog.VoiceInterface() {
                    @Override
                    public void voiceText(String string) {
                        et_input.setText(string);
                        // Moves the cursor to the end of the inserted text.
                        et_input.setSelection(et_input.getText().toString().length());
                        keyword = string;
                        biaoqian = "";
                        setFrag04();
                        rb_select.setText(" 筛选(关键词) ");
                    }

                    @Override
                    public void errorTips(String string) {
                        showToast(string);
                    }
                });
            }
        });
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        rb_hot = (RadioButton) findViewById(R.id.rb_hot);
        rb_new = (RadioButton) findViewById(R.id.rb_new);
        rb_near = (RadioButton) findViewById(R.id.rb_near);
        rb_select = (RadioButton) findViewById(R.id.rb_select);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the three list tabs have branches; checking rb_select also fires this
                // listener but does nothing, so currentSelect keeps the last list tab for
                // NegativeClickListener to restore.
                if (checkedId == R.id.rb_new) {
                    currentSelect = 0;
                    setFrag01();
                } else if (checkedId == R.id.rb_hot) {
                    currentSelect = 1;
                    setFrag02();
                } else if (checkedId == R.id.rb_near) {
                    currentSelect = 2;
                    setFrag03();
                }
            }
        });
        // Each click on the filter tab refetches the categories before the dialog opens, so the
        // dialog always shows the server's current list.
        rb_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCategory();
            }
        });
        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Header shown means a pull-down, which reloads the first page; otherwise the
                // footer was pulled and the next page is appended.
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {
                        if (currentFragment == mFragmentHotMoodShare) {
                            mFragmentHotMoodShare.loadData(pull_refresh_scrollview);
                        } else if (currentFragment == mFragmentNewMoodShare) {
                            mFragmentNewMoodShare.loadData(pull_refresh_scrollview);
                        } else if (currentFragment == mFragmentNearMoodShare) {
                            mFragmentNearMoodShare.loadData(pull_refresh_scrollview);
                        } else if (currentFragment == mFragmentSearchMoodShare) {
                            // The search fragment needs the current criteria on every page, so
                            // keyword and biaoqian are passed on both reload and load-more.
                            mFragmentSearchMoodShare.loadData(pull_refresh_scrollview, keyword, biaoqian);
                        }
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                } else {
                    if (NetUtil.isConnect()) {
                        if (currentFragment == mFragmentHotMoodShare) {
                            mFragmentHotMoodShare.loadMoreData(pull_refresh_scrollview);
                        } else if (currentFragment == mFragmentNewMoodShare) {
                            mFragmentNewMoodShare.loadMoreData(pull_refresh_scrollview);
                        } else if (currentFragment == mFragmentNearMoodShare) {
                            mFragmentNearMoodShare.loadMoreData(pull_refresh_scrollview);
                        } else if (currentFragment == mFragmentSearchMoodShare) {
                            mFragmentSearchMoodShare.loadMoreData(pull_refresh_scrollview, keyword, biaoqian);
                        }
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }
        });
        //添加第一个fragment（最新）
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                addFirstFragment();
            }
        },300);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // addFirstFragment does not call loadData itself, unlike setFrag01.
                pull_refresh_scrollview.setRefreshing();
            }
        },1000);
    }

    private void addFirstFragment() {
        if (mFragmentNewMoodShare == null) {
            mFragmentNewMoodShare = new FragmentNewMoodShare(MoodShareMainListActivity.this);
        }
        currentFragment = mFragmentNewMoodShare;
        // executePendingTransactions applies the add at once, so isAdded() is already true when
        // switchFragment later hides or shows this fragment.
        mFragmentManager.beginTransaction().add(R.id.content, mFragmentNewMoodShare).commitAllowingStateLoss();
        mFragmentManager.executePendingTransactions();
    }

    /**
     * setFrag01 to setFrag03 create their fragment and load its first page only on first use;
     * returning to a tab later just shows the existing fragment with the data it already holds.
     */
    private void setFrag01() {
        if (mFragmentNewMoodShare == null) {
            mFragmentNewMoodShare = new FragmentNewMoodShare(this);
            mFragmentNewMoodShare.loadData(pull_refresh_scrollview);
        }
        switchFragment(currentFragment, mFragmentNewMoodShare);
    }

    private void setFrag02() {
        if (mFragmentHotMoodShare == null) {
            mFragmentHotMoodShare = new FragmentHotMoodShare(this);
            mFragmentHotMoodShare.loadData(pull_refresh_scrollview);
        }
        switchFragment(currentFragment, mFragmentHotMoodShare);
    }

    private void setFrag03() {
        if (mFragmentNearMoodShare == null) {
            // The nearby list uses the launch coordinates, which are 0.0 when not supplied.
            mFragmentNearMoodShare = new FragmentNearMoodShare(this, latitude, longitude);
            mFragmentNearMoodShare.loadData(pull_refresh_scrollview);
        }
        switchFragment(currentFragment, mFragmentNearMoodShare);
    }

    private void setFrag04() {
        // Checking rb_select first keeps the tab bar in step with the shown list; the group's
        // listener ignores this id.
        rb_select.setChecked(true);
        if (mFragmentSearchMoodShare == null) {
            mFragmentSearchMoodShare = new FragmentSearchMoodShare(this, latitude, longitude);
        }
        // Unlike the list tabs, the search fragment reloads on every call because keyword or
        // biaoqian has just changed.
        mFragmentSearchMoodShare.loadData(pull_refresh_scrollview, keyword, biaoqian);
        // Skipped when search is already shown, so the fragment is not hidden and re-shown over
        // itself.
        if (currentFragment != mFragmentSearchMoodShare) {
            switchFragment(currentFragment, mFragmentSearchMoodShare);
        }
    }

    /**
     * 切换fragment
     */
    private void switchFragment(Fragment from, Fragment to) {
        // The fragment being left is always hidden, never removed, so every tab keeps its loaded
        // state. For example, new to hot the first time hides new and adds hot; going back to new
        // hides hot and shows new.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (!to.isAdded()) {
            transaction.hide(from).add(R.id.content, to).commitAllowingStateLoss();
            mFragmentManager.executePendingTransactions();
        } else {
            transaction.hide(from).show(to).commitAllowingStateLoss();
            mFragmentManager.executePendingTransactions();
        }
        currentFragment = to;
    }

    private void getCategory() {
        cp2 = new CommitProgress(this, "正在连接");
        new MyHttpRequest(MyUrl.IP+"groupController.do?groupFlagombobox") {

            @Override
            public void onSuccess(String str) {
                // An empty body or unparsable JSON only closes the progress dialog, and no dialog
                // opens.
                if (!TextUtils.isEmpty(str)) {
                    categorys = MyFunc.jsonParce(str, CategoryData[].class);
                    if (categorys != null) {
                        arrs = new String[categorys.length];
                        boos = new boolean[categorys.length];
                        // Labels come from each category's text, and the checked flags are rebuilt
                        // from each category's selected flag, replacing the choices made in the
                        // last dialog.
                        for (int j = 0; j < categorys.length; j++) {
                            arrs[j] = categorys[j].text;
                            if (categorys[j].selected) {
                                boos[j] = true;
                            } else {
                                boos[j] = false;
                            }
                        }
                        // The dialog opens only if the progress dialog is still showing when the
                        // reply arrives; if it was closed first, the data is stored but nothing is
                        // shown.
                        if (cp2.isShowing()) {
                            showMultiChoiceDialog();
                            cp2.hide();
                        }
                    } else {
                        cp2.hide();
                    }
                } else {
                    cp2.hide();
                }
            }

            @Override
            public void onFailure(String str) {
                // On failure the progress dialog closes and a connection toast is shown; the
                // filter tab stays checked.
                cp2.hide();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
            }
        };
    }

    /**
     * 显示标签多选对话框
     */
    public void showMultiChoiceDialog() {
        // A new builder is made each time because PositiveClickListener reads the checked items
        // from multiChoiceDialogBuilder, which must belong to the dialog now showing.
        multiChoiceDialogBuilder = new CustomMultiChoiceDialog.Builder(this);
        if (multiChoiceDialog != null) {
            multiChoiceDialog.dismiss();
            multiChoiceDialog = null;
        }
        multiChoiceDialog = multiChoiceDialogBuilder
                .setTitle("请选择")
                .setMultiChoiceItems(arrs, boos, null, false, false)
                .setPositiveButton("确定", new PositiveClickListener())
                .setNegativeButton("取消", new NegativeClickListener()).create();
        // Not cancelable, even by touching outside, so the dialog closes only through a button and
        // the matching listener always runs; isFinishing prevents showing a window on an activity
        // that is closing.
        if (!isFinishing()) {
            multiChoiceDialog.setCanceledOnTouchOutside(false);
            multiChoiceDialog.setCancelable(false);
            multiChoiceDialog.show();
        }
    }

    /**
     * 确定按钮监听
     */
    class PositiveClickListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int which) {
            String id = "";
            String textStr = "";
            // Joins the checked categories with a leading comma that is then cut off. For example,
            // with items 0 and 2 checked and texts A and C, textStr is ",A,C", biaoqian becomes
            // "A,C" and the button reads "  筛选(A,C)".
            boos = multiChoiceDialogBuilder.getCheckedItems();
            for (int b = 0; b < boos.length; b++) {
                if (boos[b]) {
                    id += "," + categorys[b].id;
                    textStr += "," + categorys[b].text;
                }
            }
            if (!TextUtils.isEmpty(textStr)) {
                biaoqian = textStr.substring(1);
            } else {
                // With nothing checked the tag filter is empty, yet setFrag04 still runs and
                // reloads search with empty keyword and biaoqian.
                biaoqian = "";
            }
            // A tag filter replaces any typed keyword.
            keyword = "";
            setFrag04();
            if (!TextUtils.isEmpty(textStr)) {
                rb_select.setText("  筛选(" + textStr.substring(1) + ")");
            } else {
                rb_select.setText("筛选");
            }
        }
    }

    /**
     * 取消按钮监听
     */
    class NegativeClickListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int which) {
            // Clicking the filter tab checks it before the dialog opens, so cancelling re-checks
            // the last list tab recorded in currentSelect; that fires the group's listener, which
            // switches back to that tab's fragment.
            if (currentSelect == 0) {
                rb_new.setChecked(true);
            } else if (currentSelect == 1) {
                rb_hot.setChecked(true);
            } else if (currentSelect == 2) {
                rb_near.setChecked(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy(); it pairs with the registerReceiver call in initView.
        unregisterReceiver(mReceiver);
    }

    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastConstant.Main_Update_MoodShare)) {
                // An empty id reloads every created fragment from the start; otherwise only the
                // item with that id is updated with option. Fragments never opened are null and
                // skipped, and the search fragment reloads with the current keyword and biaoqian.
                String id = intent.getStringExtra("id");
                String option = intent.getStringExtra("option");
                if (mFragmentHotMoodShare != null) {
                    if (TextUtils.isEmpty(id)) {
                        mFragmentHotMoodShare.loadData(pull_refresh_scrollview);
                    } else {
                        mFragmentHotMoodShare.updateItemData(id, option);
                    }
                }
                if (mFragmentNewMoodShare != null) {
                    if (TextUtils.isEmpty(id)) {
                        mFragmentNewMoodShare.loadData(pull_refresh_scrollview);
                    } else {
                        mFragmentNewMoodShare.updateItemData(id, option);
                    }
                }
                if (mFragmentNearMoodShare != null) {
                    if (TextUtils.isEmpty(id)) {
                        mFragmentNearMoodShare.loadData(pull_refresh_scrollview);
                    } else {
                        mFragmentNearMoodShare.updateItemData(id, option);
                    }
                }
                if (mFragmentSearchMoodShare != null) {
                    if (TextUtils.isEmpty(id)) {
                        mFragmentSearchMoodShare.loadData(pull_refresh_scrollview, keyword, biaoqian);
                    } else {
                        mFragmentSearchMoodShare.updateItemData(id, option);
                    }
                }
            }
        }
    }
}
