/*
 * Shows a campaign list screen with four lists (new, hot, nearby, search) in one container, kept
 * as lazily created fragments that are hidden and shown rather than replaced. The radio group
 * picks among the first three, while typed or spoken keywords and a category multi-choice dialog
 * both lead to the search fragment. The pull-to-refresh scroll view is shared: its listener sends
 * a header pull to loadData and a footer pull to loadMoreData on whichever fragment is current.
 * keyword and biaoqian are shared search state, and each search path clears the other one. A
 * broadcast receiver, registered in initView and unregistered in onDestroy, pushes item updates or
 * full reloads into every fragment created so far.
 */
package com.telbera.meshequ.activity.campaign;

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

public class CampaignMainListActivity extends SwipeBackActivity {
    /**
     * Registered in initView and unregistered in onDestroy; both steps must stay paired or the
     * receiver is left registered after the activity is gone.
     */
    private Receiver mReceiver;

    /**
     * The extra keys must match the ones initView reads. A missing coordinate reads back as 0 and
     * a missing or empty title falls back to "活动".
     */
    public static void launche(Context ctx, Double longitude, Double latitude, String title) {
        Intent intent = new Intent();
        intent.setClass(ctx, CampaignMainListActivity.class);
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        intent.putExtra("title", title);
        ctx.startActivity(intent);
    }

    // 定义FragmentManager 对象管理器
    private FragmentManager mFragmentManager;

    private RadioGroup radioGroup;
    private RadioButton rb_hot, rb_new, rb_near, rb_select;

    private EditText et_input;
    private ImageView iv_micro;

    /**
     * Keyword and tag filter for the search fragment. Each search path sets one of them and clears
     * the other, so a search runs on only one of the two.
     */
    private String keyword = "";
    private String biaoqian = "";

    /**
     * categorys, arrs and boos are index-aligned: arrs[i] is the label of categorys[i] and boos[i]
     * is its checked state.
     */
    private CategoryData[] categorys;
    private String[] arrs;
    private boolean[] boos;
    private CommitProgress cp;
    private CustomMultiChoiceDialog.Builder multiChoiceDialogBuilder;
    private CustomMultiChoiceDialog multiChoiceDialog;

    /**
     * Last list tab picked: 0 new, 1 hot, 2 nearby. The cancel button of the category dialog uses
     * it to re-check that tab.
     */
    private int currentSelect = 0;

    /**
     * Read once in initView and passed only to the nearby and search fragments when they are
     * created, so later changes to them do not reach existing fragments.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;
    private String titleStr = "活动";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_campaign_main_list);
        initSwipeBackView();

        // The extra may be null and replace the default, which is why the title text below checks
        // for empty again.
        titleStr = getIntent().getStringExtra("title");
        longitude = getIntent().getDoubleExtra("longitude", 0);
        latitude = getIntent().getDoubleExtra("latitude", 0);
        titleText(TextUtils.isEmpty(titleStr) ? "活动" : titleStr);
        UmengUtil.eventById(R.string.app_activity);

        setRightBtnImg01(R.drawable.icon_top_right_write).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in goes to login instead of the publish screen.
                if (Tools.isUnLogin()) {
                    AppUtil.toLogin();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(CampaignMainListActivity.this, PublishCampaignActivity.class);
                    startActivity(intent);
                }

            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstant.Main_Update_Campaign);
        mReceiver = new Receiver();
        registerReceiver(mReceiver, intentFilter);

        mFragmentManager = getSupportFragmentManager();

        et_input = (EditText) findViewById(R.id.et_input);
        iv_micro = (ImageView) findViewById(R.id.iv_micro);

        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String searchStr = et_input.getText().toString().trim();
                // Runs on the keyboard's search action or on an Enter key event. Any other action
                // returns false so the editor handles it as usual.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {

                    // An empty query shows a toast and is still consumed, so nothing is searched.
                    if (TextUtils.isEmpty(searchStr)) {
                        Toast.makeText(CampaignMainListActivity.this, "请先输入搜索关键词", Toast.LENGTH_SHORT).show();
                        return true;
                    } else {
                        // A keyword search drops any category filter and relabels the filter
                        // button to show that a keyword is in use.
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
                new IdentifyVoiceDiaog(CampaignMainListActivity.this, new IdentifyVoiceDiaog.VoiceInterface() {
                    @Override
                    public void voiceText(String text) {
                        // Puts the recognised text in the box with the cursor at its end, then
                        // runs the same search as a typed query. Unlike the typed path, it does
                        // not check the text for empty.
                        et_input.setText(text);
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

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // rb_select has no branch here, so checking it, including from setFrag04, never
                // switches fragments by itself.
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

        rb_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking rb_select checks it, but the category list is only loaded and shown
                // here. Cancelling that dialog re-checks the previous tab.
                getCategory();
            }
        });

        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The header (pull down) reloads the first page and the footer (pull up) appends
                // the next one. Both are routed by comparing currentFragment by identity.
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {

                        if (currentFragment == mFragmentHotCampaign) {
                            mFragmentHotCampaign.loadData(pull_refresh_scrollview);
                        } else if (currentFragment == mFragmentNewCampaign) {
                            mFragmentNewCampaign.loadData(pull_refresh_scrollview);
                        } else if (currentFragment == mFragmentNearCampaign) {
                            mFragmentNearCampaign.loadData(pull_refresh_scrollview);
                        } else if (currentFragment == mFragmentSearchCampaign) {
                            // The search fragment is the only one that takes the shared keyword
                            // and tag filter on each load.
                            mFragmentSearchCampaign.loadData(pull_refresh_scrollview, keyword, biaoqian);
                        }
                    } else {
                        // With no connection the refresh indicator must still be closed, or the
                        // view stays in its refreshing state.
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                } else {
                    if (NetUtil.isConnect()) {

                        if (currentFragment == mFragmentHotCampaign) {
                            mFragmentHotCampaign.loadMoreData(pull_refresh_scrollview);
                        } else if (currentFragment == mFragmentNewCampaign) {
                            mFragmentNewCampaign.loadMoreData(pull_refresh_scrollview);
                        } else if (currentFragment == mFragmentNearCampaign) {
                            mFragmentNearCampaign.loadMoreData(pull_refresh_scrollview);
                        } else if (currentFragment == mFragmentSearchCampaign) {
                            mFragmentSearchCampaign.loadMoreData(pull_refresh_scrollview, keyword, biaoqian);
                        }

                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }
        });

        // The first fragment is added after 300 ms, and the refresh is triggered after 1000 ms, so
        // currentFragment is set before the refresh listener looks at it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                addFirstFragment();
            }
        }, 300);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // addFirstFragment does not load data itself. This header refresh reaches the
                // listener's loadData branch for the new-campaign fragment.
                pull_refresh_scrollview.setRefreshing();
            }
        }, 1000);

    }

    private PullToRefreshScrollView pull_refresh_scrollview;
    /**
     * The fragment now shown in R.id.content. switchFragment and addFirstFragment keep it up to
     * date, and the refresh listener and setFrag04 read it.
     */
    private Fragment currentFragment;

