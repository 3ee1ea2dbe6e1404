/*
 * Shows the user's collected items in three swipeable tabs (services, mood shares, live rooms),
 * each a pull-to-refresh list with its own data list, adapter and page counter. A pull from the
 * top resets a tab's counter to 1, and a pull from the bottom asks the server for the next page of
 * 10. Results are appended, and the counter moves on only when a page returns items. A broadcast
 * receiver, registered in initView and removed in onDestroy, patches or reloads the share and live
 * lists when other screens report changes; cancelling a live collection also goes through that
 * broadcast. A strip under the tab labels slides to the selected page, with its geometry worked
 * out from the screen width.
 */
package com.telbera.meshequ.activity.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.jshare.JShareMainDetailActivity;
import com.telbera.meshequ.activity.live.JudgeGoToLiveUtil;
import com.telbera.meshequ.activity.share.ShareDetailActivity;
import com.telbera.meshequ.adapter.JShareMainListAdater;
import com.telbera.meshequ.adapter.LiveAdapter;
import com.telbera.meshequ.adapter.MoodShareAdapter;
import com.telbera.meshequ.adapter.MyViewAdapter;
import com.telbera.meshequ.bean.JShareBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.LiveBean;
import com.telbera.meshequ.bean.MoodShare;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.MenuCenterDialog;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.UpdateItemDataUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;

/***
 * 我的收藏
 */
