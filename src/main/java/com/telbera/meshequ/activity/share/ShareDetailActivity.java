/*
 * Shows one shared post with its author, media, likers and paged comments, and lets the viewer
 * follow the author, like, collect, comment or reply, report, delete or re-share it. initView
 * reads the share from the intent extras and either renders it at once through initData or first
 * fetches the full record with loadDetailData when its type is missing. It then always requests
 * the likers and the first comment page. mMoodShare, page, commentId and mMoodCommentList are
 * shared by every handler. Each successful change is announced with a Main_Update_MoodShare
 * broadcast carrying the id and an option string, and an incoming Update_MoodShare_Comment
 * broadcast reloads the comments and the detail.
 */
package com.telbera.meshequ.activity.share;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.x5.BrowserActivity;
import com.example.x5.X5WebView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.campaign.ReportActivity;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.activity.live.JudgeOpenOnlineVideoUtil;
import com.telbera.meshequ.adapter.MoodCommentAdapter;
import com.telbera.meshequ.adapter.MoodShareGridViewAdapter;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.MoodComment;
import com.telbera.meshequ.bean.MoodShare;
import com.telbera.meshequ.bean.MoodSharePraiseUser;
import com.telbera.meshequ.bean.ShareBean;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.popupwindow.MoodShareMorePopupWindow;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.EmojiUtil;
import com.telbera.meshequ.util.FormatUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.ShareUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.view.ListGridExtend.MyGridView;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// 分享详情
public class ShareDetailActivity extends SwipeBackActivity implements View.OnClickListener {

    // 回复的评论id，为空时直接评论分享
    private String commentId = "";

    private LinearLayout head_layout;

    private ImageView iv_friend;

    private ImageView iv_friend_flag;

    private TextView tv_name;

    private TextView tv_time;

    private Button btn_focus;

    private TextView tv_content;

    private X5WebView wv_content;

    private MyGridView gv_detail;

    private ImageView iv_video;

    private ImageView iv_video_flag;

    private CheckBox cb_collect;

    private TextView tv_praise_num;

    private CheckBox cb_praise;

    private LinearLayout collect_praise_layout;

    private LinearLayout praise_layout;

    // 每个已赞用户头像动态添加
    private LinearLayout layoutImgContainer;

    // 根布局
    private LinearLayout root;

    private TextView tv_comment_title_text;

    private LinearLayout et_comment_layout;

    private EditText et_comment_content;

    private MyListView listview_data_layout;

    private LinearLayout null_data_layout;

    private PullToRefreshScrollView pull_refresh_scrollview;

    /**
     * The share being displayed. loadDetailData replaces the whole object, and every request's
     * buildParams reads its id at send time, so it has to be set before the first request is
     * built.
     */
    private MoodShare mMoodShare;

    /**
     * The same list instance is handed to MoodCommentAdapter, so it is only ever cleared or
     * appended to and never reassigned. notifyDataSetChanged then keeps the list view in step with
     * it.
     */
    private List<MoodComment> mMoodCommentList = new ArrayList<MoodComment>();

    /**
     * The next comment page to request, starting at 1. It only advances after a non-empty page
     * arrives. After pages 1 and 2 have loaded it holds 3; if page 3 comes back empty it stays 3
     * and a "no more data" toast is shown.
     */
    private int page = 1;

    /**
     * Created lazily on the first non-empty comment page; after that, later pages only notify it.
     */
    private MoodCommentAdapter mMoodCommentAdapter;

    private Receiver mReceiver;

    /**
     * Rebuilt on every tap of the top-right button and null until the first tap, which is why
     * every dismiss is null-checked.
     */
    private MoodShareMorePopupWindow mMoodShareMorePopupWindow;

    /**
     * Passed to the popup so it can offer own-share actions. initData can promote it to true when
     * the author id matches the stored user id, but nothing sets it back to false.
     */
    private boolean isMyMoodShare = false;

    /**
     * True when the screen was opened from the collected list. In that case cancelling the collect
     * also tells listeners to delete the row and closes this screen.
     */
    private boolean isAlreadyCollect = false;

    private boolean isShowKeyboard = false;