    private FragmentNewCampaign mFragmentNewCampaign;
    private FragmentHotCampaign mFragmentHotCampaign;
    private FragmentNearCampaign mFragmentNearCampaign;
    private FragmentSearchCampaign mFragmentSearchCampaign;

    /**
     * Adds the new-campaign fragment directly without hiding anything, because it is the first
     * fragment in the container. Executing pending transactions at once makes the fragment
     * attached before the later refresh calls it.
     */
    private void addFirstFragment() {
        if (mFragmentNewCampaign == null) {
            mFragmentNewCampaign = new FragmentNewCampaign(this);
        }
        currentFragment = mFragmentNewCampaign;
        mFragmentManager.beginTransaction().add(R.id.content, mFragmentNewCampaign).commitAllowingStateLoss();
        mFragmentManager.executePendingTransactions();
    }

    /**
     * Only a newly created fragment loads its data. Switching back to an existing one shows its
     * old list until the user pulls to refresh.
     */
    private void setFrag01() {
        if (mFragmentNewCampaign == null) {
            mFragmentNewCampaign = new FragmentNewCampaign(this);
            mFragmentNewCampaign.loadData(pull_refresh_scrollview);
        }
        switchFragment(currentFragment, mFragmentNewCampaign);
    }


    private void setFrag02() {
        if (mFragmentHotCampaign == null) {
            mFragmentHotCampaign = new FragmentHotCampaign(this);
            mFragmentHotCampaign.loadData(pull_refresh_scrollview);
        }
        switchFragment(currentFragment, mFragmentHotCampaign);
    }


    private void setFrag03() {
        if (mFragmentNearCampaign == null) {
            mFragmentNearCampaign = new FragmentNearCampaign(this, latitude, longitude);
            mFragmentNearCampaign.loadData(pull_refresh_scrollview);
        }
        switchFragment(currentFragment, mFragmentNearCampaign);
    }

    /**
     * Unlike the tab fragments, the search fragment reloads on every call with the current keyword
     * and biaoqian. It is only switched to when it is not already shown, since hiding and showing
     * the same fragment would be pointless.
     */
    private void setFrag04() {
        rb_select.setChecked(true);
        if (mFragmentSearchCampaign == null) {
            mFragmentSearchCampaign = new FragmentSearchCampaign(this, latitude, longitude);
        }
        mFragmentSearchCampaign.loadData(pull_refresh_scrollview, keyword, biaoqian);
        if (currentFragment != mFragmentSearchCampaign) {
            switchFragment(currentFragment, mFragmentSearchCampaign);
        }
    }


