/*
 * Runs a keyword search across live rooms, users, groups and shared posts, and shows the results
 * in six swipeable tabs: a combined "all" tab, fresh posts, articles, live rooms, users and
 * groups. Past search terms are stored in one preference string with each term preceded by '#'.
 * initHistory reads that string to fill a history grid, and submitting a term or tapping a history
 * entry calls loadData. loadData refills the per-tab lists from the server response and notifies
 * whichever adapters are already bound. currIndex is shared between the pager listener and
 * loadData so that the visible tab gets bound first. A broadcast receiver updates the cached share
 * counters and attention flags and re-sorts the share lists after actions taken elsewhere.
 */
package com.telbera.meshequ.activity.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.activity.group.JudgeAddToGroupUtil;
import com.telbera.meshequ.activity.live.JudgeGoToLiveUtil;
import com.telbera.meshequ.activity.share.ShareDetailActivity;
import com.telbera.meshequ.adapter.AllModuleLayoutAdapter;
import com.telbera.meshequ.adapter.FriendAdapter;
import com.telbera.meshequ.adapter.GroupAdapter;
import com.telbera.meshequ.adapter.LiveAdapter;
import com.telbera.meshequ.adapter.MoodShareAdapter;
import com.telbera.meshequ.adapter.MyViewAdapter;
import com.telbera.meshequ.adapter.SearchHistoryAdapter;
import com.telbera.meshequ.bean.AllModuleBean;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.GroupBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.LiveBean;
import com.telbera.meshequ.bean.MoodShare;
import com.telbera.meshequ.bean.SearchAllBean;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.UmengUtil;
import com.telbera.meshequ.view.ListGridExtend.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Most of the setup happens in initView, which the SwipeBackActivity base class is expected to
 * call. The receiver registered there is unregistered in onDestroy.
 */
public class SearchAllActivity extends SwipeBackActivity {

    private static final String TAG = SearchAllActivity.class.getSimpleName();
    private EditText et_input;
    private TextView tv_finish;
    private LinearLayout history_layout, has_history_layout, null_history_layout, data_layout;
    private ImageView iv_more;
    private MyGridView history_data_layout;
    private TextView delete_history;

    /**
     * History entries in the grid, newest first. In the collapsed state it holds at most four;
     * once expanded it holds a copy of every entry.
     */
    private List<String> historyDataList = new ArrayList<>();
    /**
     * Every history entry, newest first. The more-arrow copies it into historyDataList when the
     * user expands the grid.
     */
    private List<String> historyDataListOld = new ArrayList<>();

    /**
     * Stored history in storage order, oldest first. It is rebuilt from the preference string by
     * initHistory, and the more-arrow's collapse branch reads it again.
     */
    private String[] historyList;
    private SearchHistoryAdapter mSearchHistoryAdapter;
    private Receiver mReceiver;

    /**
     * Read from the bar's layout width and used only to centre the bar within a tab's slot.
     */
    private int bottomLineWidth;//底部移动条宽度
    private ImageView iv_bottom_line;//移动条
    private TextView tv_all, tv_fresh, tv_article, tv_friend, tv_group, tv_replay;//标题按钮

    /**
     * Index of the selected page. It is updated at the end of onPageSelected and read by loadData
     * to choose which tab's adapter to bind.
     */
    private int currIndex = 0;//当前页卡编号
    /**
     * Left margin that centres the bar under the first tab. The translate animation then shifts
     * the bar by whole multiples of eachWidth.
     */
    private int offset = 0;//移动条图片偏移量
    private int eachWidth;//每个 标题 所占宽度

    private CommitProgress cp;

    private ViewPager view_pager;//页卡内容
    private ArrayList<View> viewList;

    private AllModuleLayoutAdapter mAllModuleLayoutAdapter;
    private FriendAdapter mFriendAdapter;
    private GroupAdapter mGroupAdapter;
    private LiveAdapter mLiveAdapter;
    private MoodShareAdapter mMoodShareAdapter_fresh;
    private MoodShareAdapter mMoodShareAdapter_article;

    private PullToRefreshListView listview_data_layout_all;
    private PullToRefreshListView listview_data_layout_fresh;
    private PullToRefreshListView listview_data_layout_article;
    private PullToRefreshListView listview_data_layout_replay;
    private PullToRefreshListView listview_data_layout_friend;
    private PullToRefreshListView listview_data_layout_group;

    /**
     * Sections of the "all" tab, one per non-empty result category. Each section is tagged with a
     * ModuleCode that matches the flag constants declared at the end of the class.
     */
    private ArrayList<AllModuleBean> mAllModuleBeanList = new ArrayList<>();
    /**
     * The six public result lists are refilled in place by loadData and by the receiver, so the
     * adapters keep their references to the same list objects.
     */
    public List<MoodShare> mMoodShareList_fresh = new ArrayList<>();
    public List<MoodShare> mMoodShareList_article = new ArrayList<>();
    public List<LiveBean> mLiveBeanList = new ArrayList<>();
    public List<FriendBean> mFriendBeanList = new ArrayList<>();
    public List<GroupBean> mGroupBeanList = new ArrayList<>();

    private ScrollView head_layout;

    /**
     * Initial keyword passed in through launche. It is only used to prefill the input box.
     */
    private String searchStr = "";
    /**
     * Parsed copy of the last successful response, kept so the receiver can update share counters
     * and then rebuild the share lists from it.
     */
    private SearchAllBean mSearchAllBeanTemp;

