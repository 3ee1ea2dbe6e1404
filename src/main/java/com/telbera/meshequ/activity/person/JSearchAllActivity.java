/*
 * A search screen that switches between two panels depending on the input box. When the box is
 * empty, the scrolling head shows saved search history and server-provided category tags. When it
 * holds text, the pull-to-refresh result list is shown instead. A search can be started by the
 * keyboard search key, a voice result, a history row, a category tag, a pull-down, or a keyword
 * passed in at launch, and every one of these calls loadData. loadData fills
 * mMainRecommendBeanList, the list the adapter is bound to. History is kept in preferences as one
 * string of '#'-prefixed entries, oldest first. The type buttons open other list screens.
 */
package com.telbera.meshequ.activity.person;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.friend.TalentMainListActivity;
import com.telbera.meshequ.activity.jshare.JShareMainDetailActivity;
import com.telbera.meshequ.activity.jshare.JShareMainListActivity;
import com.telbera.meshequ.activity.live.LiveMainListActivity;
import com.telbera.meshequ.activity.share.MoodShareMainListActivity;
import com.telbera.meshequ.adapter.JShareMainListAdater;
import com.telbera.meshequ.bean.CategoryData;
import com.telbera.meshequ.bean.JShareBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.IdentifyVoiceDiaog;
import com.telbera.meshequ.util.EmptyUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.ScreenUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.view.other.AutoWrapLinearLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * @Description 搜索-->搜索type:all
 */