    /**
     * Hides the current fragment and either adds the target, on first use, or shows it, so each
     * fragment keeps its state across tab changes. commitAllowingStateLoss lets the switch run
     * even after state has been saved. executePendingTransactions applies it at once, before
     * currentFragment is updated.
     */
    private void switchFragment(Fragment from, Fragment to) {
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

    /**
     * Fetches the category list each time the filter is opened, with a progress dialog while the
     * request runs.
     */
    private void getCategory() {
        cp = new CommitProgress(this, "正在连接");

        new MyHttpRequest(MyUrl.IP + "groupController.do?groupFlagombobox") {

            @Override
            public void onSuccess(String resultStr) {
                if (!TextUtils.isEmpty(resultStr)) {
                    // The response is parsed as a JSON array of CategoryData. A null parse, an
                    // empty body or a failure only closes the progress dialog.
                    categorys = MyFunc.jsonParce(resultStr, CategoryData[].class);
                    if (categorys != null) {
                        arrs = new String[categorys.length];
                        boos = new boolean[categorys.length];
                        // Example: categories A, B, C with only B marked selected give arrs = {A,
                        // B, C} and boos = {false, true, false}. Checked states come from the
                        // server on every open, not from the user's previous choice.
                        for (int i = 0; i < categorys.length; i++) {
                            arrs[i] = categorys[i].text;
                            if (categorys[i].selected) {
                                boos[i] = true;
                            } else {
                                boos[i] = false;
                            }
                        }
                        // The choice dialog opens only while the progress dialog is still showing,
                        // so if it was closed before the response came, nothing opens.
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
            public void buildParams() {

            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }
        };
    }

    /**
     * Builds a new dialog each time and dismisses any earlier one first, so at most one stays
     * open. It cannot be cancelled by touch or back, so only its two buttons close it.
     */
    public void showMultiChoiceDialog() {
        multiChoiceDialogBuilder = new CustomMultiChoiceDialog.Builder(this);
        if (multiChoiceDialog != null) {
            multiChoiceDialog.dismiss();
            multiChoiceDialog = null;
        }
        multiChoiceDialog = multiChoiceDialogBuilder.setTitle("请选择").setMultiChoiceItems(arrs, boos, null, false, false)
                .setPositiveButton("确定", new PositiveClickListener()).setNegativeButton("取消", new NegativeClickListener()).create();
        // A finishing activity can no longer show a dialog, so the show step is skipped then.
        if (!isFinishing()) {
            multiChoiceDialog.setCanceledOnTouchOutside(false);
            multiChoiceDialog.setCancelable(false);
            multiChoiceDialog.show();
        }

    }

    class PositiveClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Reads the checked states back from the builder and assumes they line up index by
            // index with categorys.
            boos = multiChoiceDialogBuilder.getCheckedItems();
            String temp1 = "";
            String temp2 = "";
            for (int i = 0; i < boos.length; i++) {
                if (boos[i]) {
                    temp1 += "," + categorys[i].text;
                    temp2 += "," + categorys[i].text;
                }
            }
            // Example: checking B and C gives ",B,C"; substring(1) drops the leading comma, so
            // biaoqian is "B,C" and the button reads "  筛选(B,C)". With nothing checked, biaoqian
            // is empty and the search runs on no filter.
            if (!TextUtils.isEmpty(temp2)) {
                biaoqian = temp2.substring(1);
            } else {
                biaoqian = "";
            }

            // A tag filter clears the keyword, and the search box below, before the search runs.
            keyword = "";
            setFrag04();

            if (!TextUtils.isEmpty(temp2)) {
                rb_select.setText("  筛选(" + temp2.substring(1) + ")");
            } else {
                rb_select.setText("筛选");
            }

            et_input.setText("");
        }
    }

    class NegativeClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Re-checking the old tab fires the radio listener, which switches back to that tab's
            // fragment.
            if (currentSelect == 0) {
                rb_new.setChecked(true);
            } else if (currentSelect == 1) {
                rb_hot.setChecked(true);
            } else if (currentSelect == 2) {
                rb_near.setChecked(true);
            }
        }
    }

    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each fragment created so far is updated. An empty id means a full reload, and
            // otherwise only the item with that id is updated using the given option.
            if (intent.getAction().equals(BroadcastConstant.Main_Update_Campaign)) {
                String id = intent.getStringExtra("id");
                String option = intent.getStringExtra("option");

                if (mFragmentHotCampaign != null) {
                    if (TextUtils.isEmpty(id)) {
                        mFragmentHotCampaign.loadData(pull_refresh_scrollview);
                    } else {
                        mFragmentHotCampaign.updateItemData(id, option);
                    }
                }

                if (mFragmentNewCampaign != null) {
                    if (TextUtils.isEmpty(id)) {
                        mFragmentNewCampaign.loadData(pull_refresh_scrollview);
                    } else {
                        mFragmentNewCampaign.updateItemData(id, option);
                    }
                }

                if (mFragmentNearCampaign != null) {
                    if (TextUtils.isEmpty(id)) {
                        mFragmentNearCampaign.loadData(pull_refresh_scrollview);
                    } else {
                        mFragmentNearCampaign.updateItemData(id, option);
                    }
                }

                if (mFragmentSearchCampaign != null) {
                    if (TextUtils.isEmpty(id)) {
                        // The search fragment reloads with the current keyword and filter, so the
                        // results still match what is searched.
                        mFragmentSearchCampaign.loadData(pull_refresh_scrollview, keyword, biaoqian);
                    } else {
                        mFragmentSearchCampaign.updateItemData(id, option);
                    }
                }

            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }
}
