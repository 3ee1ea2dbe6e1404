/*
 * Shows live-stream lists under four tabs (newest, hottest, nearby and a filter tab), each held by
 * its own fragment in R.id.content, and all of them share one pull-to-refresh scroll view.
 * initView wires the title bar, the search box, voice input, the tab group and the refresh
 * listener, then adds the newest fragment after 300 ms and starts a refresh after 1000 ms. A
 * pull-down calls loadData and a pull-up calls loadMoreData on whichever fragment is
 * currentFragment; the filter fragment also gets keyword and biaoqian. Filter tags come from a
 * server request that opens a multi-choice dialog, and a broadcast receiver reloads the created
 * tab fragments.
 */
package com.telbera.meshequ.activity.live;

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

//直播列表
public class LiveMainListActivity extends SwipeBackActivity {

    /**
     * Recreated on every getCategory call; whether it is still showing decides if the tag dialog
     * opens.
     */
    private CommitProgress cp;
    private EditText et_input;
    private ImageView iv_micro;
    /**
     * Free-text search term; a text search clears biaoqian and a tag confirm clears this, so the
     * two are never both non-empty.
     */
    private String keyword = "";

    private RadioGroup radioGroup;
    private RadioButton rb_hot, rb_new, rb_near, rb_select;
    private FragmentManager mFragmentManager;
    /**
     * Fragment now visible; the refresh listener finds the list to load by comparing against it by
     * identity. It is set by addFirstFragment and switchFragment.
     */
    private Fragment currentFragment;
    private FragmentHotLive mFragmentHotLive;
    private FragmentNewLive mFragmentNewLive;
    private FragmentNearLive mFragmentNearLive;
    private FragmentSearchLive mFragmentSearchLive;

    /**
     * categorys, arrs and boos are index-aligned: arrs[i] is categorys[i].text and boos[i] is its
     * checked state.
     */
    private CategoryData[] categorys;
    private String[] arrs;
    private boolean[] boos;
    private CustomMultiChoiceDialog multiChoiceDialog;
    private CustomMultiChoiceDialog.Builder multiChoiceDialogBuilder;

    private String biaoqian = "";
    /**
     * 0 means newest, 1 hottest, 2 nearby; Cancel in the tag dialog uses it to re-check the tab
     * that was active before the filter tab was tapped.
     */
    private int currentSelect = 0;//当前选择

    private PullToRefreshScrollView pull_refresh_scrollview;

    /**
     * Passed only when the nearby or filter fragment is first created, so later changes would not
     * reach existing fragments.
     */
    private Double latitude = 0.0, longitude = 0.0;

    private String titleStr = "直播";

    /**
     * The extra keys written here must match the ones initView reads back.
     */
    public static void launche(Context ctx, Double longitude, Double latitude, String title) {
        Intent intent = new Intent();
        intent.setClass(ctx, LiveMainListActivity.class);
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        intent.putExtra("title", title);
        ctx.startActivity(intent);
    }