    /**
     * Starts this screen, passing a keyword under the "searchStr" extra, which initView reads
     * back.
     */
    public static void launche(Context ctx, String searchStr) {
        Intent intent = new Intent();
        intent.putExtra("searchStr", searchStr);
        intent.setClass(ctx, SearchAllActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * Wires up every view and listener, then loads the history grid and builds the tab pager.
     * Prefilling the input comes last, because setText fires the text watcher, and the watcher
     * uses layouts that are looked up further down.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_all);
        initSwipeBackView();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstant.Main_Update_MoodShare);
        mReceiver = new Receiver();
        registerReceiver(mReceiver, intentFilter);

        searchStr = getIntent().getStringExtra("searchStr");

        et_input = (EditText) this.findViewById(R.id.et_input);
        // Handles the keyboard's search action or an Enter key. On a non-empty trimmed term, the
        // term is moved to the end of the stored history before the search runs.
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                               @Override
                                               public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                                   String searchStr = et_input.getText().toString().trim();
                                                   // event can be null for IME actions, so it is only
                                                   // checked for the Enter key when present.
                                                   if (actionId == EditorInfo.IME_ACTION_SEARCH
                                                           || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                                       // An empty or all-space input only shows a toast. No
                                                       // history is written and no request is sent.
                                                       if (TextUtils.isEmpty(searchStr)) {
                                                           Toast.makeText(SearchAllActivity.this, "请先输入搜索关键词", Toast.LENGTH_SHORT).show();
                                                       } else {
                                                           // History exists. Any earlier copy of this term is
                                                           // removed first, so that each term appears only once
                                                           // and the most recent search sits at the end.
                                                           if (!TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil.ALL_THING_HISTORY))) {
                                                               // The stored string starts with '#', so substring(1)
                                                               // drops that first separator before splitting. For
                                                               // example "#a#b#c" gives ["a","b","c"].
                                                               String[] historyListTemp = PrefereUtil.getString(PrefereUtil.ALL_THING_HISTORY).substring(1).split("#");
                                                               for (int i = 0; i < historyListTemp.length; i++) {
                                                                   if (searchStr.equals(historyListTemp[i])) {
                                                                       // Adding a trailing '#' means every entry, the last
                                                                       // one included, is enclosed by '#' on both sides, so
                                                                       // indexOf finds a whole entry rather than part of a
                                                                       // longer one.
                                                                       String stored = PrefereUtil.getString(PrefereUtil.ALL_THING_HISTORY) + "#";
                                                                       int at = stored.indexOf("#" + historyListTemp[i] + "#");
                                                                       // Cuts out the '#term' block and drops the added
                                                                       // trailing '#'. With "#a#b#c#" and term "b", at is
                                                                       // 2: "#a" joined with substring(4, 6)="#c" gives
                                                                       // "#a#c". With term "c", at is 4 and the result is
                                                                       // "#a#b".
                                                                       PrefereUtil.putString(PrefereUtil.ALL_THING_HISTORY, stored.substring(0, at) + stored.substring(at + historyListTemp[i].length() + 1, stored.length() - 1));
                                                                       break;
                                                                   }
                                                               }

                                                               // Appends the term at the end. Continuing the
                                                               // example, "#a#c" becomes "#a#c#b".
                                                               PrefereUtil.putString(PrefereUtil.ALL_THING_HISTORY, PrefereUtil.getString(PrefereUtil.ALL_THING_HISTORY) + "#" + searchStr);
                                                           } else {
                                                               // First entry ever, so the string starts with its
                                                               // own leading separator.
                                                               PrefereUtil.putString(PrefereUtil.ALL_THING_HISTORY, "#" + searchStr);
                                                           }