    /**
     * Refreshes the screen when some other screen reports a comment change. The detail is always
     * reloaded so that the comment count updates. The comment list is only refetched from page 1
     * when it is still empty, so a list that is already loaded stays as it is.
     */
    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastConstant.Update_MoodShare_Comment)) {
                if (mMoodCommentList.size() == 0) {
                    page = 1;
                    loadCommentData();
                }
                loadDetailData();
            }
        }

    }

    /**
     * Looked up lazily on the first long press of the content text and reused after that.
     */
    private ClipboardManager cmb;

    // 进入界面
    public static void launche(Context ctx, MoodShare mMoodShare, boolean isMyMoodShare,
            boolean isAlreadyCollect, boolean isShowKeyboard) {
        // The extras are read back in initView with getSerializableExtra and getBooleanExtra under
        // these same keys, so the key strings must stay identical on both sides.
        Intent intent = new Intent();
        intent.setClass(ctx, ShareDetailActivity.class);
        intent.putExtra("mMoodShare", mMoodShare);
        intent.putExtra("isMyMoodShare", isMyMoodShare);
        intent.putExtra("isAlreadyCollect", isAlreadyCollect);
        intent.putExtra("isShowKeyboard", isShowKeyboard);
        ctx.startActivity(intent);
    }

    /**
     * Pairs with the registerReceiver call in initView; the receiver is registered once per
     * instance and released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销注册的广播接收者
        unregisterReceiver(mReceiver);
    }

    /**
     * Builds the whole screen. It inflates and finds the views, registers the receiver, reads the
     * extras and wires the listeners, then starts the detail, liker and comment requests. The
     * extras must be read before any of those requests, because each request takes the share id
     * from mMoodShare.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_share_detail);
        // 侧滑返回处理
        initSwipeBackView();
        titleText("分享详情");

        // The popup gets this activity as its click listener, so its delete, report, share, praise
        // and collect items arrive in onClick below. It is built from the current isCollect and
        // isPraise values so the labels match the latest state.
        setRightBtnImg01(R.drawable.icon_top_right_more).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 判断是否登录，是否需要登录，是否需要自动跳转至登录界面
                if (checkLogin(false)) {
                    mMoodShareMorePopupWindow = new MoodShareMorePopupWindow(ShareDetailActivity.this,
                            mMoodShare.isCollect, mMoodShare.isPraise, isMyMoodShare, ShareDetailActivity.this);
                    mMoodShareMorePopupWindow.showAtLocation(findViewById(R.id.root),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });

        // 注册接收者广播接收者
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstant.Update_MoodShare_Comment);
        mReceiver = new Receiver();
        registerReceiver(mReceiver, intentFilter);

        // A missing extra leaves mMoodShare null and every flag false. initData then shows the
        // failure dialog.
        mMoodShare = (MoodShare) getIntent().getSerializableExtra("mMoodShare");
        isMyMoodShare = getIntent().getBooleanExtra("isMyMoodShare", false);
        isAlreadyCollect = getIntent().getBooleanExtra("isAlreadyCollect", false);
        isShowKeyboard = getIntent().getBooleanExtra("isShowKeyboard", false);

        head_layout = (LinearLayout) findViewById(R.id.head_layout);

        iv_friend = (ImageView) findViewById(R.id.iv_friend);

        iv_friend_flag = (ImageView) findViewById(R.id.iv_friend_flag);

        tv_name = (TextView) findViewById(R.id.tv_name);

        tv_time = (TextView) findViewById(R.id.tv_time);

        btn_focus = (Button) findViewById(R.id.btn_focus);

        tv_content = (TextView) findViewById(R.id.tv_content);

        gv_detail = (MyGridView) findViewById(R.id.gv_detail);

        wv_content = (X5WebView) findViewById(R.id.wv_content);

        iv_video = (ImageView) findViewById(R.id.iv_video);

        iv_video_flag = (ImageView) findViewById(R.id.iv_video_flag);

        // A missing attention value, or one containing the text "null", is forced to "0" before
        // the call. focusOption therefore always starts from a state it can toggle.
        btn_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMoodShare != null) {
                    if (TextUtils.isEmpty(mMoodShare.attention)
                            || mMoodShare.attention.contains("null")) {
                        mMoodShare.attention = "0";
                    }
                    focusOption(btn_focus, mMoodShare.userId, mMoodShare.attention);
                }

            }
        });

        // A long press copies the plain text of the content to the clipboard and consumes the
        // event. Empty content copies nothing.
        tv_content.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (!TextUtils.isEmpty(tv_content.getText().toString())) {
                    if (cmb == null) {
                        cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    }
                    if (cmb != null) {
                        cmb.setText(tv_content.getText());
                        showToast("复制内容成功！");
                    }
                }
                return true;
            }
        });

        cb_collect = (CheckBox) findViewById(R.id.cb_collect);

        cb_praise = (CheckBox) findViewById(R.id.cb_praise);

        collect_praise_layout = (LinearLayout) findViewById(R.id.collect_praise_layout);

        praise_layout = (LinearLayout) findViewById(R.id.praise_layout);

        tv_praise_num = (TextView) findViewById(R.id.tv_praise_num);

        layoutImgContainer = (LinearLayout) findViewById(R.id.layoutImgContainer);

        root = (LinearLayout) findViewById(R.id.root);

        tv_comment_title_text = (TextView) findViewById(R.id.tv_comment_title_text);

        et_comment_layout = (LinearLayout) findViewById(R.id.et_comment_layout);

        et_comment_content = (EditText) findViewById(R.id.et_comment_content);

        // Sends the comment on editor action id 4 or on an Enter key event. Blank input is
        // consumed with a hint toast. When the user is not logged in it falls through to return
        // false, so the event is not consumed.
        et_comment_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String sendStr = et_comment_content.getText().toString().trim();
                if (actionId == 4
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (TextUtils.isEmpty(sendStr)) {
                        showToast("你还没有输入评论内容哦");
                        return true;
                    } else if (checkLogin(false)) {
                        commentShare();
                        return true;
                    }
                }
                return false;
            }
        });

        head_layout.setOnClickListener(this);
        tv_comment_title_text.setOnClickListener(this);

        listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);

        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);

        // item点击事件-点击评论信息时，可回复评论
        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a comment turns the next send into a reply. The comment's id goes into
                // commentId, which commentShare sends, and the hint shows whose comment is being
                // answered.
                MoodComment item = mMoodCommentList.get(position);
                commentId = item.id;
                et_comment_content.setHint("回复" + item.userName + "：");
                et_comment_content.setFocusable(true);
                et_comment_content.setSelection(et_comment_content.getText().toString().length());
                et_comment_content.performClick();
                Tools.showKeyBoard(et_comment_content, ShareDetailActivity.this);
            }
        });

        // Pulling down reloads the likers and restarts the comments from page 1. Pulling up
        // requests the current value of page, which is already the next unseen page. When offline
        // the refresh indicator is closed at once, because no request callback would close it.
        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

        // 初始化下拉刷新监听
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                /**
                 * 判断是否为下拉刷新
                 */
                if (refreshView.isHeaderShown()) {
                    // 判断网络连接是否可用，可用:不可用
                    if (NetUtil.isConnect()) {
                        // 首次
                        loadPraiseData();
                        // 第一页
                        page = 1;
                        loadCommentData();
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                } else {
                    // 上拉刷新-加载更多
                    // 判断网络连接是否可用，可用:不可用
                    if (NetUtil.isConnect()) {
                        loadCommentData();
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }
        });

        // 是否自动弹出键盘
        if (isShowKeyboard) {
            // The click and the keyboard request are posted 300 ms later instead of being run
            // inside initView.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    et_comment_content.performClick();
                    Tools.showKeyBoard(et_comment_content, ShareDetailActivity.this);
                }
            }, 300);
        }

        /**
         * 监听布局
         */
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // 根布局不可见区域高度
                int rootInvisibleHeight = root.getRootView().getHeight() - root.getHeight();
                if (rootInvisibleHeight > 100) {
                }
            }
        });

        // 缺少分享类型时先加载详情，否则直接显示
        if (mMoodShare != null && !TextUtils.isEmpty(mMoodShare.id)
                && TextUtils.isEmpty(mMoodShare.type)) {
            // A share passed in without a type, for example one that carries only an id, is
            // fetched first, and initData then runs from the response. Otherwise the passed object
            // is rendered directly.
            loadDetailData();
        } else {
            initData();
        }
        // 首次
        loadPraiseData();
        // 第一页
        page = 1;
        loadCommentData();
    }

    // 关注操作
    private void focusOption(final Button btn_focus_temp, final String attentionid,
            final String currentAttention) {
        // Toggles whether the current user follows the author. Attention "0" means not followed;
        // "1" and "2" are both treated as followed. The same endpoint is used in both directions
        // and only the author id is sent. When not logged in it goes to the login screen instead.
        if (Tools.isUnLogin()) {
            // 登录
            AppUtil.toLogin();
        } else {
            // 已登录状态
            final CommitProgress cp = new CommitProgress(this, "正在连接");
            // 实例化java端网络连接对象，需要提供连接地址参数
            new MyHttpRequest(MyUrl.IP + "friendController.do?attention") {

                // 连接成功时回调，参数：java端返回的json字符串
                @Override
                public void onSuccess(String resultStr) {
                    cp.hide();
                    JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                    jsonShowMsg(result);
                    // 已登录状态：请求成功
                    if (jsonIsSuccess(result)) {
                        // A success from state "0" becomes "1" with the text 已关注. A success from
                        // "1" or "2" becomes "0". The mutual label is only shown again after
                        // initData re-renders from server data. Listeners get the author id rather
                        // than the share id, so every share by that author can update.
                        if (currentAttention.equals("0")) {
                            // 更改当前对象关注状态
                            mMoodShare.attention = "1";
                            // 设置按钮文本
                            btn_focus_temp.setText("已关注");

                            Intent intent = new Intent();
                            intent.setAction(BroadcastConstant.Main_Update_MoodShare);
                            intent.putExtra("id", attentionid);
                            intent.putExtra("option", "focus");
                            sendBroadcast(intent);
                        } else if (currentAttention.equals("1")) {
                            // 更改当前对象关注状态
                            mMoodShare.attention = "0";
                            // 设置按钮文本
                            btn_focus_temp.setText("+ 关注");

                            Intent intent = new Intent();
                            intent.setAction(BroadcastConstant.Main_Update_MoodShare);
                            intent.putExtra("id", attentionid);
                            intent.putExtra("option", "cancel_focus");
                            sendBroadcast(intent);
                        } else if (currentAttention.equals("2")) {
                            // 更改当前对象关注状态
                            mMoodShare.attention = "0";
                            // 设置按钮文本
                            btn_focus_temp.setText("+ 关注");

                            Intent intent = new Intent();
                            intent.setAction(BroadcastConstant.Main_Update_MoodShare);
                            intent.putExtra("id", attentionid);
                            intent.putExtra("option", "cancel_focus");
                            sendBroadcast(intent);
                        }
                    }
                }

                // 连接失败时回调
                @Override
                public void onFailure(String msg) {
                    cp.hide();
                    showToast(R.string.toast_connect_fail);
                }

                // 布局参数方法，此方法将参数自动添加到请求参数中去
                @Override
                public void buildParams() {
                    addParam("attentionid", attentionid);
                }
            };
        }
    }

    // 加载详情数据
    private void loadDetailData() {
        // Fetches the full share by id, replaces mMoodShare and re-renders through initData. It is
        // also called after a comment or a like to refresh the counts, so if such a refresh fails
        // the blocking failure dialog appears and this screen closes.
        if (mMoodShare != null && !TextUtils.isEmpty(mMoodShare.id)) {
            new MyHttpRequest(MyUrl.IP + "shareController.do?getShare") {
                @Override
                public void onSuccess(String resultStr) {
                    JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                    if (jsonIsSuccess(result)) {
                        // When the activity is already finishing, control falls into the failure
                        // branch. loadShareFail then does nothing because of its own isFinishing
                        // check.
                        if (!isFinishing() && jsonObjNotNull(result)) {
                            MoodShare data = MyFunc.jsonParce(result.obj, MoodShare.class);
                            if (data != null) {
                                mMoodShare = data;
                                initData();
                            }
                        } else {
                            // Uses the server's message when there is one, otherwise a generic
                            // "may have been deleted" text.
                            loadShareFail((result != null && !TextUtils
                                            .isEmpty(result.msg)) ? result.msg
                                    : "数据加载失败，该分享可能已被删除");
                        }
                    } else {
                        loadShareFail((result != null && !TextUtils
                                .isEmpty(result.msg)) ? result.msg
                                : "数据加载失败，该分享可能已被删除");
                    }
                }

                @Override
                public void onFailure(String msg) {
                    loadShareFail(getString(R.string.toast_connect_fail));
                }

                @Override
                public void buildParams() {
                    addParam("id", mMoodShare.id);
                }
            };
        } else {
            loadShareFail("参数错误，数据加载失败");
        }
    }

    /**
     * Shows a non-cancelable dialog with only an OK button, and OK closes the screen, so the user
     * cannot stay on a share that failed to load. It is skipped while the activity is finishing.
     */
    private void loadShareFail(String tips) {
        if (!isFinishing()) {
            TipDialog mTipDialog = new TipDialog(this, new TipDialog.TipInterface() {

                @Override
                public void okClick() {
                    finish();
                }

                @Override
                public void cancelClick() {

                }
            });
            mTipDialog.setCancelable(false);
            mTipDialog.setTip(tips).hideCancelBtn().show();
        }
    }

    // 初始化详情数据
    private void initData() {
        // The literal text "null" is treated as no title, so the default title set in initView
        // stays.
        if (mMoodShare != null && !TextUtils.isEmpty(mMoodShare.title)
                && !mMoodShare.title.equals("null")) {
            titleText(mMoodShare.title);
        }
        // Rendering needs an id, a type and an author id. Without any of them the failure dialog
        // is shown instead.
        if (mMoodShare != null && !TextUtils.isEmpty(mMoodShare.id)
                && !TextUtils.isEmpty(mMoodShare.type) && !TextUtils.isEmpty(mMoodShare.userId)) {
            if (!isMyMoodShare && mMoodShare.userId.equals(PrefereUtil.getString(PrefereUtil.USERID))) {
                isMyMoodShare = true;
            }
            if (mMoodShare != null) {
                // 非空且不包含文本"null"
                if (!TextUtils.isEmpty(mMoodShare.attention)
                        && !mMoodShare.attention.contains("null")) {
                    if (mMoodShare.attention.equals("0")) {
                        btn_focus.setVisibility(View.VISIBLE);
                        btn_focus.setText("+ 关注");
                    } else if (mMoodShare.attention.equals("1")) {
                        btn_focus.setVisibility(View.VISIBLE);
                        btn_focus.setText("已关注");
                    } else if (mMoodShare.attention.equals("2")) {
                        btn_focus.setVisibility(View.VISIBLE);
                        btn_focus.setText("相互关注");
                    } else {
                        btn_focus.setVisibility(View.GONE);
                    }
                } else {
                    mMoodShare.attention = "0";
                    btn_focus.setVisibility(View.VISIBLE);
                    btn_focus.setText("+ 关注");
                }
            } else {
                btn_focus.setVisibility(View.GONE);
            }

            // This check runs after the attention block and decides the final visibility. The
            // button is shown for any author other than the current user, including attention
            // values the block above hid, and hidden for the user's own share.
            if (mMoodShare != null && mMoodShare.userId != null
                    && !mMoodShare.userId.equals(PrefereUtil.getString(PrefereUtil.USERID))) {
                btn_focus.setVisibility(View.VISIBLE);
            } else {
                btn_focus.setVisibility(View.GONE);
            }

            // 加载头像
            MyFunc.displayImage("http://203.0.113.10:8080/" + mMoodShare.userAttavar, iv_friend,
                    R.drawable.default_user_bg_img);

            tv_name.setText("" + mMoodShare.userName);

            // addTime is parsed with the pattern yyyy-MM-dd HH:mm:ss, and whatever FormatUtil
            // returns is shown as text.
            tv_time.setText("" + FormatUtil.StringToDate(mMoodShare.addTime, "yyyy-MM-dd HH:mm:ss"));

            if (!TextUtils.isEmpty(mMoodShare.content)) {
                tv_content.setVisibility(View.VISIBLE);
                tv_content.setText("" + mMoodShare.content);
            } else {
                tv_content.setVisibility(View.GONE);
            }

            // The type chooses which single media view is visible: grid, video thumbnail or web
            // view. text and unknown types show none of them. img and fresh both use the
            // attachment grid.
            if (mMoodShare.type.equals("text")) {
                gv_detail.setVisibility(View.GONE);
                iv_video.setVisibility(View.GONE);
                iv_video_flag.setVisibility(View.GONE);
                wv_content.setVisibility(View.GONE);
            } else if (mMoodShare.type.equals("img") || mMoodShare.type.equals("fresh")) {
                gv_detail.setVisibility(View.VISIBLE);
                iv_video.setVisibility(View.GONE);
                iv_video_flag.setVisibility(View.GONE);
                wv_content.setVisibility(View.GONE);

                MoodShareGridViewAdapter mMoodShareGridViewAdapter = new MoodShareGridViewAdapter(this,
                        mMoodShare.attachs);
                gv_detail.setAdapter(mMoodShareGridViewAdapter);
            } else if (mMoodShare.type.equals("video")) {
                gv_detail.setVisibility(View.GONE);
                iv_video.setVisibility(View.VISIBLE);
                iv_video_flag.setVisibility(View.VISIBLE);
                wv_content.setVisibility(View.GONE);

                // For video, attachUrl2 is the thumbnail and attachUrl1 the playable file.
                MyFunc.displayImage("http://203.0.113.10:8080/" + mMoodShare.attachUrl2, iv_video,
                        R.drawable.default_video_bg_img);

                // 设置LayoutParams
                iv_video.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                        MyConstant.videoLayoutHeight));

                iv_video.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String videoUrl = mMoodShare.attachUrl1;
                        if (!TextUtils.isEmpty(videoUrl)) {
                            // A video path that already contains an http or https scheme is used
                            // as it is. A relative path gets the same server prefix that is used
                            // for the images.
                            if (!videoUrl.contains("http://") && !videoUrl.contains("https://")) {
                                videoUrl = "http://203.0.113.10:8080/" + mMoodShare.attachUrl1;
                            }
                            // 开启视频界面
                            JudgeOpenOnlineVideoUtil.openVideo(ShareDetailActivity.this, videoUrl);
                        }
                    }
                });
            } else if (mMoodShare.type.equals("vr")) {
                tv_content.setVisibility(View.GONE);
                gv_detail.setVisibility(View.GONE);
                iv_video.setVisibility(View.VISIBLE);
                iv_video_flag.setVisibility(View.VISIBLE);
                wv_content.setVisibility(View.GONE);

                // For vr the thumbnail comes from attachUrl1 and the text view is hidden. A tap
                // opens the in-app browser with the title, the content and the whole share object.
                MyFunc.displayImage("http://203.0.113.10:8080/" + mMoodShare.attachUrl1, iv_video,
                        R.drawable.default_loading_rectangle_img);

                // 设置LayoutParams
                iv_video.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                        MyConstant.videoLayoutHeight));

                iv_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BrowserActivity.launche(ShareDetailActivity.this, mMoodShare.title,
                                mMoodShare.content, mMoodShare);
                    }
                });
            } else if (mMoodShare.type.equals("article")) {
                tv_content.setVisibility(View.GONE);
                gv_detail.setVisibility(View.GONE);
                iv_video.setVisibility(View.GONE);
                iv_video_flag.setVisibility(View.GONE);
                wv_content.setVisibility(View.VISIBLE);

                Tools.commonWebSetting(wv_content.getSettings());
                // Article content is HTML loaded straight into the web view with an empty base
                // URL, so it is not fetched from any address.
                wv_content.loadDataWithBaseURL("", mMoodShare.content, "text/html", "utf-8", "");
            } else {
                gv_detail.setVisibility(View.GONE);
                iv_video.setVisibility(View.GONE);
                iv_video_flag.setVisibility(View.GONE);
                wv_content.setVisibility(View.GONE);
            }

            tv_praise_num.setText("赞 (" + mMoodShare.praiseNum + ")");
            tv_comment_title_text.setText("评论 (" + mMoodShare.commentNum + ")");

            // The checkboxes mirror the model flags. Clicks pass the model flag, not the checkbox
            // state, to collectShare and praiseShare, and the success callbacks set the checkbox
            // again from the updated flag.
            if (mMoodShare.isCollect) {
                cb_collect.setChecked(true);
            } else {
                cb_collect.setChecked(false);
            }
            if (mMoodShare.isPraise) {
                cb_praise.setChecked(true);
            } else {
                cb_praise.setChecked(false);
            }

            // The listeners are re-attached on every initData, so they always act on the current
            // mMoodShare, even after it has been replaced.
            cb_collect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 判断是否登录，不需要登录，不需要自动跳转至登录界面
                    if (checkLogin(false)) {
                        collectShare(mMoodShare.isCollect);
                    }
                }
            });

            cb_praise.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 判断是否登录，不需要登录，不需要自动跳转至登录界面
                    if (checkLogin(false)) {
                        praiseShare(mMoodShare.isPraise);
                    }
                }
            });

            initPraiseData();
        } else {
            loadShareFail("数据加载失败，该分享可能已被删除");
        }
    }

    /**
     * Colours the like counter with the theme colour when the current user has liked the share,
     * and dark grey otherwise.
     */
    private void initPraiseData() {
        if (mMoodShare.isPraise) {
            tv_praise_num.setTextColor(getResources().getColor(R.color.theme));
        } else {
            tv_praise_num.setTextColor(Color.parseColor("#333333"));
        }
    }

    // 获取已赞用户
    private void loadPraiseData() {
        // Fetches the users who liked the share; no paging parameters are sent. On every response
        // that has an object, the avatar row is rebuilt from scratch with one inflated icon per
        // user. A response without an object leaves the row unchanged.
        new MyHttpRequest(MyUrl.IP + "shareController.do?praiseShareDatagrid") {

            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);

                // 返回处理结果信息
                jsonShowMsg(result);

                if (!isFinishing() && jsonObjNotNull(result)) {
                    MoodSharePraiseUser[] datas = MyFunc.jsonParce(result.obj, MoodSharePraiseUser[].class);

                    List<MoodSharePraiseUser> mMoodSharePraiseUserListTemp = new ArrayList<MoodSharePraiseUser>();
                    if (datas != null && datas.length > 0) {
                        mMoodSharePraiseUserListTemp.addAll(Arrays.asList(datas));
                    }

                    initPraiseData();

                    layoutImgContainer.removeAllViews();

                    if (mMoodSharePraiseUserListTemp != null
                            && mMoodSharePraiseUserListTemp.size() > 0) {
                        // The row only opens the full liker list when there is at least one liker,
                        // and the click is removed once the list is empty. praiseNum is passed
                        // along with the share id.
                        praise_layout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                MoodSharePraiseUserActivity.launche(ShareDetailActivity.this,
                                        mMoodShare.id, mMoodShare.praiseNum);
                            }
                        });

                        for (int i = 0; i < mMoodSharePraiseUserListTemp.size(); i++) {

                            View viewTemp = View.inflate(ShareDetailActivity.this,
                                    R.layout.share_praise_user_icon_layout, null);

                            ImageView iv_head = (ImageView) viewTemp.findViewById(R.id.iv_head);

                            MyFunc.displayImage("http://203.0.113.10:8080/"
                                    + mMoodSharePraiseUserListTemp.get(i).avatarUrl,
                                    iv_head, R.drawable.default_user_bg_img);

                            layoutImgContainer.addView(viewTemp);
                        }
                    } else {
                        praise_layout.setOnClickListener(null);
                    }

                }
            }

            @Override
            public void onFailure(String msg) {

                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("shareId", mMoodShare.id);
            }
        };
    }

    /**
     * Requests ten comments for the current page. The first page replaces the list and later pages
     * append to it. Example: page 1 returns 10 rows, so the list holds 10 and page becomes 2. A
     * pull-up then fetches pageNo 2; if that returns 4 rows the list holds 14 and page becomes 3.
     */
    private void loadCommentData() {
        new MyHttpRequest(MyUrl.IP + "shareController.do?commentShareDatagrid") {

            @Override
            public void onSuccess(String resultStr) {
                // Called first on every success and on failure, so the pull indicator always
                // closes whatever the outcome.
                pull_refresh_scrollview.onRefreshComplete();

                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);

                if (!isFinishing() && jsonObjNotNull(result)) {
                    MoodComment[] datas = MyFunc.jsonParce(result.obj, MoodComment[].class);

                    List<MoodComment> mMoodCommentListTemp = new ArrayList<MoodComment>();
                    if (datas != null && datas.length > 0) {
                        mMoodCommentListTemp.addAll(Arrays.asList(datas));
                    }

                    if (mMoodCommentListTemp != null && mMoodCommentListTemp.size() > 0) {
                        listview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);

                        // 判断返回数据的页数是否为第一页
                        if (page == 1) {
                            // The clear happens before page is incremented, so only a response for
                            // page 1 wipes older rows.
                            mMoodCommentList.clear();
                        }
                        page++;

                        mMoodCommentList.addAll(mMoodCommentListTemp);
                        // 至少返回一条数据
                        // 判断listview是否已绑定适配器
                        if (mMoodCommentAdapter == null) {

                            mMoodCommentAdapter = new MoodCommentAdapter(
                                    ShareDetailActivity.this, mMoodCommentList);
                            listview_data_layout.setAdapter(mMoodCommentAdapter);
                        } else {
                            mMoodCommentAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // 判断返回数据的页数是否为第一页
                        if (page >= 2) {
                            showToast("没有更多数据了");
                        } else {
                            listview_data_layout.setVisibility(View.GONE);
                            null_data_layout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // 判断返回数据的页数是否为第一页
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
                addParam("pageNo", "" + page);
                addParam("pageSize", "10");
                addParam("shareId", "" + mMoodShare.id);
            }
        };
    }

    /**
     * Handles the header and comment-title taps as well as the popup items, because the popup was
     * built with this activity as its listener. Every popup item dismisses the popup first.
     * Delete, report, praise and collect are then guarded by checkLogin; share is not.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_layout:
                // 判断是否登录，不需要登录，不需要自动跳转至登录界面
                if (checkLogin(false)) {
                    GoToFriendUtil.goToDetail(ShareDetailActivity.this, mMoodShare.userId,
                            mMoodShare.userType);
                }
                break;
            case R.id.tv_comment_title_text:
                // 判断是否登录，不需要登录，不需要自动跳转至登录界面
                if (checkLogin(false)) {
                    // 直接评论分享
                    commentId = "";
                    et_comment_content.setHint("在这里输入评论内容哦");
                }
                break;
            case R.id.delete:
                if (mMoodShareMorePopupWindow != null) {
                    mMoodShareMorePopupWindow.dismiss();
                }
                // 判断是否登录，不需要登录，不需要自动跳转至登录界面
                if (checkLogin(false)) {
                    deleteShare();
                }
                break;
            case R.id.report:
                if (mMoodShareMorePopupWindow != null) {
                    mMoodShareMorePopupWindow.dismiss();
                }
                // 判断是否登录，不需要登录，不需要自动跳转至登录界面
                if (checkLogin(false)) {
                    // The report screen gets the number 3 together with the share id.
                    ReportActivity.launche(this, 3, mMoodShare.id);
                }
                break;
            case R.id.share:
                if (mMoodShareMorePopupWindow != null) {
                    mMoodShareMorePopupWindow.dismiss();
                }
                // vr shares pass the content itself as the link. The listed types share a server
                // page built from the share id and the stored recommend code, with the title
                // falling back to the author's name. Every other type, such as fresh, uses the
                // content cut to its first 20 characters as the title: a 35-character text becomes
                // a 20-character title.
                if (mMoodShare.type.equals("vr")) {
                    // 分享框属性赋值
                    ShareBean share = new ShareBean(mMoodShare.title,
                            "分享 " + mMoodShare.userName + " 的VR视频",
                            mMoodShare.content, R.drawable.ic_logo);
                    ShareUtil.share(this, share);
                } else if (mMoodShare.type.equals("article") || mMoodShare.type.equals("media")
                        || mMoodShare.type.equals("text") || mMoodShare.type.equals("img")
                        || mMoodShare.type.equals("video")) {
                    String title = TextUtils.isEmpty(mMoodShare.title) ? "来自 " + mMoodShare.userName
                            + " 的分享"
                            : mMoodShare.title;
                    // 分享框属性赋值
                    ShareBean share = new ShareBean(title,
                            "分享 " + mMoodShare.userName + " 的图文",
                            MyUrl.IP + "wapShareController.do?sharePageWx&id="
                                    + mMoodShare.id + "&code=" + PrefereUtil.getString(PrefereUtil.RECOMMENDCODE),
                            R.drawable.ic_logo);
                    ShareUtil.share(this, share);
                } else {
                    String shareContent = mMoodShare.content;
                    if (!TextUtils.isEmpty(shareContent) && !shareContent.equals("null")
                            && shareContent.length() > 20) {
                        shareContent = shareContent.substring(0, 20);
                    }
                    // 分享框属性赋值
                    ShareBean share = new ShareBean(shareContent,
                            "分享 " + mMoodShare.userName + " 的图文",
                            mMoodShare.content, R.drawable.ic_logo);
                    ShareUtil.share(this, share);
                }
                break;
            case R.id.praise:
                if (mMoodShareMorePopupWindow != null) {
                    mMoodShareMorePopupWindow.dismiss();
                }
                // 判断是否登录，不需要登录，不需要自动跳转至登录界面
                if (checkLogin(false)) {
                    praiseShare(mMoodShare.isPraise);
                }
                break;
            case R.id.collect:
                if (mMoodShareMorePopupWindow != null) {
                    mMoodShareMorePopupWindow.dismiss();
                }
                // 判断是否登录，不需要登录，不需要自动跳转至登录界面
                if (checkLogin(false)) {
                    collectShare(mMoodShare.isCollect);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared by commentShare and deleteShare. Each call replaces it with a new dialog, and the
     * callbacks hide whichever dialog the field holds at that moment.
     */
    private CommitProgress cp;

    // 评论内容
    private void commentShare() {
        // Posts a comment, or a reply when commentId is non-empty. On success it broadcasts the
        // change, reloads comment page 1, clears the input, resets the reply target and reloads
        // the detail for the new count. The input is cleared only after success because
        // buildParams reads the text when the request is built.
        cp = new CommitProgress(this, "正在提交");
        new MyHttpRequest(MyUrl.IP + "shareController.do?commentShare") {
            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                jsonShowMsg(result);

                if (jsonIsSuccess(result)) {
                    Intent intent = new Intent();
                    intent.setAction(BroadcastConstant.Main_Update_MoodShare);
                    intent.putExtra("id", mMoodShare.id);
                    intent.putExtra("option", "comment");
                    sendBroadcast(intent);

                    // 加载第一页
                    page = 1;
                    loadCommentData();

                    et_comment_content.setText("");
                    // 恢复为直接评论分享
                    commentId = "";
                    et_comment_content.setHint("在这里输入评论内容哦");

                    loadDetailData();
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("type", "comment");
                // The text is converted with EmojiUtil.str2Unicode before sending. An empty
                // commentId marks a top-level comment.
                addParam("content", EmojiUtil.str2Unicode(et_comment_content.getText().toString()));
                addParam("commentId", commentId);
                addParam("shareId", mMoodShare.id);
            }
        };
    }

    // 收藏分享
    private void collectShare(final boolean currentIsCollect) {
        // The endpoint is chosen from the collect state passed in, so each call flips the state.
        // On success the model flag and the checkbox are set to the new state, and listeners get
        // "collect" or "cancel_collect".
        final CommitProgress cp = new CommitProgress(this, "正在提交");
        String url = "";
        if (currentIsCollect) {
            url = "shareController.do?cancelColect";
        } else {
            url = "shareController.do?collect";
        }
        new MyHttpRequest(MyUrl.IP + url) {

            @Override
            public void onSuccess(String resultStr) {
                cp.hide();

                if (mMoodShareMorePopupWindow != null) {
                    mMoodShareMorePopupWindow.dismiss();
                }
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                jsonShowMsg(result);

                if (jsonIsSuccess(result)) {
                    if (currentIsCollect) {
                        mMoodShare.isCollect = false;
                        if (mMoodShare.isCollect) {
                            cb_collect.setChecked(true);
                        } else {
                            cb_collect.setChecked(false);
                        }

                        Intent intent = new Intent();
                        intent.setAction(BroadcastConstant.Main_Update_MoodShare);
                        intent.putExtra("id", mMoodShare.id);
                        intent.putExtra("option", "cancel_collect");
                        // When opened from the collected list, a cancel also carries other=delete
                        // and closes the screen, so the row disappears from the list behind it.
                        // The broadcast is sent before finish.
                        if (isAlreadyCollect) {
                            // 从已收藏列表进入时，取消收藏后通知删除该条数据并关闭界面
                            intent.putExtra("other", "delete");
                            sendBroadcast(intent);

                            finish();
                        } else {
                            sendBroadcast(intent);
                        }
                    } else {
                        mMoodShare.isCollect = true;
                        if (mMoodShare.isCollect) {
                            cb_collect.setChecked(true);
                        } else {
                            cb_collect.setChecked(false);
                        }

                        Intent intent = new Intent();
                        intent.setAction(BroadcastConstant.Main_Update_MoodShare);
                        intent.putExtra("id", mMoodShare.id);
                        intent.putExtra("option", "collect");
                        sendBroadcast(intent);
                    }
                }

            }

            @Override
            public void onFailure(String msg) {
                cp.hide();

                if (mMoodShareMorePopupWindow != null) {
                    mMoodShareMorePopupWindow.dismiss();
                }
                Toast.makeText(ShareDetailActivity.this, R.string.toast_connect_fail,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void buildParams() {
                addParam("id", mMoodShare.id);
            }
        };
    }

    // 点赞分享
    private void praiseShare(final boolean currentIsPraise) {
        // Likes or unlikes depending on the state passed in. On success it broadcasts the change
        // and reloads the likers and the detail. The flag and checkbox are flipped on the current
        // object straight away; the detail response later replaces mMoodShare with the server's
        // copy.
        final CommitProgress cp = new CommitProgress(this, "正在提交");
        String url = "";
        if (currentIsPraise) {
            url = "shareController.do?cancelPraise";
        } else {
            url = "shareController.do?praise";
        }
        new MyHttpRequest(MyUrl.IP + url) {

            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                if (mMoodShareMorePopupWindow != null) {
                    mMoodShareMorePopupWindow.dismiss();
                }
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                jsonShowMsg(result);

                if (jsonIsSuccess(result)) {
                    Intent intent = new Intent();
                    intent.setAction(BroadcastConstant.Main_Update_MoodShare);
                    intent.putExtra("id", mMoodShare.id);
                    if (currentIsPraise) {
                        intent.putExtra("option", "cancel_praise");
                    } else {
                        intent.putExtra("option", "praise");
                    }
                    sendBroadcast(intent);

                    loadPraiseData();
                    loadDetailData();

                    if (currentIsPraise) {
                        mMoodShare.isPraise = false;
                    } else {
                        mMoodShare.isPraise = true;
                    }
                    if (mMoodShare.isPraise) {
                        cb_praise.setChecked(true);
                    } else {
                        cb_praise.setChecked(false);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                if (mMoodShareMorePopupWindow != null) {
                    mMoodShareMorePopupWindow.dismiss();
                }
                Toast.makeText(ShareDetailActivity.this, R.string.toast_connect_fail,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void buildParams() {
                addParam("id", mMoodShare.id);
            }
        };
    }

    /**
     * Deletes the share. The id is sent under the parameter name ids. On success listeners get
     * option "delete" and this screen closes; on failure it stays open with a toast.
     */
    private void deleteShare() {
        cp = new CommitProgress(this, "正在提交");
        new MyHttpRequest(MyUrl.IP + "shareController.do?delete") {
            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                jsonShowMsg(result);

                if (jsonIsSuccess(result)) {
                    Intent intent = new Intent();
                    intent.setAction(BroadcastConstant.Main_Update_MoodShare);
                    intent.putExtra("id", mMoodShare.id);
                    intent.putExtra("option", "delete");
                    sendBroadcast(intent);

                    finish();
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("ids", mMoodShare.id);
            }
        };
    }
}