public class JMineCollectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * ViewPager的当前标章
     */
    private int currIndex = 0;
    /**
     * 页卡的下划线宽度
     */
    private int bottomLineWidth;
    /**
     * ViewPager平均宽度
     */
    private int eachWidth;
    /**
     * 页卡在X轴的偏移量<br/>
     * 默认为0
     */
    private int offset = 0;
    private ViewPager view_pager;
    /**
     * Holds the three inflated tab pages in pager order: service, share, live. The order matches
     * the MyOnClickListener indices and the positions seen by onPageSelected.
     */
    private ArrayList<View> viewList;
    private ImageButton iv_back;
    private ImageView iv_bottom_line;
    private TextView tv_share, tv_service, tv_live;
    /**
     * Registered in initView and unregistered in onDestroy. The two calls must stay paired,
     * because unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private Receiver mReceiver;

    /**
     * Each tab keeps its own trio of refresh container, list and empty-state layout. They are
     * looked up inside that tab's inflated page because the three page layouts reuse the same view
     * ids.
     */
    private PullToRefreshScrollView pull_refresh_scrollview_share;
    private MyListView listview_data_layout_share;
    private LinearLayout null_data_layout_share;

    private PullToRefreshScrollView pull_refresh_scrollview_campaign;
    private MyListView listview_data_layout_campaign;
    private LinearLayout null_data_layout_campaign;

    private PullToRefreshScrollView pull_refresh_scrollview_live;
    private MyListView listview_data_layout_live;
    private LinearLayout null_data_layout_live;

    // 申请服务
    private JShareMainListAdater mCampaignAdapter;
    /**
     * Accumulates every loaded page for the service tab. The item click handler indexes into it by
     * position, so it must stay in step with what the adapter shows.
     */
    private ArrayList<JShareBean> mCampaignList = new ArrayList<JShareBean>();
    /**
     * Next page number to request for the service tab. It is reset to 1 on a pull from the top and
     * advanced after each non-empty page; the share and live counters below follow the same rule.
     */
    private int page_campaign = 1;
    // 情绪分享
    private MoodShareAdapter mMoodShareAdapter;
    private ArrayList<MoodShare> mMoodShareList = new ArrayList<MoodShare>();
    private int page_share = 1;

    // 直播
    private LiveAdapter mLiveAdapter;
    private ArrayList<LiveBean> mLiveBeanList = new ArrayList<LiveBean>();
    private int page_live = 1;

    /**
     * Starts this screen from any context, with no extras.
     */
    public static void launche(Context ctx) {
        Intent intent = new Intent();
        intent.setClass(ctx, JMineCollectActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * The screen width may differ after a configuration change, so the strip geometry is
     * recomputed, a fresh page listener is attached and the pager returns to the first page.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initWidth();
        view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Moving to page 0 fires onPageSelected when the pager was on another page, which slides
        // the strip from the currIndex slot back to the first slot.
        view_pager.setCurrentItem(0);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_jmine_collect);

        // The receiver is registered before any list has loaded, so its handlers can run while the
        // lists are still empty and the adapters are still null.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telbera.meshequ.update.main.moodshare");
        intentFilter.addAction("com.telbera.meshequ.update.main.campaign");
        intentFilter.addAction("com.telbera.meshequ.update.main.live");
        mReceiver = new Receiver();
        registerReceiver(mReceiver, intentFilter);

        iv_back = (ImageButton) findViewById(R.id.iv_back);
        iv_bottom_line = (ImageView) findViewById(R.id.iv_bottom_line);
        tv_share = (TextView) findViewById(R.id.tv_share);
        tv_service = (TextView) findViewById(R.id.tv_service);
        tv_live = (TextView) findViewById(R.id.tv_live);
        view_pager = (ViewPager) findViewById(R.id.view_pager);

        iv_back.setOnClickListener(this);

        // Widths must be set before the pager is built, because onPageSelected multiplies by
        // eachWidth.
        initWidth();
        initViewPager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * Centres the strip under the first tab slot. Each slot is a fifth of the screen width, and
     * the strip starts half the leftover space in from the left; for a 1080 px screen and a 60 px
     * strip, eachWidth is 216 and offset is (216 - 60) / 2 = 78.
     */
    private void initWidth() {
        // 获取控件宽度
        iv_bottom_line = (ImageView) findViewById(R.id.iv_bottom_line);
        // Reads the width declared in the layout params, so the strip needs a fixed size in the
        // layout. MATCH_PARENT or WRAP_CONTENT would yield a negative constant here.
        bottomLineWidth = iv_bottom_line.getLayoutParams().width;
        DisplayMetrics dmDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dmDisplayMetrics);
        int screenW = dmDisplayMetrics.widthPixels;
        // The cast truncates: a 1081 px screen gives 1081 / 5.0 = 216.2, which becomes 216.
        eachWidth = (int) ((screenW / 5.0));// 每卡页的宽度
        offset = (eachWidth - bottomLineWidth) / 2;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_bottom_line.getLayoutParams();
        // Only the left margin carries the offset. The slide animation then moves the strip in
        // multiples of eachWidth from this starting point.
        params.leftMargin = offset;
        params.rightMargin = 0;
        iv_bottom_line.setLayoutParams(params);
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // Tab labels map to pager positions: service is 0, share is 1, live is 2. This matches the
        // order in which pages are added to viewList below.
        tv_service.setOnClickListener(new MyOnClickListener(0));
        tv_share.setOnClickListener(new MyOnClickListener(1));
        tv_live.setOnClickListener(new MyOnClickListener(2));

        viewList = new ArrayList<View>();
        View view1 = View.inflate(this, R.layout.collect_service_layout, null);
        View view2 = View.inflate(this, R.layout.collect_share_layout, null);
        View view3 = View.inflate(this, R.layout.collect_live_layout, null);
        // Each map step wires its page's list, click handlers and refresh listener before the page
        // is handed to the adapter.
        mapView1(view1);
        mapView2(view2);
        mapView3(view3);
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        view_pager.setAdapter(new MyViewAdapter(viewList));
        view_pager.setCurrentItem(currIndex);

        // A limit of two keeps all three pages alive, so switching tabs does not tear down loaded
        // lists or their refresh state.
        view_pager.setOffscreenPageLimit(viewList.size() - 1);
        view_pager.setOnPageChangeListener(new MyOnPageChangeListener());

    }

    /**
     * Sets up the mood-share tab. Item taps open the share detail, and pulls from either end load
     * data through loadShareData.
     */
    private void mapView2(View view2) {
        pull_refresh_scrollview_share = (PullToRefreshScrollView) view2.findViewById(R.id.pull_refresh_scrollview);
        listview_data_layout_share = (MyListView) view2.findViewById(R.id.listview_data_layout);
        null_data_layout_share = (LinearLayout) view2.findViewById(R.id.null_data_layout);

        listview_data_layout_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into mMoodShareList, the same list the adapter was
                // built from.
                ShareDetailActivity.launche(JMineCollectActivity.this, mMoodShareList.get(position), false, true, false);
            }
        });

        // Proxy (true, false) addresses the header loading layout and (false, true) the footer
        // one, so pulling down and pulling up show different texts.
        pull_refresh_scrollview_share.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
        pull_refresh_scrollview_share.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        pull_refresh_scrollview_share.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        pull_refresh_scrollview_share.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

        pull_refresh_scrollview_share.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
        pull_refresh_scrollview_share.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        pull_refresh_scrollview_share.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        pull_refresh_scrollview_share.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
        pull_refresh_scrollview_share.setScrollingWhileRefreshingEnabled(true);
        // Starts a header refresh 300 ms after setup. By then the listener below is attached, so
        // this runs the first-page load through it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                pull_refresh_scrollview_share.setRefreshing();
            }
        }, 300);

        pull_refresh_scrollview_share.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A shown header means a pull-down, which restarts from page 1 so the next
                // non-empty result replaces the list. A pull-up keeps page_share, which already
                // points past the last loaded page.
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {
                        page_share = 1;
                        loadShareData();
                    } else {
                        // Without a connection no request runs to call onRefreshComplete, so the
                        // spinner must be closed here.
                        pull_refresh_scrollview_share.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                } else {
                    if (NetUtil.isConnect()) {
                        loadShareData();
                    } else {
                        pull_refresh_scrollview_share.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }
        });
    }

    /**
     * Sets up the service tab in the same way as the share tab, but its items open
     * JShareMainDetailActivity.
     */
    private void mapView1(View view2) {
        pull_refresh_scrollview_campaign = (PullToRefreshScrollView) view2.findViewById(R.id.pull_refresh_scrollview);
        listview_data_layout_campaign = (MyListView) view2.findViewById(R.id.listview_data_layout);
        null_data_layout_campaign = (LinearLayout) view2.findViewById(R.id.null_data_layout);

        listview_data_layout_campaign.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JShareBean shareData = (JShareBean) mCampaignList.get(position);
                if (shareData != null) {
                    Intent intentAct = new Intent(JMineCollectActivity.this, JShareMainDetailActivity.class);
                    // The numeric id is passed as a string extra by concatenating it with an empty
                    // string, together with the item's share type.
                    intentAct.putExtra("shareId", "" + shareData.id);
                    intentAct.putExtra("shareType", shareData.getShareType());
                    startActivity(intentAct);
                }
            }

        });
        pull_refresh_scrollview_campaign.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
        pull_refresh_scrollview_campaign.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        pull_refresh_scrollview_campaign.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        pull_refresh_scrollview_campaign.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

        pull_refresh_scrollview_campaign.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
        pull_refresh_scrollview_campaign.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        pull_refresh_scrollview_campaign.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        pull_refresh_scrollview_campaign.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
        pull_refresh_scrollview_campaign.setScrollingWhileRefreshingEnabled(true);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                pull_refresh_scrollview_campaign.setRefreshing();
            }
        }, 300);
        pull_refresh_scrollview_campaign.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {
                        page_campaign = 1;
                        loadCampaignData();
                    } else {
                        pull_refresh_scrollview_campaign.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                } else {
                    if (NetUtil.isConnect()) {
                        loadCampaignData();
                    } else {
                        pull_refresh_scrollview_campaign.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }
        });
    }

    /**
     * Sets up the live tab. A tap opens a replay or a live stream depending on the item's status,
     * and a long press offers the same entry plus cancelling the collection.
     */
    private void mapView3(View view3) {
        pull_refresh_scrollview_live = (PullToRefreshScrollView) view3.findViewById(R.id.pull_refresh_scrollview);
        listview_data_layout_live = (MyListView) view3.findViewById(R.id.listview_data_layout);
        null_data_layout_live = (LinearLayout) view3.findViewById(R.id.null_data_layout);

        listview_data_layout_live.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Status 0 goes to the replay screen with the history id, group name and url. Any
                // other status goes live with the RTMP publish and play addresses.
                if (mLiveBeanList.get(position).status == 0) {
                    // 观看回放视频
                    JudgeGoToLiveUtil.GoToReplay(JMineCollectActivity.this, mLiveBeanList.get(position).historyId,
                            mLiveBeanList.get(position).zhiBoId, mLiveBeanList.get(position).groupId, mLiveBeanList.get(position).ownerId,
                            mLiveBeanList.get(position).groupName, mLiveBeanList.get(position).url);
                } else {
                    JudgeGoToLiveUtil.GoToLive(JMineCollectActivity.this, mLiveBeanList.get(position).id, mLiveBeanList.get(position).zhiBoId,
                            mLiveBeanList.get(position).groupId, mLiveBeanList.get(position).ownerId, mLiveBeanList.get(position).rtmpPublishUrl,
                            mLiveBeanList.get(position).rtmpLiveUrls);
                }
            }
        });
        listview_data_layout_live.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Menu codes are the strings "1" (watch) and "2" (cancel collection), and onClick
                // below branches on these exact values.
                ArrayList<MenuCenterDialog.DlgItem> arrayList = new ArrayList<MenuCenterDialog.DlgItem>();
                arrayList.add(new MenuCenterDialog.DlgItem("1", "进入观看"));
                arrayList.add(new MenuCenterDialog.DlgItem("2", "取消收藏"));
                new MenuCenterDialog(JMineCollectActivity.this, new MenuCenterDialog.ItemClickInterface() {
                    @Override
                    public void onClick(String code) {
                        if (code.equals("1")) {
                            if (mLiveBeanList.get(position).status == 0) {
                                // 观看回放视频
                                JudgeGoToLiveUtil.GoToReplay(JMineCollectActivity.this, mLiveBeanList.get(position).historyId,
                                        mLiveBeanList.get(position).zhiBoId, mLiveBeanList.get(position).groupId, mLiveBeanList.get(position).ownerId,
                                        mLiveBeanList.get(position).groupName, mLiveBeanList.get(position).url);
                            } else {
                                JudgeGoToLiveUtil.GoToLive(JMineCollectActivity.this, mLiveBeanList.get(position).id, mLiveBeanList.get(position).zhiBoId,
                                        mLiveBeanList.get(position).groupId, mLiveBeanList.get(position).ownerId, mLiveBeanList.get(position).rtmpPublishUrl,
                                        mLiveBeanList.get(position).rtmpLiveUrls);
                            }
                        } else if (code.equals("2")) {
                            // Cancelling asks for confirmation first; only the OK button sends the
                            // request.
                            new TipDialog(JMineCollectActivity.this, new TipDialog.TipInterface() {
                                @Override
                                public void okClick() {
                                    // The room id is read from the list when OK is pressed, using
                                    // the position captured at the time of the long press.
                                    cancelCollectLive(position, mLiveBeanList.get(position).id);
                                }

                                @Override
                                public void cancelClick() {
                                }
                            }).setTip("是否取消收藏这个直播视频？").show();
                        }
                    }
                }, arrayList, "请选择").show();
                // Returning true consumes the long press, so the ordinary item click does not also
                // fire.
                return true;
            }
        });

        pull_refresh_scrollview_live.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
        pull_refresh_scrollview_live.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        pull_refresh_scrollview_live.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        pull_refresh_scrollview_live.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

        pull_refresh_scrollview_live.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
        pull_refresh_scrollview_live.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        pull_refresh_scrollview_live.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        pull_refresh_scrollview_live.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
        pull_refresh_scrollview_live.setScrollingWhileRefreshingEnabled(true);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                pull_refresh_scrollview_live.setRefreshing();
            }
        }, 300);
        pull_refresh_scrollview_live.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {
                        page_live = 1;
                        loadLiveData();
                    } else {
                        pull_refresh_scrollview_live.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                } else {
                    if (NetUtil.isConnect()) {
                        loadLiveData();
                    } else {
                        pull_refresh_scrollview_live.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }
        });
    }

    /**
     * Requests one page of collected shares numbered page_share, then merges the result. On a
     * non-empty page it clears the list first if page_share is 1, appends the items and advances
     * the counter. For example, page 1 returns 10 items and page_share becomes 2; a later pull-up
     * asks for page 2, and if that page is empty the user sees the no-more-data toast instead of
     * the empty layout.
     */
    private void loadShareData() {
        new MyHttpRequest(MyUrl.IP + "shareController.do?collectShareDatagrid") {

            @Override
            public void onSuccess(String resultStr) {
                // Closes the spinner before parsing, so it ends even when the result is empty or
                // unusable.
                pull_refresh_scrollview_share.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);

                // A finishing screen, or a result without a usable object, takes the else branch,
                // which treats it like an empty page.
                if (!isFinishing() && jsonObjNotNull(result)) {
                    MoodShare[] datas = MyFunc.jsonParce(result.obj, MoodShare[].class);
                    ArrayList<MoodShare> mMoodShareListTemp = new ArrayList<MoodShare>();
                    mMoodShareListTemp.addAll(Arrays.asList(datas));
                    if (mMoodShareListTemp != null && mMoodShareListTemp.size() > 0) {
                        listview_data_layout_share.setVisibility(View.VISIBLE);
                        null_data_layout_share.setVisibility(View.GONE);
                        if (page_share == 1) {
                            mMoodShareList.clear();
                        }
                        page_share++;

                        mMoodShareList.addAll(mMoodShareListTemp);
                        // The adapter is created on the first non-empty page. Later pages only
                        // call notifyDataSetChanged on it.
                        if (mMoodShareAdapter == null) {
                            mMoodShareAdapter = new MoodShareAdapter(JMineCollectActivity.this, mMoodShareList, true, true);
                            listview_data_layout_share.setAdapter(mMoodShareAdapter);
                        } else {
                            mMoodShareAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty page after at least one success marks the end of the data. An
                        // empty first page shows the empty-state layout instead.
                        if (page_share >= 2) {
                            showToast("没有更多数据了");
                        } else {
                            listview_data_layout_share.setVisibility(View.GONE);
                            null_data_layout_share.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (page_share >= 2) {
                        showToast("没有更多数据了");
                    } else {
                        listview_data_layout_share.setVisibility(View.GONE);
                        null_data_layout_share.setVisibility(View.VISIBLE);
                    }
                }
            }

            // A network failure only closes the spinner and shows a toast. page_share is
            // unchanged, so the same page is asked for again on the next pull.
            @Override
            public void onFailure(String msg) {
                pull_refresh_scrollview_share.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            // Page size is fixed at 10. pageNo is read when the request builds its parameters, so
            // it reflects page_share at that moment.
            @Override
            public void buildParams() {
                addParam("pageNo", "" + page_share);
                addParam("pageSize", "10");
            }

        };
    }

    /**
     * Applies the same paging and merge rules as loadShareData, for collected services stored in
     * mCampaignList.
     */
    private void loadCampaignData() {
        new MyHttpRequest(MyUrl.IP + "serviceController.do?myCollectServiceList") {

            @Override
            public void onSuccess(String resultStr) {
                pull_refresh_scrollview_campaign.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);

                if (!isFinishing() && jsonObjNotNull(result)) {
                    JShareBean[] datas = MyFunc.jsonParce(result.obj, JShareBean[].class);
                    ArrayList<JShareBean> mCampaignListTemp = new ArrayList<JShareBean>();
                    mCampaignListTemp.addAll(Arrays.asList(datas));
                    if (mCampaignListTemp != null && mCampaignListTemp.size() > 0) {
                        listview_data_layout_campaign.setVisibility(View.VISIBLE);
                        null_data_layout_campaign.setVisibility(View.GONE);
                        if (page_campaign == 1) {
                            mCampaignList.clear();
                        }
                        page_campaign++;

                        mCampaignList.addAll(mCampaignListTemp);
                        if (mCampaignAdapter == null) {
                            mCampaignAdapter = new JShareMainListAdater(JMineCollectActivity.this, mCampaignList, false);
                            listview_data_layout_campaign.setAdapter(mCampaignAdapter);
                        } else {
                            mCampaignAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (page_campaign >= 2) {
                            showToast("没有更多数据了");
                        } else {
                            listview_data_layout_campaign.setVisibility(View.GONE);
                            null_data_layout_campaign.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (page_campaign >= 2) {
                        showToast("没有更多数据了");
                    } else {
                        listview_data_layout_campaign.setVisibility(View.GONE);
                        null_data_layout_campaign.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                pull_refresh_scrollview_campaign.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("pageNo", "" + page_campaign);
                addParam("pageSize", "10");
            }

        };
    }

    /**
     * Applies the same paging rules to collected live rooms. Here isFinishing is tested together
     * with the non-empty check, so a finishing screen that receives data falls into the empty-page
     * branch.
     */
    private void loadLiveData() {
        new MyHttpRequest(MyUrl.IP + "chatRoomCollectController.do?myCollectChatRoomList") {

            @Override
            public void onSuccess(String resultStr) {
                pull_refresh_scrollview_live.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);

                if (jsonObjNotNull(result)) {
                    LiveBean[] datas = MyFunc.jsonParce(result.obj, LiveBean[].class);
                    ArrayList<LiveBean> mLiveBeanListTemp = new ArrayList<LiveBean>();
                    mLiveBeanListTemp.addAll(Arrays.asList(datas));

                    if (!isFinishing() && mLiveBeanListTemp != null && mLiveBeanListTemp.size() > 0) {
                        listview_data_layout_live.setVisibility(View.VISIBLE);
                        null_data_layout_live.setVisibility(View.GONE);
                        if (page_live == 1) {
                            mLiveBeanList.clear();
                        }
                        page_live++;

                        mLiveBeanList.addAll(mLiveBeanListTemp);
                        if (mLiveAdapter == null) {
                            mLiveAdapter = new LiveAdapter(JMineCollectActivity.this, mLiveBeanList);
                            listview_data_layout_live.setAdapter(mLiveAdapter);
                        } else {
                            mLiveAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (page_live >= 2) {
                            showToast("没有更多数据了");
                        } else {
                            listview_data_layout_live.setVisibility(View.GONE);
                            null_data_layout_live.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (page_live >= 2) {
                        showToast("没有更多数据了");
                    } else {
                        listview_data_layout_live.setVisibility(View.GONE);
                        null_data_layout_live.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                pull_refresh_scrollview_live.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("pageNo", "" + page_live);
                addParam("pageSize", "10");
            }

        };
    }

    /**
     * Asks the server to remove the live room from the collection, with a progress dialog open
     * until the reply. On success it broadcasts the live update action with option delete; this
     * screen's own Receiver picks that up, so the list is changed through UpdateItemDataUtil
     * rather than here.
     */
    private void cancelCollectLive(final int position, final String id) {
        final CommitProgress cp = new CommitProgress(this, "正在连接");
        new MyHttpRequest(MyUrl.IP + "chatRoomCollectController.do?cancel") {
            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // Shows the server's message whatever the outcome, before checking for success.
                jsonShowMsg(result);
                if (jsonIsSuccess(result)) {
                    Intent intent = new Intent();
                    intent.setAction("com.telbera.meshequ.update.main.live");
                    intent.putExtra("id", id);
                    intent.putExtra("option", "delete");
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(String msg) {
                // The progress dialog is hidden on both success and failure.
                cp.hide();
                Toast.makeText(JMineCollectActivity.this, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void buildParams() {
                addParam("chatRoomId", id);
            }
        };
    }

    /**
     * Slides the strip from the previous tab slot to the newly selected one and records the new
     * index.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int position) {
            // The animation runs from the old slot to the new one, measured from the strip's left
            // margin. Moving from tab 0 to tab 2 with eachWidth 216 translates x from 0 to 432.
            Animation animation = new TranslateAnimation(currIndex * eachWidth, eachWidth * position, 0, 0);
            switch (position) {
                case 0:
                    // Every case sets all three labels to white.
                    tv_share.setTextColor(Color.parseColor("#ffffff"));
                    tv_service.setTextColor(Color.parseColor("#ffffff"));
                    tv_live.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case 1:
                    tv_share.setTextColor(Color.parseColor("#ffffff"));
                    tv_service.setTextColor(Color.parseColor("#ffffff"));
                    tv_live.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case 2:
                    tv_share.setTextColor(Color.parseColor("#ffffff"));
                    tv_service.setTextColor(Color.parseColor("#ffffff"));
                    tv_live.setTextColor(Color.parseColor("#ffffff"));
                    break;
                default:
                    break;
            }
            // currIndex is updated only after the animation is built, because its start point uses
            // the previous value.
            currIndex = position;
            // Fill-after keeps the strip at the end position; without it the strip would snap back
            // to its margin when the animation ends.
            animation.setFillAfter(true);
            animation.setDuration(100);
            iv_bottom_line.startAnimation(animation);
        }
    }

    /**
     * Moves the pager to a fixed page when a tab label is clicked. onPageSelected then slides the
     * strip.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            view_pager.setCurrentItem(index);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here, and it closes the screen.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    // 收到更新广播后刷新对应列表
    class Receiver extends BroadcastReceiver {
        /**
         * Handles the mood-share and live actions. An empty id reloads the whole list from page 1;
         * otherwise the single item with that id is updated according to option.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.telbera.meshequ.update.main.moodshare")) {
                String id = intent.getStringExtra("id");
                String option = intent.getStringExtra("option");
                String other = intent.getStringExtra("other");
                // A non-empty "other" extra equal to delete overrides option, so either extra can
                // ask for a removal.
                if (!TextUtils.isEmpty(other) && other.equals("delete")) {
                    option = "delete";
                }

                // TextUtils.isEmpty treats a missing extra as empty, so a broadcast without an id
                // triggers a full reload.
                if (TextUtils.isEmpty(id)) {
                    page_share = 1;
                    loadShareData();
                } else {
                    UpdateItemDataUtil.updateItemShareData(id, option, mMoodShareList, mMoodShareAdapter, listview_data_layout_share,
                            null_data_layout_share);
                }
            }

            // The actions are tested separately rather than with else-if. An intent carries one
            // action, so at most one block runs.
            if (intent.getAction().equals("com.telbera.meshequ.update.main.live")) {
                String id = intent.getStringExtra("id");
                String option = intent.getStringExtra("option");

                String other = intent.getStringExtra("other");
                if (!TextUtils.isEmpty(other) && other.equals("delete")) {
                    option = "delete";
                }

                if (TextUtils.isEmpty(id)) {
                    page_live = 1;
                    loadLiveData();
                } else {
                    // Removal broadcasts sent by cancelCollectLive arrive here with option delete.
                    UpdateItemDataUtil.updateItemLiveData(id, option, mLiveBeanList, mLiveAdapter, listview_data_layout_live, null_data_layout_live);
                }
            }
        }
    }
}