                                                           // The request sends the raw input text, while the
                                                           // history stores the trimmed term.
                                                           loadData(et_input.getText().toString(), true);
                                                       }


                                                       // Returning true consumes the action. Other editor
                                                       // actions return false so default handling still
                                                       // applies.
                                                       return true;
                                                   }
                                                   return false;
                                               }
                                           }

        );

        // Switches between the history view and the results area as the input goes from empty to
        // non-empty and back.
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any typed text hides history and empties the "all" tab, so stale sections from
                // the previous search are not shown while a new term is being typed. No request is
                // sent here.
                if (!TextUtils.isEmpty(s)) {

                    if (mAllModuleBeanList != null && mAllModuleBeanList.size() > 0) {
                        mAllModuleBeanList.clear();
                        if (mAllModuleLayoutAdapter != null) {
                            mAllModuleLayoutAdapter.notifyDataSetChanged();
                        }
                    }

                    history_layout.setVisibility(View.GONE);
                    data_layout.setVisibility(View.VISIBLE);
                    head_layout.setVisibility(View.GONE);
                } else {
                    // Clearing the input re-reads the stored history, so terms saved during this
                    // visit appear in the grid.
                    initHistory();
                    history_layout.setVisibility(View.VISIBLE);
                    data_layout.setVisibility(View.GONE);
                    head_layout.setVisibility(View.VISIBLE);
                }
            }
        });

        tv_finish = (TextView) this.findViewById(R.id.tv_finish);
        tv_finish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        head_layout = (ScrollView) findViewById(R.id.head_layout);

        history_layout = (LinearLayout) findViewById(R.id.history_layout);
        has_history_layout = (LinearLayout) findViewById(R.id.has_history_layout);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        history_data_layout = (MyGridView) findViewById(R.id.history_data_layout);
        null_history_layout = (LinearLayout) findViewById(R.id.null_history_layout);
        delete_history = (TextView) findViewById(R.id.delete_history);
        data_layout = (LinearLayout) findViewById(R.id.data_layout);

        // Toggles the history grid between the four newest entries and the full list.
        iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Four or fewer entries shown means the grid is collapsed. It expands by copying
                // the full newest-first list and flips the arrow to point up.
                if (historyDataList.size() <= 4) {
                    iv_more.setImageResource(R.drawable.arrow_up);
                    historyDataList.clear();
                    historyDataList.addAll(historyDataListOld);
                    mSearchHistoryAdapter.notifyDataSetChanged();
                } else {
                    // Collapses by rebuilding both lists from historyList. The four newest go into
                    // the grid and all entries go into the full copy.
                    iv_more.setImageResource(R.drawable.arrow_down);
                    historyDataList.clear();
                    historyDataListOld.clear();
                    // Walks historyList from the end to get newest first. With
                    // ["a","b","c","d","e","f"], the grid gets f, e, d, c.
                    for (int i = historyList.length - 1; i >= 0; i--) {
                        if (historyDataList.size() <= 3) {
                            historyDataList.add(historyList[i].toString());
                        }
                        historyDataListOld.add(historyList[i].toString());
                    }
                    mSearchHistoryAdapter.notifyDataSetChanged();
                }
            }
        });

        // Tapping a history term fills the input, puts the cursor at its end and searches at once.
        // This path does not rewrite the stored history order.
        history_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                et_input.setText(historyDataList.get(position));
                et_input.setSelection(historyDataList.get(position).length());
                loadData(historyDataList.get(position), true);
            }
        });

        // initHistory must run after the history views are found above, and the pager setup must
        // run before any search can bind adapters to its lists.
        initHistory();
        initPagerView();
        initWidth();
        initViewPager();

        //以下为搜索某个值跳转过来时
        if (!TextUtils.isEmpty(searchStr) && !searchStr.equals("null")) {
            // A keyword passed through launche is placed in the box, and the literal string "null"
            // is ignored as well as empty text. Setting the text fires the watcher, which shows
            // the results area. No request is sent until the user submits.
            et_input.setText(searchStr);
            et_input.setSelection(et_input.getText().length());
        }
    }

    /**
     * Looks up the tab titles and the pager. initViewPager looks up the same title views again
     * before attaching listeners.
     */
    private void initPagerView() {
        iv_bottom_line = (ImageView) findViewById(R.id.iv_bottom_line);
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_fresh = (TextView) findViewById(R.id.tv_fresh);
        tv_article = (TextView) findViewById(R.id.tv_article);
        tv_replay = (TextView) findViewById(R.id.tv_replay);
        tv_friend = (TextView) findViewById(R.id.tv_friend);
        tv_group = (TextView) findViewById(R.id.tv_group);
        view_pager = (ViewPager) findViewById(R.id.view_pager);
    }

    /**
     * 初始化移动条宽度和位置
     */
    private void initWidth() {
        // Sizes the tab indicator. The screen is split into six equal slots, one per tab, and the
        // bar is centred in the first slot.
        iv_bottom_line = (ImageView) findViewById(R.id.iv_bottom_line);
        bottomLineWidth = iv_bottom_line.getLayoutParams().width;
        DisplayMetrics dmDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dmDisplayMetrics);
        int screenW = dmDisplayMetrics.widthPixels;
        // For example, a 1080-pixel-wide screen gives each tab 180 pixels.
        eachWidth = (int) (screenW / 6.0);
        // With a 180-pixel slot and a 60-pixel bar, the offset is (180 - 60) / 2 = 60, which
        // centres the bar under the first tab.
        offset = (eachWidth - bottomLineWidth) / 2;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_bottom_line.getLayoutParams();
        // The margin sets the bar's resting position. Tab changes then move it with a translate
        // animation instead of changing this margin.
        params.leftMargin = offset;
        params.rightMargin = 0;
        iv_bottom_line.setLayoutParams(params);
    }

    /**
     * Creates the six pages in the same order as the tab titles, so page index, title listener
     * index and currIndex all refer to the same tab.
     */
    private void initViewPager() {
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_fresh = (TextView) findViewById(R.id.tv_fresh);
        tv_article = (TextView) findViewById(R.id.tv_article);
        tv_replay = (TextView) findViewById(R.id.tv_replay);
        tv_friend = (TextView) findViewById(R.id.tv_friend);
        tv_group = (TextView) findViewById(R.id.tv_group);


        tv_all.setOnClickListener(new MyOnClickListener(0));
        tv_fresh.setOnClickListener(new MyOnClickListener(1));
        tv_article.setOnClickListener(new MyOnClickListener(2));
        tv_replay.setOnClickListener(new MyOnClickListener(3));
        tv_friend.setOnClickListener(new MyOnClickListener(4));
        tv_group.setOnClickListener(new MyOnClickListener(5));

        // Pages 0 to 2 reuse one layout, and each mapView method binds the list found inside its
        // own inflated copy.
        viewList = new ArrayList<>();
        View view1 = View.inflate(this, R.layout.search_share_layout, null);
        View view2 = View.inflate(this, R.layout.search_share_layout, null);
        View view3 = View.inflate(this, R.layout.search_share_layout, null);
        View view4 = View.inflate(this, R.layout.search_replay_layout, null);
        View view5 = View.inflate(this, R.layout.search_friend_layout, null);
        View view6 = View.inflate(this, R.layout.search_group_layout, null);

        mapView1(view1);
        mapView2(view2);
        mapView3(view3);
        mapView4(view4);
        mapView5(view5);
        mapView6(view6);
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        viewList.add(view4);
        viewList.add(view5);
        viewList.add(view6);

        view_pager.setAdapter(new MyViewAdapter(viewList));
        view_pager.setCurrentItem(currIndex);
        // A limit of five keeps all six pages alive, so their lists and adapters are never torn
        // down while the user swipes.
        view_pager.setOffscreenPageLimit(viewList.size() - 1);
        // The change listener binds each page's adapter on its first selection and recolours the
        // titles.
        view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Sets up the "all" tab list with its empty-result message. Its items handle their own clicks,
     * so no item listener is attached.
     */
    private void mapView1(View view) {
        listview_data_layout_all = (PullToRefreshListView) view.findViewById(R.id.listview_data_layout);
        View v = View.inflate(this, R.layout.common_null_data_layout, null);
        TextView tv_null_data_tips = (TextView) v.findViewById(R.id.tv_null_data_tips);
        tv_null_data_tips.setText("没有搜索到相关内容哦");
        // The empty view is shown whenever the bound adapter has no rows.
        listview_data_layout_all.getRefreshableView().setEmptyView(v);
    }

    /**
     * Sets up the fresh-post tab. Item clicks open the post's detail screen.
     */
    private void mapView2(View view) {
        listview_data_layout_fresh = (PullToRefreshListView) view.findViewById(R.id.listview_data_layout);
        View v = View.inflate(this, R.layout.common_null_data_layout, null);
        TextView tv_null_data_tips = (TextView) v.findViewById(R.id.tv_null_data_tips);
        tv_null_data_tips.setText("没有搜索到相关新鲜事哦");
        listview_data_layout_fresh.getRefreshableView().setEmptyView(v);

        listview_data_layout_fresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions count the pull-to-refresh header row, so position - 1 indexes
                // mMoodShareList_fresh.
                ShareDetailActivity.launche(SearchAllActivity.this, mMoodShareList_fresh.get(position - 1), true, false, false);
            }
        });
    }

    /**
     * Sets up the article tab. Clicks use the same header offset as the fresh tab.
     */
    private void mapView3(View view) {
        listview_data_layout_article = (PullToRefreshListView) view.findViewById(R.id.listview_data_layout);
        View v = View.inflate(this, R.layout.common_null_data_layout, null);
        TextView tv_null_data_tips = (TextView) v.findViewById(R.id.tv_null_data_tips);
        tv_null_data_tips.setText("没有搜索到相关文章哦");
        listview_data_layout_article.getRefreshableView().setEmptyView(v);

        listview_data_layout_article.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareDetailActivity.launche(SearchAllActivity.this, mMoodShareList_article.get(position - 1), true, false, false);
            }
        });
    }

    /**
     * Sets up the live tab. A status of 0 opens a replay with the history id and playback url; any
     * other status opens the live room with its stream urls.
     */
    private void mapView4(View view) {
        listview_data_layout_replay = (PullToRefreshListView) view.findViewById(R.id.listview_data_layout);
        View v = View.inflate(this, R.layout.common_null_data_layout, null);
        TextView tv_null_data_tips = (TextView) v.findViewById(R.id.tv_null_data_tips);
        tv_null_data_tips.setText("没有搜索到相关直播哦");
        listview_data_layout_replay.getRefreshableView().setEmptyView(v);

        listview_data_layout_replay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mLiveBeanList.get(position - 1).status == 0) {
                    JudgeGoToLiveUtil.GoToReplay(SearchAllActivity.this, mLiveBeanList.get(position - 1).historyId, mLiveBeanList.get(position - 1).zhiBoId, mLiveBeanList.get(position - 1).groupId, mLiveBeanList.get(position - 1).ownerId,
                            mLiveBeanList.get(position - 1).groupName, mLiveBeanList.get(position - 1).url);
                } else {
                    JudgeGoToLiveUtil.GoToLive(SearchAllActivity.this, mLiveBeanList.get(position - 1).id, mLiveBeanList.get(position - 1).zhiBoId, mLiveBeanList.get(position - 1).groupId, mLiveBeanList.get(position - 1).ownerId,
                            mLiveBeanList.get(position - 1).rtmpPublishUrl, mLiveBeanList.get(position - 1).rtmpLiveUrls);
                }
            }
        });
    }

    /**
     * Sets up the user tab. A click opens a chat with the chosen user.
     */
    private void mapView5(View view) {
        listview_data_layout_friend = (PullToRefreshListView) view.findViewById(R.id.listview_data_layout);
        View v = View.inflate(this, R.layout.common_null_data_layout, null);
        TextView tv_null_data_tips = (TextView) v.findViewById(R.id.tv_null_data_tips);
        tv_null_data_tips.setText("没有搜索到相关用户哦");
        listview_data_layout_friend.getRefreshableView().setEmptyView(v);

        listview_data_layout_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GoToFriendUtil.goToChat(SearchAllActivity.this, mFriendBeanList.get(position - 1));
            }
        });
    }

    /**
     * Sets up the group tab. A click hands the group's ids and isMain flag to the join helper.
     */
    private void mapView6(View view) {
        listview_data_layout_group = (PullToRefreshListView) view.findViewById(R.id.listview_data_layout);
        View v = View.inflate(this, R.layout.common_null_data_layout, null);
        TextView tv_null_data_tips = (TextView) v.findViewById(R.id.tv_null_data_tips);
        tv_null_data_tips.setText("没有搜索到相关群组哦");
        listview_data_layout_group.getRefreshableView().setEmptyView(v);

        listview_data_layout_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JudgeAddToGroupUtil.judgeAddToGroup(SearchAllActivity.this, mGroupBeanList.get(position - 1).id, mGroupBeanList.get(position - 1).groupId, mGroupBeanList.get(position - 1).isMain);
            }
        });
    }

    /**
     * Creates and attaches the tab's adapter over the shared list on the first call, and only
     * notifies it on later calls. The other five initData methods follow the same pattern for
     * their own list.
     */
    private void initData1() {
        if (mAllModuleLayoutAdapter == null) {
            mAllModuleLayoutAdapter = new AllModuleLayoutAdapter(SearchAllActivity.this, mAllModuleBeanList);
            listview_data_layout_all.setAdapter(mAllModuleLayoutAdapter);
        } else {
            mAllModuleLayoutAdapter.notifyDataSetChanged();
        }
    }

    private void initData2() {
        if (mMoodShareAdapter_fresh == null) {
            mMoodShareAdapter_fresh = new MoodShareAdapter(SearchAllActivity.this, mMoodShareList_fresh, false, true);
            listview_data_layout_fresh.setAdapter(mMoodShareAdapter_fresh);
        } else {
            mMoodShareAdapter_fresh.notifyDataSetChanged();
        }
    }

    private void initData3() {
        if (mMoodShareAdapter_article == null) {
            mMoodShareAdapter_article = new MoodShareAdapter(SearchAllActivity.this, mMoodShareList_article, false, true);
            listview_data_layout_article.setAdapter(mMoodShareAdapter_article);
        } else {
            mMoodShareAdapter_article.notifyDataSetChanged();
        }
    }

    private void initData4() {
        if (mLiveAdapter == null) {
            mLiveAdapter = new LiveAdapter(SearchAllActivity.this, mLiveBeanList);
            listview_data_layout_replay.setAdapter(mLiveAdapter);
        } else {
            mLiveAdapter.notifyDataSetChanged();
        }
    }

    private void initData5() {
        if (mFriendAdapter == null) {
            mFriendAdapter = new FriendAdapter(SearchAllActivity.this, mFriendBeanList);
            listview_data_layout_friend.setAdapter(mFriendAdapter);
        } else {
            mFriendAdapter.notifyDataSetChanged();
        }
    }

    private void initData6() {
        if (mGroupAdapter == null) {
            mGroupAdapter = new GroupAdapter(SearchAllActivity.this, mGroupBeanList);
            listview_data_layout_group.setAdapter(mGroupAdapter);
        } else {
            mGroupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 关闭刷新
     */
    private void refreshComplete() {
        // Waits before hiding the progress dialog and ending the refresh state on all six lists.
        // The wait grows with the number of rows just loaded: 13 ms per counted item, so 9 items
        // wait 117 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cp.hide();
                listview_data_layout_all.onRefreshComplete();
                listview_data_layout_fresh.onRefreshComplete();
                listview_data_layout_article.onRefreshComplete();
                listview_data_layout_replay.onRefreshComplete();
                listview_data_layout_friend.onRefreshComplete();
                listview_data_layout_group.onRefreshComplete();
            }

        }, dataCount * 13);
    }

    /**
     * Total of sections plus rows from the last successful search. It is reset to 0 at the start
     * of each successful parse, and a failed request keeps the previous total.
     */
    public int dataCount = 0;

    /**
     * Rebuilds the history grid from the preference string and shows either the grid or the
     * no-history layout.
     */
    private void initHistory() {
        String search_history = PrefereUtil.getString(PrefereUtil.ALL_THING_HISTORY);

        if (!TextUtils.isEmpty(search_history)) {
            // The stored form is "#a#b#c", so the leading separator is dropped before splitting.
            historyList = search_history.substring(1).split("#");
        } else {
            historyList = null;
        }

        if (historyList != null && historyList.length > 0) {
            has_history_layout.setVisibility(View.VISIBLE);
            null_history_layout.setVisibility(View.GONE);

            historyDataList.clear();
            historyDataListOld.clear();

            // Fills the collapsed list with the four newest terms and the full list with all
            // terms, both newest first. Any earlier expanded state is reset.
            for (int i = historyList.length - 1; i >= 0; i--) {
                if (historyDataList.size() <= 3) {
                    historyDataList.add(historyList[i].toString());
                }

                historyDataListOld.add(historyList[i].toString());
            }

            // The more-arrow is shown only when there are more than four entries, and it always
            // starts pointing down to match the collapsed list.
            if (historyDataListOld.size() > 4) {
                iv_more.setImageResource(R.drawable.arrow_down);
                iv_more.setVisibility(View.VISIBLE);
            } else {
                iv_more.setVisibility(View.GONE);
            }

            // The adapter is created once over historyDataList. Later calls reuse it, because the
            // list is refilled in place.
            if (mSearchHistoryAdapter == null) {
                mSearchHistoryAdapter = new SearchHistoryAdapter(this, historyDataList);
                history_data_layout.setAdapter(mSearchHistoryAdapter);
            } else {
                mSearchHistoryAdapter.notifyDataSetChanged();
            }

            // A new listener is set on each call. Deleting empties the stored string and swaps
            // layouts, but the in-memory lists keep their entries until initHistory runs again.
            delete_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

    /**
     * Sends the search request. The response refills the shared lists, binds the visible tab and
     * notifies every adapter that already exists.
     */
    private void loadData(final String keyword, final boolean showDialog) {
        // Hides any dialog left over from an earlier search before a new one replaces cp.
        if (cp != null) {
            cp.hide();
        }

        // refreshComplete hides cp after the request, so every shown call passes true.
        if (showDialog) {
            cp = new CommitProgress(this, "正在搜索");
            cp.setOnKeyListener();
        }


        UmengUtil.eventById(R.string.app_search_all);

        // The request object sends itself. buildParams supplies the keyword, and onSuccess and
        // onFailure are the callbacks.
        new MyHttpRequest(MyUrl.IP + "groupController.do?searchListByKeyword") {
            @Override
            public void buildParams() {
                addParam("keyword", keyword);
            }

            @Override
            public void onSuccess(String resultStr) {
                // History is hidden for every response, whether the parse below succeeds or not.
                history_layout.setVisibility(View.GONE);

                JsonResult result = (JsonResult) MyFunc.jsonParce(resultStr, JsonResult.class);
                // isFinishing stops the lists from being changed after the screen starts closing.
                // The base-class check rejects a result with no obj payload.
                if (!isFinishing() && SearchAllActivity.this.jsonObjNotNull(result)) {
                    SearchAllBean mSearchAllBean = (SearchAllBean) MyFunc.jsonParce(result.obj, SearchAllBean.class);
                    // The same payload is parsed a second time and kept for the receiver to
                    // update.
                    mSearchAllBeanTemp = (SearchAllBean) MyFunc.jsonParce(result.obj, SearchAllBean.class);
                    if (mSearchAllBean != null) {
                        Tools.hideKeyBoard(SearchAllActivity.this);

                        data_layout.setVisibility(View.VISIBLE);
                        head_layout.setVisibility(View.GONE);

                        // All six lists are cleared before refilling, so results never pile up
                        // across searches.
                        dataCount = 0;
                        mAllModuleBeanList.clear();
                        mLiveBeanList.clear();
                        mFriendBeanList.clear();
                        mGroupBeanList.clear();
                        mMoodShareList_article.clear();
                        mMoodShareList_fresh.clear();

                        // Each non-empty category adds one section to the "all" tab with its
                        // ModuleCode and also fills its own tab's list. Sections are added in the
                        // order live, user, group, share.
                        if (mSearchAllBean.chatRoomList != null && mSearchAllBean.chatRoomList.size() > 0) {
                            AllModuleBean mAllModuleBean1 = new AllModuleBean();
                            mAllModuleBean1.mLiveBeanList = mSearchAllBean.chatRoomList;
                            mAllModuleBean1.ModuleCode = 0;
                            mAllModuleBeanList.add(mAllModuleBean1);
                            mLiveBeanList.addAll(mSearchAllBean.chatRoomList);
                        }

                        if (mSearchAllBean.darenList != null && mSearchAllBean.darenList.size() > 0) {
                            AllModuleBean mAllModuleBean3 = new AllModuleBean();
                            mAllModuleBean3.mFriendBeanList = mSearchAllBean.darenList;
                            mAllModuleBean3.ModuleCode = 2;
                            mAllModuleBeanList.add(mAllModuleBean3);
                            mFriendBeanList.addAll(mSearchAllBean.darenList);
                        }

                        if (mSearchAllBean.groupList != null && mSearchAllBean.groupList.size() > 0) {
                            AllModuleBean mAllModuleBean4 = new AllModuleBean();
                            mAllModuleBean4.mGroupBeanList = mSearchAllBean.groupList;
                            mAllModuleBean4.ModuleCode = 3;
                            mAllModuleBeanList.add(mAllModuleBean4);
                            mGroupBeanList.addAll(mSearchAllBean.groupList);
                        }

                        // Shares form one section in the "all" tab but are split across two tabs.
                        if (mSearchAllBean.shareList != null && mSearchAllBean.shareList.size() > 0) {
                            AllModuleBean mAllModuleBean5 = new AllModuleBean();
                            mAllModuleBean5.mMoodShareList = mSearchAllBean.shareList;
                            mAllModuleBean5.ModuleCode = 4;
                            mAllModuleBeanList.add(mAllModuleBean5);

                            // A type of "article" goes to the article tab. A null, empty or any
                            // other type goes to the fresh tab.
                            for (int i = 0; i < mSearchAllBean.shareList.size(); i++) {
                                String type = mSearchAllBean.shareList.get(i).type;
                                if (!TextUtils.isEmpty(type) && type.equals("article")) {
                                    mMoodShareList_article.add(mSearchAllBean.shareList.get(i));
                                } else {
                                    mMoodShareList_fresh.add(mSearchAllBean.shareList.get(i));
                                }
                            }
                        }

                        // Counts sections plus rows. For example, 2 live rooms, 1 group and 3
                        // shares with 1 article give 3 sections + 2 + 0 + 1 + 1 + 2 = 9.
                        dataCount = mAllModuleBeanList.size() + mLiveBeanList.size() + mFriendBeanList.size() + mGroupBeanList.size() + mMoodShareList_article.size() + mMoodShareList_fresh.size();
                    } else {
                        // An unparsable payload empties only the "all" tab. The other tab lists
                        // keep their earlier rows.
                        mAllModuleBeanList.clear();
                    }
                } else {
                    mAllModuleBeanList.clear();
                }

                // Only the visible tab is bound here. Adapters already attached to other tabs are
                // notified below; unbound tabs pick up the refilled lists when onPageSelected calls
                // their initData method.
                if (currIndex == 0) {
                    initData1();
                } else if (currIndex == 1) {
                    initData2();
                } else if (currIndex == 2) {
                    initData3();
                } else if (currIndex == 3) {
                    initData4();
                } else if (currIndex == 4) {
                    initData5();
                } else if (currIndex == 5) {
                    initData6();
                }

                // Every adapter that already exists is told its list changed, so tabs bound before
                // this search show the new rows.
                if (mAllModuleLayoutAdapter != null) {
                    mAllModuleLayoutAdapter.notifyDataSetChanged();
                }
                if (mMoodShareAdapter_fresh != null) {
                    mMoodShareAdapter_fresh.notifyDataSetChanged();
                }
                if (mMoodShareAdapter_article != null) {
                    mMoodShareAdapter_article.notifyDataSetChanged();
                }
                if (mLiveAdapter != null) {
                    mLiveAdapter.notifyDataSetChanged();
                }
                if (mFriendAdapter != null) {
                    mFriendAdapter.notifyDataSetChanged();
                }
                if (mGroupAdapter != null) {
                    mGroupAdapter.notifyDataSetChanged();
                }

                // Runs on every success path, so the dialog is always scheduled to close.
                refreshComplete();
            }

            // Shows a connection-failure toast, then binds all six tabs so each one shows its
            // current list, or its empty message if the list is empty.
            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_connect_fail);
                initData1();
                initData2();
                initData3();
                initData4();
                initData5();
                initData6();

                refreshComplete();
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initView.
        unregisterReceiver(mReceiver);
    }

    /**
     * Keeps cached share results in step with follow, comment, collect and like actions broadcast
     * from other screens, then refreshes the three adapters that show shares.
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // intent.getAction() is dereferenced directly, so an intent reaching this receiver
            // must carry an action.
            if (intent.getAction().equals(BroadcastConstant.Main_Update_MoodShare)) {
                String id = intent.getStringExtra("id");
                String option = intent.getStringExtra("option");

                // Updates only when an option is given and the last search returned at least one
                // share.
                if (!TextUtils.isEmpty(option) && mSearchAllBeanTemp != null && mSearchAllBeanTemp.shareList != null && mSearchAllBeanTemp.shareList.size() > 0) {
                    for (int i = 0; i < mSearchAllBeanTemp.shareList.size(); i++) {
                        // Follow and unfollow match on the author's userId, so every post by that
                        // user gets the new attention value of "1" or "0".
                        if (option.equals("focus")) {
                            if (mSearchAllBeanTemp.shareList.get(i) != null && !TextUtils.isEmpty(mSearchAllBeanTemp.shareList.get(i).userId) && mSearchAllBeanTemp.shareList.get(i).userId.equals(id)) {
                                mSearchAllBeanTemp.shareList.get(i).attention = "1";
                            }
                        } else if (option.equals("cancel_focus")) {
                            if (mSearchAllBeanTemp.shareList.get(i) != null && !TextUtils.isEmpty(mSearchAllBeanTemp.shareList.get(i).userId) && mSearchAllBeanTemp.shareList.get(i).userId.equals(id)) {
                                mSearchAllBeanTemp.shareList.get(i).attention = "0";
                            }
                        }

                        // The other options match on the post's own id and adjust one counter and
                        // its flag. For example, "praise" raises praiseNum by 1 and sets isPraise.
                        if (mSearchAllBeanTemp.shareList.get(i) != null && !TextUtils.isEmpty(mSearchAllBeanTemp.shareList.get(i).id) && mSearchAllBeanTemp.shareList.get(i).id.equals(id)) {
                            if (option.equals("comment")) {
                                mSearchAllBeanTemp.shareList.get(i).commentNum++;
                            } else if (option.equals("cancel_comment")) {
                                mSearchAllBeanTemp.shareList.get(i).commentNum--;
                            } else if (option.equals("collect")) {
                                mSearchAllBeanTemp.shareList.get(i).collectNum++;
                                mSearchAllBeanTemp.shareList.get(i).isCollect = true;
                            } else if (option.equals("cancel_collect")) {
                                mSearchAllBeanTemp.shareList.get(i).collectNum--;
                                mSearchAllBeanTemp.shareList.get(i).isCollect = false;
                            } else if (option.equals("praise")) {
                                mSearchAllBeanTemp.shareList.get(i).praiseNum++;
                                mSearchAllBeanTemp.shareList.get(i).isPraise = true;
                            } else if (option.equals("cancel_praise")) {
                                mSearchAllBeanTemp.shareList.get(i).praiseNum--;
                                mSearchAllBeanTemp.shareList.get(i).isPraise = false;
                            }
                        }
                    }

                    // The share section of the "all" tab is refilled from the updated copy, but
                    // only if that section already has rows.
                    for (int i = 0; i < mAllModuleBeanList.size(); i++) {
                        if (mAllModuleBeanList.get(i).ModuleCode == 4) {
                            if (mAllModuleBeanList.get(i).mMoodShareList != null && mAllModuleBeanList.get(i).mMoodShareList.size() > 0) {
                                mAllModuleBeanList.get(i).mMoodShareList.clear();
                                mAllModuleBeanList.get(i).mMoodShareList.addAll(mSearchAllBeanTemp.shareList);
                            }
                        }
                    }

                    // Both share tabs are rebuilt from the updated copy, using the same article
                    // and fresh split as loadData.
                    mMoodShareList_article.clear();
                    mMoodShareList_fresh.clear();
                    for (int i = 0; i < mSearchAllBeanTemp.shareList.size(); i++) {
                        String type = mSearchAllBeanTemp.shareList.get(i).type;
                        if (!TextUtils.isEmpty(type) && type.equals("article")) {
                            mMoodShareList_article.add(mSearchAllBeanTemp.shareList.get(i));
                        } else {
                            mMoodShareList_fresh.add(mSearchAllBeanTemp.shareList.get(i));
                        }
                    }

                    if (mAllModuleLayoutAdapter != null) {
                        mAllModuleLayoutAdapter.notifyDataSetChanged();
                    }

                    if (mMoodShareAdapter_fresh != null) {
                        mMoodShareAdapter_fresh.notifyDataSetChanged();
                    }

                    if (mMoodShareAdapter_article != null) {
                        mMoodShareAdapter_article.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * 标题点击时切换页卡
     */
    public class MyOnClickListener implements View.OnClickListener {
        /**
         * Page index the title selects, fixed when the listener is created in initViewPager.
         */
        private int index = 0;

        public MyOnClickListener(int position) {
            index = position;
        }

        @Override
        public void onClick(View v) {
            view_pager.setCurrentItem(index);
        }
    }

    /**
     * 页面变化时
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Moves the indicator, highlights the selected title and binds that page's adapter on its
         * first selection.
         */
        @Override
        public void onPageSelected(int position) {
            // Slides the bar from the old slot to the new one. With 180-pixel slots, going from
            // tab 0 to tab 2 moves it from x = 0 to x = 360, on top of the centring margin.
            Animation animation = new TranslateAnimation(currIndex * eachWidth, eachWidth * position, 0, 0);
            // Each case colours only its own title with the theme colour and the other five black,
            // then calls the matching initData method.
            switch (position) {
                case 0:
                    tv_all.setTextColor(getResources().getColor(R.color.theme));
                    tv_fresh.setTextColor(getResources().getColor(R.color.black));
                    tv_article.setTextColor(getResources().getColor(R.color.black));
                    tv_replay.setTextColor(getResources().getColor(R.color.black));
                    tv_friend.setTextColor(getResources().getColor(R.color.black));
                    tv_group.setTextColor(getResources().getColor(R.color.black));
                    initData1();
                    break;
                case 1:
                    tv_all.setTextColor(getResources().getColor(R.color.black));
                    tv_fresh.setTextColor(getResources().getColor(R.color.theme));
                    tv_article.setTextColor(getResources().getColor(R.color.black));
                    tv_replay.setTextColor(getResources().getColor(R.color.black));
                    tv_friend.setTextColor(getResources().getColor(R.color.black));
                    tv_group.setTextColor(getResources().getColor(R.color.black));
                    initData2();
                    break;
                case 2:
                    tv_all.setTextColor(getResources().getColor(R.color.black));
                    tv_fresh.setTextColor(getResources().getColor(R.color.black));
                    tv_article.setTextColor(getResources().getColor(R.color.theme));
                    tv_replay.setTextColor(getResources().getColor(R.color.black));
                    tv_friend.setTextColor(getResources().getColor(R.color.black));
                    tv_group.setTextColor(getResources().getColor(R.color.black));
                    initData3();
                    break;
                case 3:
                    tv_all.setTextColor(getResources().getColor(R.color.black));
                    tv_fresh.setTextColor(getResources().getColor(R.color.black));
                    tv_article.setTextColor(getResources().getColor(R.color.black));
                    tv_replay.setTextColor(getResources().getColor(R.color.theme));
                    tv_friend.setTextColor(getResources().getColor(R.color.black));
                    tv_group.setTextColor(getResources().getColor(R.color.black));
                    initData4();
                    break;
                case 4:
                    tv_all.setTextColor(getResources().getColor(R.color.black));
                    tv_fresh.setTextColor(getResources().getColor(R.color.black));
                    tv_article.setTextColor(getResources().getColor(R.color.black));
                    tv_replay.setTextColor(getResources().getColor(R.color.black));
                    tv_friend.setTextColor(getResources().getColor(R.color.theme));
                    tv_group.setTextColor(getResources().getColor(R.color.black));
                    initData5();
                    break;
                case 5:
                    tv_all.setTextColor(getResources().getColor(R.color.black));
                    tv_fresh.setTextColor(getResources().getColor(R.color.black));
                    tv_article.setTextColor(getResources().getColor(R.color.black));
                    tv_replay.setTextColor(getResources().getColor(R.color.black));
                    tv_friend.setTextColor(getResources().getColor(R.color.black));
                    tv_group.setTextColor(getResources().getColor(R.color.theme));
                    initData6();
                    break;
            }
            // currIndex is updated only after the animation is built, because the animation's
            // start position uses the old index.
            currIndex = position;
            // Fill-after keeps the bar at its new position once the 100 ms animation ends, since
            // the layout margin itself never changes.
            animation.setFillAfter(true);
            animation.setDuration(100);
            iv_bottom_line.startAnimation(animation);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    /**
     * These values match the ModuleCode values set in loadData for live, user, group and share
     * sections. The value 1 is never assigned to a section here.
     */
    public static final int liveFlag = 0;
    public static final int campaignFlag = 1;
    public static final int friendFlag = 2;
    public static final int groupFlag = 3;
    public static final int moodShareFlag = 4;
}