    @Override
    protected void initView() {

        setContentView(R.layout.activity_live_main_list);
        initSwipeBackView();

        UmengUtil.eventById(R.string.app_live);

        // May be null when no title extra was sent; the next title call then falls back to the
        // default text.
        titleStr = getIntent().getStringExtra("title");
        // getDoubleExtra returns 0 when the extra is absent, so a missing location becomes 0.0,
        // 0.0.
        longitude = getIntent().getDoubleExtra("longitude", 0);
        latitude = getIntent().getDoubleExtra("latitude", 0);

        titleText(TextUtils.isEmpty(titleStr) ? "直播" : titleStr);
        setRightText("开始直播").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting a live stream needs a logged-in user; otherwise the login flow opens
                // instead.
                if (Tools.isUnLogin()) {
                    AppUtil.toLogin();
                } else {
                    CreateLiveActivity.launche(LiveMainListActivity.this);
                }
            }
        });

        // 注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        intentFilter.addAction(BroadcastConstant.Main_Update_Live);
        mReceiver = new Receiver();
        registerReceiver(mReceiver, intentFilter);

        mFragmentManager = getSupportFragmentManager();

        et_input = (EditText) findViewById(R.id.et_input);
        iv_micro = (ImageView) findViewById(R.id.iv_micro);
        // Handles both the keyboard's search action and a hardware Enter key; event is null for
        // IME actions, hence the null check. Returning true consumes the action, even for empty
        // input, where only a toast is shown; any other action returns false and gets default
        // handling.
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String searchStr = et_input.getText().toString().trim();
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {//搜索
                    if (TextUtils.isEmpty(searchStr)) {
                        Toast.makeText(LiveMainListActivity.this, "请先输入搜索关键词", Toast.LENGTH_SHORT).show();
                        return true;
                    } else {
                        // Clearing biaoqian makes the filter fragment query by text alone.
                        keyword = searchStr;
                        biaoqian = "";

                        setFrag04();
                        rb_select.setText(" 筛选(关键词) ");
                        return true;
                    }
                }
                return false;
            }
        });
        iv_micro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice input acts like a typed search but has no empty check: the recognised text
                // becomes the keyword as it is.
                new IdentifyVoiceDiaog(LiveMainListActivity.this, new IdentifyVoiceDiaog.VoiceInterface() {
                    @Override
                    public void voiceText(String text) {
                        et_input.setText(text);
                        // Moves the cursor to the end of the inserted text.
                        et_input.setSelection(et_input.getText().toString().length());
                        keyword = text;
                        biaoqian = "";

                        setFrag04();
                        rb_select.setText(" 筛选(关键词) ");
                    }

                    @Override
                    public void errorTips(String text) {
                        showToast(text);
                    }
                });
            }
        });

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        rb_hot = (RadioButton) findViewById(R.id.rb_hot);
        rb_new = (RadioButton) findViewById(R.id.rb_new);
        rb_near = (RadioButton) findViewById(R.id.rb_near);
        rb_select = (RadioButton) findViewById(R.id.rb_select);

        // Only the three fixed tabs are handled here; rb_select is driven by its click listener
        // and by setFrag04, so a check change to it falls through with no effect.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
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

        // Tapping rb_select also checks it as a radio button, which is why Cancel in the tag
        // dialog has to restore the previous tab.
        rb_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCategory();//获取分类
            }
        });

        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // isHeaderShown tells a pull-down, which reloads from the start, from a pull-up,
                // which appends the next page.
                if (refreshView.isHeaderShown()) {//下拉刷新
                    if (NetUtil.isConnect()) {
                        if (currentFragment == mFragmentHotLive) {
                            mFragmentHotLive.loadData(pull_refresh_scrollview);
                        } else if (currentFragment == mFragmentNewLive) {
                            mFragmentNewLive.loadData(pull_refresh_scrollview);
                        } else if (currentFragment == mFragmentNearLive) {
                            mFragmentNearLive.loadData(pull_refresh_scrollview);
                        } else if (currentFragment == mFragmentSearchLive) {
                            mFragmentSearchLive.loadData(pull_refresh_scrollview, keyword, biaoqian);
                        }
                    } else {
                        // With no network no request is made, so the spinner must be ended here or
                        // it would stay visible.
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                } else {//上拉加载

                    if (NetUtil.isConnect()) {
                        if (currentFragment == mFragmentHotLive) {
                            mFragmentHotLive.loadMoreData(pull_refresh_scrollview);
                        } else if (currentFragment == mFragmentNewLive) {
                            mFragmentNewLive.loadMoreData(pull_refresh_scrollview);
                        } else if (currentFragment == mFragmentNearLive) {
                            mFragmentNearLive.loadMoreData(pull_refresh_scrollview);
                        } else if (currentFragment == mFragmentSearchLive) {
                            mFragmentSearchLive.loadMoreData(pull_refresh_scrollview, keyword, biaoqian);
                        }
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }
        });

        // The first fragment is added after a short delay and the refresh starts later, so
        // currentFragment already points at the newest list when the header refresh reaches the
        // listener.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                addFirstFragment();
            }
        }, 300);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                pull_refresh_scrollview.setRefreshing();
            }
        }, 1000);

    }

    /**
     * Adds the newest list without loading data, unlike setFrag01; its first data comes from the
     * delayed setRefreshing. executePendingTransactions applies the add at once, so isAdded is
     * already true when switchFragment later checks it.
     */
    private void addFirstFragment() {
        if (mFragmentNewLive == null) {
            mFragmentNewLive = new FragmentNewLive(LiveMainListActivity.this);
        }
        currentFragment = mFragmentNewLive;
        mFragmentManager.beginTransaction()
                .add(R.id.content, mFragmentNewLive).commitAllowingStateLoss();
        mFragmentManager.executePendingTransactions();
    }

    /**
     * Data is loaded only when the fragment is created; switching back later shows the existing
     * instance with the data it already had.
     */
    private void setFrag01() {//最新
        if (mFragmentNewLive == null) {
            mFragmentNewLive = new FragmentNewLive(LiveMainListActivity.this);
            mFragmentNewLive.loadData(pull_refresh_scrollview);
        }
        switchFragment(currentFragment, mFragmentNewLive);
    }

    /**
     * Same pattern as setFrag01: the first visit creates and loads the list, and later visits only
     * show it.
     */
    private void setFrag02() {//最热
        if (mFragmentHotLive == null) {
            mFragmentHotLive = new FragmentHotLive(LiveMainListActivity.this);
            mFragmentHotLive.loadData(pull_refresh_scrollview);
        }
        switchFragment(currentFragment, mFragmentHotLive);
    }

    /**
     * The nearby list is built with the coordinates taken from the launch intent.
     */
    private void setFrag03() {//附近
        if (mFragmentNearLive == null) {
            mFragmentNearLive = new FragmentNearLive(LiveMainListActivity.this, latitude, longitude);
            mFragmentNearLive.loadData(pull_refresh_scrollview);
        }
        switchFragment(currentFragment, mFragmentNearLive);
    }

    /**
     * Unlike the other tabs, this reloads on every call because keyword or biaoqian may have
     * changed. It switches only when the filter list is not already shown.
     */
    private void setFrag04() {//筛选
        // Keeps the tab highlight in step when a search starts from the text box or from voice
        // input rather than from the tab.
        rb_select.setChecked(true);
        if (mFragmentSearchLive == null) {
            mFragmentSearchLive = new FragmentSearchLive(LiveMainListActivity.this, latitude, longitude);
        }
        mFragmentSearchLive.loadData(pull_refresh_scrollview, keyword, biaoqian);
        if (currentFragment != mFragmentSearchLive) {
            switchFragment(currentFragment, mFragmentSearchLive);
        }
    }

    /**
     * Hides the old fragment instead of removing it, so each list keeps its views and loaded data;
     * a fragment is added on first display and only shown after that. commitAllowingStateLoss lets
     * the commit run even after state has been saved, and executePendingTransactions applies it at
     * once so currentFragment matches what is on screen.
     */
    private void switchFragment(Fragment from, Fragment to) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (!to.isAdded()) {
            transaction.hide(from).add(R.id.content, to)
                    .commitAllowingStateLoss();
            mFragmentManager.executePendingTransactions();
        } else {
            transaction.hide(from).show(to).commitAllowingStateLoss();
            mFragmentManager.executePendingTransactions();
        }
        currentFragment = to;
    }

    /**
     * Fetches the tag list with no parameters; the progress dialog is hidden on every outcome,
     * whether that is empty text, unparsable JSON or failure.
     */
    private void getCategory() {
        cp = new CommitProgress(LiveMainListActivity.this, "正在连接");

        new MyHttpRequest(MyUrl.IP + "groupController.do?groupFlagombobox") {
            @Override
            public void buildParams() {
            }

            @Override
            public void onSuccess(String resultStr) {
                if (!TextUtils.isEmpty(resultStr)) {

                    // A null result, such as from unparsable JSON, takes the else branch and only
                    // hides the progress.
                    categorys = MyFunc.jsonParce(resultStr, CategoryData[].class);
                    if (categorys != null) {
                        arrs = new String[categorys.length];
                        boos = new boolean[categorys.length];
                        // Example: tags A (not selected) and B (selected) give arrs {A, B} and
                        // boos {false, true}, which pre-checks B in the dialog.
                        for (int i = 0; i < categorys.length; i++) {
                            arrs[i] = categorys[i].text;
                            if (categorys[i].selected) {
                                boos[i] = true;
                            } else {
                                boos[i] = false;
                            }
                        }
                        // If the progress dialog was closed before the response arrived, the tags
                        // are still stored but no dialog opens.
                        if (cp.isShowing()) {
                            showMultiChoiceDialog();
                            cp.hide();
                        }
                    } else {
                        cp.hide();
                    }
                } else {
                    cp.hide();
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }
        };
    }

    /**
     * Must run after getCategory has filled arrs and boos. The builder is kept in a field because
     * the confirm listener reads the checked items from it, and any older dialog is dismissed
     * first so only one is open at a time.
     */
    public void showMultiChoiceDialog() {

        multiChoiceDialogBuilder = new CustomMultiChoiceDialog.Builder(LiveMainListActivity.this);
        if (multiChoiceDialog != null) {
            multiChoiceDialog.dismiss();
            multiChoiceDialog = null;
        }

        multiChoiceDialog = multiChoiceDialogBuilder
                .setTitle("请选择")
                .setMultiChoiceItems(arrs, boos, null, false, false)
                .setPositiveButton("确定", new PositiveClickListener())
                .setNegativeButton("取消", new NegativeClickListener())
                .create();

        // Shows nothing once the activity is finishing; the dialog cannot be cancelled by Back or
        // an outside touch, so one of its two buttons must close it.
        if (!LiveMainListActivity.this.isFinishing()) {
            multiChoiceDialog.setCanceledOnTouchOutside(false);
            multiChoiceDialog.setCancelable(false);
            multiChoiceDialog.show();
        }
    }

    /**
     * Joins the checked tag texts into a comma-separated filter. Example: checks {true, false,
     * true} over A, B, C give temp2 ",A,C", so biaoqian is "A,C" and the tab reads "  筛选(A,C)";
     * keyword and the text box are cleared.
     */
    class PositiveClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String temp1 = "";
            String temp2 = "";
            // The indexes line up with categorys because the builder was given arrs, which was
            // built from it.
            boos = multiChoiceDialogBuilder.getCheckedItems();
            for (int i = 0; i < boos.length; i++) {
                if (boos[i]) {
                    temp1 += ("," + categorys[i].text);
                    temp2 += ("," + categorys[i].text);
                }
            }

            // substring(1) drops the leading comma; if nothing is checked, biaoqian is empty and
            // the tab shows its plain label.
            if (!TextUtils.isEmpty(temp2)) {
                biaoqian = temp2.substring(1);
            } else {
                biaoqian = "";
            }
            keyword = "";

            setFrag04();

            if (!TextUtils.isEmpty(temp2)) {
                rb_select.setText("  筛选(" + temp2.substring(1) + ")");
            } else {
                rb_select.setText("筛选");
            }

            setFrag04();
            et_input.setText("");
        }
    }

    /**
     * Re-checks the tab that was active before; the group listener then switches back to that
     * list.
     */
    class NegativeClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (currentSelect == 0) {
                rb_new.setChecked(true);
            } else if (currentSelect == 1) {
                rb_hot.setChecked(true);
            } else if (currentSelect == 2) {
                rb_near.setChecked(true);
            }
        }
    }

    /**
     * Pairs with registerReceiver in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private Receiver mReceiver;

    /**
     * Reloads each tab list that has been created, but not the filter list; lists not yet created
     * load when they are first shown.
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(BroadcastConstant.Main_Update_Live)) {
                if (mFragmentHotLive != null) {
                    mFragmentHotLive.loadData(pull_refresh_scrollview);
                }
                if (mFragmentNewLive != null) {
                    mFragmentNewLive.loadData(pull_refresh_scrollview);
                }
                if (mFragmentNearLive != null) {
                    mFragmentNearLive.loadData(pull_refresh_scrollview);
                }
            }
        }
    }
}