public class JSearchAllActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView listview_data_layout; //搜索结果的数据列表

    /**
     * has_history_layout and null_history_layout are toggled so that exactly one of them is
     * visible, and history_data_layout holds the inflated history rows.
     */
    private LinearLayout null_history_layout;
    private LinearLayout has_history_layout;
    private LinearLayout history_data_layout;
    private TextView delete_history;

    private TextView title_left;

    private EditText et_input;

    private ImageView iv_micro;

    /**
     * Scroll container for the history and category panels, hidden whenever results are displayed.
     */
    private ScrollView head_layout;

    private LinearLayout history_layout;
    private LinearLayout remen_layout;

    private AutoWrapLinearLayout tagContainer;

    private JShareMainListAdater mMainRecommendLayoutAdapter;

    /**
     * Bound by reference to the adapter, so results must be changed in place with clear or addAll
     * and never reassigned.
     */
    private ArrayList<JShareBean> mMainRecommendBeanList = new ArrayList<JShareBean>();

    /**
     * Keyword passed in at launch; the voice callback overwrites it, while the keyboard path uses
     * its own local copy.
     */
    private String searchStr = "";

    /**
     * Entries from the last parse of the history preference, oldest first, or null when the
     * preference is empty.
     */
    private String[] historyList;

    /**
     * Stays null until the category request succeeds; the TextWatcher reads it to decide whether
     * the tag panel may be shown.
     */
    private CategoryData[] categorys;

    //启动入口
    public static void launche(Context ctx, String searchStr) {
        Intent it = new Intent();
        it.putExtra("searchStr", searchStr);
        it.setClass(ctx, JSearchAllActivity.class);
        ctx.startActivity(it);
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_jsearch_all);
        MobclickAgent.onEvent(MyApplication.applicationContext, "app_search_all");   //友盟统计
        // This is null when the activity is started without the extra; the check before prefilling
        // handles that case.
        searchStr = getIntent().getStringExtra("searchStr");

        et_input = (EditText) findViewById(R.id.et_input);
        iv_micro = (ImageView) findViewById(R.id.iv_micro);
        //软键盘输入框事件监听
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // This local shadows the field, so keyboard searches do not update searchStr.
                String searchStr = et_input.getText().toString().trim();
                //判断是否是“搜索”键
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (TextUtils.isEmpty(searchStr)) {
                        Toast.makeText(JSearchAllActivity.this, "请先输入搜索关键词", Toast.LENGTH_SHORT).show();
                        // Returning true even on empty input consumes the action, so no default
                        // IME handling runs.
                        flag = true;
                    } else {
                        if (!TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil.ALL_THING_HISTORY))) {
                            String[] historyList = PrefereUtil.getString(PrefereUtil.ALL_THING_HISTORY).substring(1).split("#");
                            for (int i = 0; i < historyList.length; i++) {
                                if (searchStr.equals(historyList[i])) {
                                    PrefereUtil.putString(PrefereUtil.ALL_THING_HISTORY, (PrefereUtil.getString(PrefereUtil.ALL_THING_HISTORY) + "#").replace("#" + historyList[i] + "#", "#").replaceAll("#$", ""));
                                    break;
                                }
                            }
                            PrefereUtil.putString(PrefereUtil.ALL_THING_HISTORY, PrefereUtil.getString(PrefereUtil.ALL_THING_HISTORY) + "#" + searchStr);
                        } else {
                            // The first entry also begins with '#', which the substring(1) calls
                            // rely on before splitting.
                            PrefereUtil.putString(PrefereUtil.ALL_THING_HISTORY, "#" + searchStr);
                        }
                        // The history stores the trimmed text, while the search is sent the field
                        // text as typed.
                        loadData(et_input.getText().toString());
                        flag = true;
                    }
                }
                return flag;
            }
        });

        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Rebuilds the history rows so entries saved by earlier searches appear, and shows
                // the tag panel only when categories have loaded.
                if (TextUtils.isEmpty(arg0)) {
                    initHistory();
                    if (categorys != null && categorys.length > 0) {
                        remen_layout.setVisibility(View.VISIBLE);
                    } else {
                        remen_layout.setVisibility(View.GONE);
                    }
                    history_layout.setVisibility(View.VISIBLE);
                    listview_data_layout.setVisibility(View.GONE);
                    head_layout.setVisibility(View.VISIBLE);
                } else {
                    // Any edit empties the previous results, so stale rows never sit under a
                    // changed keyword.
                    if (mMainRecommendBeanList != null && mMainRecommendBeanList.size() > 0) {
                        mMainRecommendBeanList.clear();
                        if (mMainRecommendLayoutAdapter != null) {
                            mMainRecommendLayoutAdapter.notifyDataSetChanged();
                        }
                    }
                    remen_layout.setVisibility(View.GONE);
                    history_layout.setVisibility(View.GONE);
                    listview_data_layout.setVisibility(View.VISIBLE);
                    head_layout.setVisibility(View.GONE);
                }
            }
        });

        //语音搜索点击事件
        iv_micro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //语音转文字
                new IdentifyVoiceDiaog(JSearchAllActivity.this, new IdentifyVoiceDiaog.VoiceInterface() {
                    @Override
                    public void voiceText(String text) {
                        // setText fires the TextWatcher first, which switches to the result panel
                        // before the search runs.
                        et_input.setText(text);
                        et_input.setSelection(et_input.getText().toString().length());
                        searchStr = text;
                        if (TextUtils.isEmpty(searchStr)) {
                            Toast.makeText(JSearchAllActivity.this, "对不起，请再说一遍", Toast.LENGTH_SHORT).show();
                        } else {
                            // Same move-to-end history update as the keyboard path, but the text
                            // is not trimmed here.
                            if (!TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil.ALL_THING_HISTORY))) {
                                String[] historyList = PrefereUtil.getString(PrefereUtil.ALL_THING_HISTORY).substring(1).split("#");
                                for (int i = 0; i < historyList.length; i++) {
                                    if (searchStr.equals(historyList[i])) {
                                        PrefereUtil.putString(PrefereUtil.ALL_THING_HISTORY, (PrefereUtil.getString(PrefereUtil.ALL_THING_HISTORY) + "#").replace("#" + historyList[i] + "#", "#").replaceAll("#$", ""));
                                        break;
                                    }
                                }
                                PrefereUtil.putString(PrefereUtil.ALL_THING_HISTORY, PrefereUtil.getString(PrefereUtil.ALL_THING_HISTORY) + "#" + searchStr);
                            } else {
                                PrefereUtil.putString(PrefereUtil.ALL_THING_HISTORY, "#" + searchStr);
                            }

                            loadData(et_input.getText().toString());
                        }
                    }

                    @Override
                    public void errorTips(String tips) {
                        // Shows whatever error message the voice dialog reports.
                        showToast(tips);
                    }
                });
            }
        });

        title_left = (TextView) findViewById(R.id.title_left);

        head_layout = (ScrollView) findViewById(R.id.head_layout);

        remen_layout = (LinearLayout) findViewById(R.id.remen_layout);
        tagContainer = (AutoWrapLinearLayout) findViewById(R.id.tag_container);

        history_layout = (LinearLayout) findViewById(R.id.history_layout);
        has_history_layout = (LinearLayout) findViewById(R.id.has_history_layout);
        history_data_layout = (LinearLayout) findViewById(R.id.history_data_layout);
        null_history_layout = (LinearLayout) findViewById(R.id.null_history_layout);
        delete_history = (TextView) findViewById(R.id.delete_history);
        tv_jshare_type_all = (TextView) findViewById(R.id.tv_jshare_type_all);
        tv_jshare_type_skill = (TextView) findViewById(R.id.tv_jshare_type_skill);
        tv_jshare_type_goods = (TextView) findViewById(R.id.tv_jshare_type_goods);
        tv_jshare_type_campaign = (TextView) findViewById(R.id.tv_jshare_type_campaign);
        tv_jshare_type_article = (TextView) findViewById(R.id.tv_jshare_type_article);
        tv_jshare_type_live = (TextView) findViewById(R.id.tv_jshare_type_live);
        tv_jshare_type_resource = (TextView) findViewById(R.id.tv_jshare_type_resource);

        // All seven type buttons and the back button share this activity's onClick switch.
        tv_jshare_type_all.setOnClickListener(this);
        tv_jshare_type_skill.setOnClickListener(this);
        tv_jshare_type_goods.setOnClickListener(this);
        tv_jshare_type_campaign.setOnClickListener(this);
        tv_jshare_type_article.setOnClickListener(this);
        tv_jshare_type_live.setOnClickListener(this);
        tv_jshare_type_resource.setOnClickListener(this);

        title_left.setOnClickListener(this);

        // The history panel views found above must exist before this call, since it toggles them.
        initHistory();  //初始化搜索历史

        //数据列表相关
        listview_data_layout = (PullToRefreshListView) findViewById(R.id.listview_data_layout);

        // The list shows this view whenever the adapter is empty, including after a search with no
        // results.
        View nullDataView = View.inflate(this, R.layout.common_null_data_layout, null);
        listview_data_layout.getRefreshableView().setEmptyView(nullDataView);

        // The (true, false) proxy labels the pull-down header, and the (false, true) proxy below
        // labels the pull-up footer.
        listview_data_layout.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
        listview_data_layout.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        listview_data_layout.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        listview_data_layout.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

        listview_data_layout.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
        listview_data_layout.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        listview_data_layout.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        listview_data_layout.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");

        listview_data_layout.setScrollingWhileRefreshingEnabled(true);
        listview_data_layout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Every branch that does not search calls onRefreshComplete itself; loadData's
                // callbacks end the spinner otherwise.
                if (NetUtil.isConnect()) {
                    if (!TextUtils.isEmpty(et_input.getText().toString())) {
                        loadData(et_input.getText().toString());
                    } else {
                        listview_data_layout.onRefreshComplete();
                        showToast("请先输入搜索关键词");
                    }
                } else {
                    listview_data_layout.onRefreshComplete();
                    showToast(R.string.toast_connect_fail);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        //列表每项监听
        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into mMainRecommendBeanList.
                JShareBean shareData = mMainRecommendBeanList.get(position);
                if (shareData != null) {
                    Intent intentAct = new Intent(JSearchAllActivity.this, JShareMainDetailActivity.class);
                    intentAct.putExtra("shareId", "" + shareData.id);
                    intentAct.putExtra("shareType", shareData.getShareType());
                    startActivity(intentAct);
                }
            }
        });

        // The literal text "null" is treated the same as no keyword.
        if (!TextUtils.isEmpty(searchStr) && !searchStr.equals("null")) {
            et_input.setText(searchStr);
            et_input.setSelection(et_input.getText().length());
            //延迟触发下拉刷新
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listview_data_layout.setRefreshing();
                }
            }, 300);
        }

        // Called once per creation; the returned tags are appended to tagContainer and never
        // cleared.
        getCategory();
    }

    // 初始化搜索历史数据+事件监听
    private void initHistory() {
        String search_history = PrefereUtil.getString(PrefereUtil.ALL_THING_HISTORY);
        if (!TextUtils.isEmpty(search_history)) {
            // substring(1) drops the leading '#' so split does not yield an empty first entry;
            // "#a#c#b" gives [a, c, b].
            historyList = search_history.substring(1).split("#");
        } else {
            historyList = null;
        }
        if (historyList != null && historyList.length > 0) {
            has_history_layout.setVisibility(View.VISIBLE);
            null_history_layout.setVisibility(View.GONE);
            // Clearing first keeps repeated calls from the TextWatcher from duplicating rows.
            history_data_layout.removeAllViews();
            // Iterates backwards so the most recent search is listed first: [a, c, b] is shown as
            // b, c, a.
            for (int i = historyList.length - 1; i >= 0; i--) {
                View view = View.inflate(this, R.layout.item_history, null);
                TextView tv_history = (TextView) view.findViewById(R.id.tv_history);
                tv_history.setText(historyList[i].toString());
                tv_history.setGravity(Gravity.CENTER_VERTICAL);
                tv_history.setPadding(ScreenUtil.dipToPx(this, 12), ScreenUtil.dipToPx(this, 1), ScreenUtil.dipToPx(this, 12), ScreenUtil.dipToPx(this, 0));
                history_data_layout.addView(view);
                // Per-iteration final copy captured by the row's click listener.
                final String tempString = historyList[i];
                //每项点击监听
                tv_history.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Unlike the keyboard and voice paths, a history tap does not reorder the
                        // stored history.
                        et_input.setText(tempString);
                        et_input.setSelection(tempString.length());
                        loadData(tempString);
                    }
                });
            }
            //监听清空搜索历史
            delete_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrefereUtil.putString(PrefereUtil.ALL_THING_HISTORY, "");
                    has_history_layout.setVisibility(View.GONE);
                    null_history_layout.setVisibility(View.VISIBLE);
                }
            });

        } else {
            has_history_layout.setVisibility(View.GONE);
            null_history_layout.setVisibility(View.VISIBLE);
        }
    }
    //获取类目信息
    private void getCategory() {
        new MyHttpRequest(MyUrl.IP + "groupController.do?groupFlagombobox") {
            @Override
            public void onSuccess(String resultStr) {
                if (EmptyUtil.noEmpty(resultStr)) {
                    // categorys is assigned before the visibility check because the TextWatcher
                    // consults it later.
                    categorys = MyFunc.jsonParce(resultStr, CategoryData[].class);
                    if (categorys != null && categorys.length > 0) {
                        remen_layout.setVisibility(View.VISIBLE);
                    } else {
                        remen_layout.setVisibility(View.GONE);
                    }

                    for (int i = 0; categorys != null && i < categorys.length; i++) {
                        // Inflated against tagContainer for its layout params but not attached, so
                        // the explicit addView below does the attaching.
                        View view = getLayoutInflater().inflate(R.layout.item_tag_layout, tagContainer, false);
                        final TextView tagView = (TextView) view.findViewById(R.id.tv_tag);
                        tagView.setText(categorys[i].text);
                        tagView.setPadding(ScreenUtil.dipToPx(JSearchAllActivity.this, 8),ScreenUtil.dipToPx(JSearchAllActivity.this, 8),ScreenUtil.dipToPx(JSearchAllActivity.this, 8),ScreenUtil.dipToPx(JSearchAllActivity.this, 8));
                        tagView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Tag taps fill the box and search but do not add to history.
                                et_input.setText(tagView.getText().toString());
                                et_input.setSelection(tagView.getText().toString().length());
                                loadData(tagView.getText().toString());
                            }
                        });
                        tagContainer.addView(view);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void buildParams() {

            }
        };
    }

    //从网络获取加载数据
    private void loadData(String keyword) {
        new MyHttpRequest(MyUrl.IP + "serviceController.do?searchServiceList") {
            @Override
            public void onSuccess(String resultStr) {
                // Ends any pull-down spinner before the result is examined.
                listview_data_layout.onRefreshComplete();
                history_layout.setVisibility(View.GONE);
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // isFinishing stops UI updates on an activity that is closing.
                if (!isFinishing() && jsonObjNotNull(result)) {
                    JShareBean[] datas = MyFunc.jsonParce(result.obj, JShareBean[].class);
                    if (datas != null && datas.length > 0) {
                        // Only a non-empty result hides the keyboard and forces the list panel
                        // visible.
                        Tools.hideKeyBoard(JSearchAllActivity.this);
                        remen_layout.setVisibility(View.GONE);
                        listview_data_layout.setVisibility(View.VISIBLE);
                        head_layout.setVisibility(View.GONE);
                        // Contents are replaced in place to keep the adapter's list reference
                        // valid.
                        mMainRecommendBeanList.clear();
                        ArrayList<JShareBean> listTmp = new ArrayList<JShareBean>();
                        listTmp.addAll(Arrays.asList(datas));    //添加搜索出来的数据
                        mMainRecommendBeanList.addAll(listTmp);
                        // The adapter is created on the first non-empty result, and later results
                        // only notify it.
                        if (mMainRecommendLayoutAdapter == null) {
                            mMainRecommendLayoutAdapter = new JShareMainListAdater(JSearchAllActivity.this, mMainRecommendBeanList, false);
                            listview_data_layout.setAdapter(mMainRecommendLayoutAdapter);
                        } else {
                            mMainRecommendLayoutAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Clearing and notifying lets the empty view appear for no matches.
                        mMainRecommendBeanList.clear();
                        if (mMainRecommendLayoutAdapter != null) {
                            mMainRecommendLayoutAdapter.notifyDataSetChanged();  //没有搜索到数据
                        }
                    }
                } else {  //没有数据
                    mMainRecommendBeanList.clear();
                    if (mMainRecommendLayoutAdapter != null) {
                        mMainRecommendLayoutAdapter.notifyDataSetChanged();  //没有搜索到数据
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // On failure the previous results stay in the list.
                listview_data_layout.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("keyword", keyword);
                // Always page 1 of size 10, sent with the device's current coordinates.
                addParam("pageNo", "" + 1);
                addParam("pageSize", "" + 10);
                addParam("longitude", "" + MyApplication.curLongitude);
                addParam("latitude", "" + MyApplication.curLatitude);
            }
        };
    }

    TextView tv_jshare_type_all;         //共享
    TextView tv_jshare_type_skill;       //技能
    TextView tv_jshare_type_goods;       //商品
    TextView tv_jshare_type_campaign;    //活动
    TextView tv_jshare_type_article;     //文章
    TextView tv_jshare_type_live;        //直播
    TextView tv_jshare_type_resource;    //资源

    /**
     * <共享，技能服务，商品，活动，文章，直播，资源>
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.tv_jshare_type_all:
                Intent intentAct = new Intent(this, JShareMainListActivity.class);
                // shareType and shareTitle tell JShareMainListActivity which category to list: 0
                // for 共享, 2 for skills, 3 for goods.
                intentAct.putExtra("shareType", 0);
                intentAct.putExtra("shareTitle", "共享");
                startActivity(intentAct);
                break;
            case R.id.tv_jshare_type_skill:
                intentAct = new Intent(this, JShareMainListActivity.class);
                intentAct.putExtra("shareType", 2);
                intentAct.putExtra("shareTitle", "技能服务");
                startActivity(intentAct);
                break;
            case R.id.tv_jshare_type_goods:
                intentAct = new Intent(this, JShareMainListActivity.class);
                intentAct.putExtra("shareType", 3);
                intentAct.putExtra("shareTitle", "商品");
                startActivity(intentAct);
                break;
            case R.id.tv_jshare_type_campaign:
                //活动
                TalentMainListActivity.launche(this, MyApplication.curLongitude, MyApplication.curLatitude, "");
                break;
            case R.id.tv_jshare_type_article:
                MoodShareMainListActivity.launche(this, MyApplication.curLongitude, MyApplication.curLatitude, "article", "");
                break;
            case R.id.tv_jshare_type_live:
                LiveMainListActivity.launche(this, MyApplication.curLongitude, MyApplication.curLatitude, "");
                break;
            case R.id.tv_jshare_type_resource:
                MoodShareMainListActivity.launche(this, MyApplication.curLongitude, MyApplication.curLatitude, "resource", "");
                break;
        }
    }
}
