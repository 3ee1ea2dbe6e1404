/*
 * The chat home screen. onCreate registers a contacts-update receiver, starts CMRobotRecordService
 * and a one-shot location fix, then either sends a logged-out user to login or auto-logs in and
 * picks one path: a conflict dialog, an account-removed dialog, or the normal start (battery
 * exemption request, online parameters, update check). initView builds the title bar, the three
 * middle buttons and the conversation list fragment, painting background and avatar from cached
 * preferences. Each onResume attaches the chat message listener and, after 1.5 s, loadData
 * refreshes config and fragment subtitles from the server. onStop detaches the listener, and
 * onDestroy undoes what onCreate started.
 */
package com.telbera.meshequ.activity.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.LocationSource;
import com.bubble.popupwindow.BubblePopupWindow;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.db.InviteMessgeDao;
import com.hyphenate.chatuidemo.ui.ConversationListFragment;
import com.hyphenate.easeui.database.FriendProvider;
import com.hyphenate.easeui.database.FriendSqlBean;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.sunflower.OnlineConfigListener;
import com.seldania.chat.CMApplication;
import com.seldania.chat.service.CMRobotRecordService;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.contacts.ContactsActivity;
import com.telbera.meshequ.activity.contacts.SearchFriendsActivity;
import com.telbera.meshequ.activity.group.CreateGroupActivity;
import com.telbera.meshequ.activity.other.SearchAllActivity;
import com.telbera.meshequ.activity.person.PersonSettingActivity;
import com.telbera.meshequ.activity.setting.UpdateDialogActivity;
import com.telbera.meshequ.activity.share.FindActivity;
import com.telbera.meshequ.adapter.PopWindowFunctionSelectAdapter;
import com.telbera.meshequ.bean.ConfigBean;
import com.telbera.meshequ.bean.ConfigFeatureBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.NoticeMessage;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.popupwindow.ShareThingsPopupWindow;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.LogUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PopWindowFunctionUtils;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.ScreenUtil;
import com.telbera.meshequ.util.Tools;
import com.zxing.android.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 聊天首页
public class HomePageActivity extends BaseActivity implements AMapLocationListener, LocationSource {
    private static final String TAG = HomePageActivity.class.getSimpleName();
    /**
     * Time in ms of the last back press that showed the exit hint; starting at 0 makes the first
     * press always show the hint, because currentTimeMillis minus 0 is far above 2000.
     */
    private long mExitTime = 0;
    /**
     * Set to true only in showConflictDialog, just before the dialog is shown; saved under
     * "conflict" so a recreated activity shows the dialog again, and it stops onResume from
     * refreshing the unread count.
     */
    public boolean isConflict = false;
    /**
     * Account-removed counterpart of isConflict, saved under "account_removed" and exposed through
     * getCurrentAccountRemoved.
     */
    private boolean isCurrentAccountRemoved = false;
    /**
     * Cleared by either dialog button; onNewIntent reads it so a second conflict intent does not
     * show the dialog again while it is still up.
     */
    private boolean isConflictDialogShow = false; // 是否在显示冲突Dialog
    private boolean isAccountRemovedDialogShow = false; // 是否在显示账号移除Dialog
    /**
     * Built lazily and reused while it stays non-null; okClick sets it to null, so the next
     * conflict builds a fresh dialog.
     */
    private TipDialog conflictBuilder;
    private TipDialog accountRemovedBuilder;
    /**
     * Written only inside updateUnreadAddressLable on the UI thread; forced to 0 when the user is
     * logged out.
     */
    private int unReadMsgCount = 0;

    /**
     * Created in initView; getUnreadAddressCountTotal dereferences it, so that method must not run
     * before initView.
     */
    private InviteMessgeDao inviteMessgeDao;
    private FragmentManager mFragmentManager;
    /**
     * Reused from the fragment manager when one is already in the container; the loadData
     * callbacks write its two subtitle lines.
     */
    private ConversationListFragment conversationListFragment;

    // 广播接收者
    private Receiver mReceiver;

    /**
     * Full-width background banner whose height is MyConstant.bannerHeight.
     */
    private ImageView mOneImageView;

    /**
     * Only one of iv_header and iv_system_figure is visible at a time: figure type 0 shows
     * iv_header, any other value shows iv_system_figure.
     */
    private ImageView iv_header;
    private ImageView iv_system_figure;

    // 定位相关
    private AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption;

    // title
    private ImageView ib_top_left;
    private ImageView ib_top_right;
    private EditText et_top_input;

    // 发现、分享、设置按钮
    protected LinearLayout ll_robot_mid_faxian_layout;
    protected LinearLayout ll_robot_mid_share_layout;
    protected LinearLayout ll_robot_mid_setting_layout;

    /**
     * Replaced each time the top-left menu opens, because initPopView builds a new adapter from
     * the freshly fetched list.
     */
    private PopWindowFunctionSelectAdapter dropDownAdapter;

    /**
     * At most one menu popup is kept: initPopView dismisses a showing one before replacing it, and
     * an item click dismisses it.
     */
    private BubblePopupWindow topMorePopView;

    // 分享
    private ShareThingsPopupWindow mShareThingsPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册广播接收者，监听联系人更新
        IntentFilter intentFilter = new IntentFilter();
        // The receiver is registered before the login check, so it exists even when the logged-out
        // path finishes at once; onDestroy always unregisters it, and unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        intentFilter.addAction(BroadcastConstant.Update_Contacts);// 设置action
        mReceiver = new Receiver();
        registerReceiver(mReceiver, intentFilter);

        //启动服务
        Intent intent = new Intent(CMApplication.applicationContext, CMRobotRecordService.class);
        // Started on every creation, also when the user is logged out; onDestroy stops it.
        CMApplication.applicationContext.startService(intent);

        // 开启定位
        startGetLocation();

        // Location starts before this check; onLocationChanged uploads the position only while
        // logged in.
        if (Tools.isUnLogin()) {
            // 未登录跳转到登录页面
            AppUtil.toLogin();
            // finish still leads to onDestroy, which deactivates location, unregisters the
            // receiver and stops the service.
            finish();
        } else {
            // 自动登录
            MyHttpRequest.autoLogin(null);

            // 判断当前页面是否有冲突
            if ((savedInstanceState != null && savedInstanceState.getBoolean("conflict", false)) || getIntent()
                    .getBooleanExtra("conflict", false)) {
                showConflictDialog();
            } else if ((savedInstanceState != null && savedInstanceState.getBoolean("account_removed", false)) ||
                    getIntent().getBooleanExtra("account_removed", false)) {
                showAccountRemovedDialog();
            } else if (PrefereUtil.getBoolean(PrefereUtil.IS_IN_LINE, true) == false) {
                // 判断当前页面是否已经注销
                showConflictDialog();
            } else {
                // 请求将应用加入电池优化白名单
                if (Build.VERSION.SDK_INT >= 23) {
                    String packageName = getPackageName();
                    PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                    if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                        // startActivity throws ActivityNotFoundException when no settings screen
                        // handles the action, so it is wrapped to keep onCreate going.
                        try {
                            Intent batteryIntent = new Intent();
                            batteryIntent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                            batteryIntent.setData(Uri.parse("package:" + packageName));
                            startActivity(batteryIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // 讯飞在线参数
                FlowerCollector.updateOnlineConfig(this, new OnlineConfigListener() {
                    @Override
                    public void onDataReceived(JSONObject jsonobject) {
                        if (jsonobject != null) {
                            LogUtil.d("在线参数有更新");
                            try {
                                // Both keys are read with getString, which throws JSONException
                                // when a key is missing; because they share one try, a missing
                                // TURING_HTTP_APIKEY also skips reading TURING_HTTP_URL.
                                String TURING_HTTP_APIKEY = jsonobject.getString("TURING_HTTP_APIKEY");
                                // Empty values never overwrite what is already stored.
                                if (!TextUtils.isEmpty(TURING_HTTP_APIKEY)) {
                                    PrefereUtil.putString("TURING_HTTP_APIKEY", TURING_HTTP_APIKEY);
                                }
                                String TURING_HTTP_URL = jsonobject.getString("TURING_HTTP_URL");
                                if (!TextUtils.isEmpty(TURING_HTTP_URL)) {
                                    // Every '#' becomes '/', for example "a#b#c" is stored as
                                    // "a/b/c".
                                    TURING_HTTP_URL = TURING_HTTP_URL.replace("#", "/");
                                    PrefereUtil.putString("TURING_HTTP_URL", TURING_HTTP_URL);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            LogUtil.d("OnlineConfig jsonobject == null");
                        }
                    }
                });

                // 进行版本更新提醒
                noticeUpdate();
            }
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_homepage);

        ib_top_left = (ImageView) findViewById(R.id.ib_top_left);
        ib_top_right = (ImageView) findViewById(R.id.ib_top_right);

        et_top_input = (EditText) findViewById(R.id.et_top_input);

        // 左上角 Menu
        ib_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<HashMap<String, Object>> dropDownData;
                dropDownData = PopWindowFunctionUtils.getMainFunction(HomePageActivity.this);
                initPopView(ib_top_left, dropDownData);
            }
        });
        // 右上角 联系人
        ib_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               openActivity(ContactsActivity.class);
            }
        });

        // 搜索
        et_top_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(SearchAllActivity.class);
            }
        });

        // 发现、分享、设置按钮
        ll_robot_mid_faxian_layout = (LinearLayout) findViewById(R.id.ll_robot_mid_faxian_layout);
        ll_robot_mid_share_layout = (LinearLayout) findViewById(R.id.ll_robot_mid_share_layout);
        ll_robot_mid_setting_layout = (LinearLayout) findViewById(R.id.ll_robot_mid_setting_layout);

        // 发现
        ll_robot_mid_faxian_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(FindActivity.class);
            }
        });
        // 分享
        ll_robot_mid_share_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShareThingsPopupWindow != null) {
                    mShareThingsPopupWindow.dismiss();
                }
                // The popup is anchored to R.id.root at bottom centre with no offset.
                mShareThingsPopupWindow = new ShareThingsPopupWindow(HomePageActivity.this);
                mShareThingsPopupWindow.showAtLocation((View) findViewById(R.id.root),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        // 设置
        ll_robot_mid_setting_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(PersonSettingActivity.class);
            }
        });

        // 申请与通知消息
        inviteMessgeDao = new InviteMessgeDao(this);

        // Fragment
        mFragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the fragment into fragment_container;
        // looking it up first stops a second copy being added on top.
        if (conversationListFragment == null) {
            conversationListFragment = (ConversationListFragment) mFragmentManager.findFragmentById(R.id.fragment_container);
        }
        if (conversationListFragment == null) {
            conversationListFragment = new ConversationListFragment();
            // commitAllowingStateLoss lets the add go through even after the state has been saved.
            mFragmentManager.beginTransaction().add(R.id.fragment_container, conversationListFragment)
                    .commitAllowingStateLoss();
        }
        // Runs the pending add at once, so the fragment is attached before the delayed loadData
        // writes its subtitles.
        mFragmentManager.executePendingTransactions();

        iv_header = (ImageView) findViewById(R.id.iv_header);
        iv_system_figure = (ImageView) findViewById(R.id.iv_system_figure);

        // 自定义大背景图片
        mOneImageView = (ImageView) findViewById(R.id.mOneImageView);
        mOneImageView.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                MyConstant.bannerHeight));
        // The cached server-relative path is appended to a fixed server base; the drawable is the
        // placeholder passed to MyFunc.displayImage.
        MyFunc.displayImage("http://203.0.113.10:8080/" + PrefereUtil.getString(PrefereUtil.BACKGROUNDURL), mOneImageView, R.drawable.default_robot_platform_background);
        // FIGURETYPE defaults to 0, so a first launch shows the user avatar; both branches load
        // AVATARURL and differ only in the target view. loadData later overwrites the type with
        // the server value.
        if (PrefereUtil.getInt(PrefereUtil.FIGURETYPE, 0) == 0) {
            iv_header.setVisibility(View.VISIBLE);
            iv_system_figure.setVisibility(View.GONE);
            MyFunc.displayImage("http://203.0.113.10:8080/" + PrefereUtil.getString(PrefereUtil.AVATARURL), iv_header, R.drawable.default_user_bg_img);
        } else {
            iv_header.setVisibility(View.GONE);
            iv_system_figure.setVisibility(View.VISIBLE);
            MyFunc.displayImage("http://203.0.113.10:8080/" + PrefereUtil.getString(PrefereUtil.AVATARURL), iv_system_figure, R.drawable.default_user_bg_img);
        }
    }

    /**
     * Builds two server requests, one for the user configuration and one for the message list,
     * then sets the AI subtitle from local chat data; callbacks may arrive after the user has
     * left, hence the isFinishing checks.
     */
    private void loadData() {
        // 获取用户配置
        new MyHttpRequest(MyUrl.IP + "userPositionController.do?getUserConfiguration") {
            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // Needs the activity to be alive, a success flag and a non-null obj; otherwise
                // nothing changes, neither views nor preferences.
                if (isFinishing() || !jsonIsSuccess(result) || !jsonObjNotNull(result)) {
                    return;
                }
                ConfigBean dataObj = MyFunc.jsonParce(result.obj, ConfigBean.class);
                if (dataObj != null) {
                    ConfigFeatureBean config = dataObj.configInfo;
                    if (config != null) {
                        // 背景
                        if (config.galleryId == 0) {
                            MyFunc.displayImage("http://203.0.113.10:8080/" + config.userGalleryPath, mOneImageView, R.drawable.default_robot_platform_background);
                            if (!TextUtils.isEmpty(config.userGalleryPath)) {
                                PrefereUtil.putInt(PrefereUtil.BACKGROUNDTYPE, 1);
                                PrefereUtil.putString(PrefereUtil.BACKGROUNDURL, config.userGalleryPath);
                            }
                        } else {
                            MyFunc.displayImage("http://203.0.113.10:8080/" + config.galleryUserPath, mOneImageView, R.drawable.default_robot_platform_background);
                            if (!TextUtils.isEmpty(config.galleryUserPath)) {
                                PrefereUtil.putInt(PrefereUtil.BACKGROUNDTYPE, 0);
                                PrefereUtil.putString(PrefereUtil.BACKGROUNDURL, config.galleryUserPath);
                            }
                        }

                        // Stored before the views are switched so the next initView starts with
                        // the same figure choice.
                        PrefereUtil.putInt(PrefereUtil.FIGURETYPE, config.userFigureType);
                        if (config.userFigureType == 0) { // 用户头像
                            iv_header.setVisibility(View.VISIBLE);
                            iv_system_figure.setVisibility(View.GONE);
                            MyFunc.displayImage("http://203.0.113.10:8080/" + PrefereUtil.getString(PrefereUtil.AVATARURL), iv_header, R.drawable.default_user_bg_img);
                        } else { // 系统形象
                            iv_header.setVisibility(View.GONE);
                            iv_system_figure.setVisibility(View.VISIBLE);
                            MyFunc.displayImage("http://203.0.113.10:8080/" + PrefereUtil.getString(PrefereUtil.AVATARURL), iv_system_figure, R.drawable.default_user_bg_img);
                        }

                        // 更新好友表
                        FriendSqlBean mFriendSqlBean = new FriendSqlBean();
                        mFriendSqlBean.setUserId(PrefereUtil.getString(PrefereUtil.USERID));
                        mFriendSqlBean.setUserName(PrefereUtil.getString(PrefereUtil.USERNAME));
                        mFriendSqlBean.setAvatarUrl(PrefereUtil.getString(PrefereUtil.AVATARURL));
                        mFriendSqlBean.setUserType(PrefereUtil.getInt(PrefereUtil.USERTYPE, 0));
                        FriendProvider.saveOrUpdate(mFriendSqlBean);

                        // 语音
                        if (!(TextUtils.isEmpty(config.parame) || config.parame.contains("null"))) {
                            PrefereUtil.putInt(PrefereUtil.VOICETYPE, config.voiceType);
                            PrefereUtil.putString(PrefereUtil.VOICEPARAME, config.parame);
                        }
                        // 机器人 ID
                        if (!(TextUtils.isEmpty(dataObj.WW) || dataObj.WW.contains("null"))) {
                            PrefereUtil.putString(PrefereUtil.ROBOTNUMBER, dataObj.WW);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void buildParams() {
                addParam("userId", PrefereUtil.getString(PrefereUtil.USERID));
                // The request sends the stored user id with type "2".
                addParam("type", "2");
            }
        };

        // 获取消息
        new MyHttpRequest(MyUrl.IP + "messageController.do?getMessageList") {
            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // Only a non-null obj is required here, not a success flag; a finishing activity
                // or a missing obj both give the placeholder text.
                if (isFinishing() || !jsonObjNotNull(result)) {
                    conversationListFragment.setMsgSubContent("暂时没有新消息");
                } else {
                    NoticeMessage[] datas = MyFunc.jsonParce(result.obj, NoticeMessage[].class);
                    ArrayList<NoticeMessage> listTemp = new ArrayList<>();
                    if (datas != null && datas.length > 0) {
                        listTemp.addAll(Arrays.asList(datas));
                        // Only the first message's content is shown, and the literal text "null"
                        // counts as empty.
                        String content = listTemp.get(0).getContent();
                        if (TextUtils.isEmpty(content) || content.equals("null")) {
                            conversationListFragment.setMsgSubContent("暂时没有新消息");
                        } else {
                            conversationListFragment.setMsgSubContent(content);
                        }
                    } else {
                        conversationListFragment.setMsgSubContent("暂时没有新消息");
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // Any request failure replaces the subtitle with the network-error text.
                conversationListFragment.setMsgSubContent("网络异常，加载失败");
            }

            @Override
            public void buildParams() {
            }
        };

        // 获取最近聊天记录
        if (CMApplication.mRobotChatDatas.size() >= 2) {
            conversationListFragment.setAiSubContent(CMApplication.mRobotChatDatas.get(CMApplication.mRobotChatDatas.size() - 1).getContentShow());
        } else {
            conversationListFragment.setAiSubContent("附近有什么好吃的？");
        }
    }


    /**
     * 左上角加号按钮的pop功能菜单项
     */
    private void initPopView(View parent, final List<HashMap<String, Object>> list) {
        dropDownAdapter = new PopWindowFunctionSelectAdapter(this, list);
        // The list is 150 dp wide, converted to px; the same value feeds the popup's horizontal
        // offset below.
        int listViewWidthPx = ScreenUtil.dipToPx(this, 150);

        // 创建listView的时候设置参数
        ListView listView = new ListView(this);
        // 设置分隔符
        listView.setDivider(new ColorDrawable(Color.GRAY));
        // 设置默认背景颜色
        listView.setCacheColorHint(Color.parseColor("#00000000"));
        // 设置选择器
        listView.setSelector(getResources().getDrawable(R.drawable.listview_item_selecter));
        // 设置分隔符高度
        listView.setDividerHeight(1);
        listView.setLayoutParams(new LinearLayout.LayoutParams(listViewWidthPx, LinearLayout.LayoutParams.WRAP_CONTENT));
        listView.setAdapter(dropDownAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                topMorePopView.dismiss();
                // Items are matched by their displayed "name" text, so a changed label in
                // PopWindowFunctionUtils makes its tap do nothing. Group chat and user search
                // require checkLogin(false); the QR scanner opens without it.
                if (list.get(i).get("name").equals("发起群聊")) {
                    if (checkLogin(false)) {
                        openActivity(CreateGroupActivity.class);
                    }
                } else if (list.get(i).get("name").equals("搜索用户")) {
                    if (checkLogin(false)) {
                        openActivity(SearchFriendsActivity.class);
                    }
                } else if (list.get(i).get("name").equals("二维码扫描")) {
                    openActivity(CaptureActivity.class);
                } else if (list.get(i).get("name").equals("AR扫一扫")) {
                    showToast("敬请期待");
                }
            }
        });

        // 清除原有的view
        if (topMorePopView != null && topMorePopView.isShowing()) {
            topMorePopView.dismiss();
        }
        topMorePopView = new BubblePopupWindow(this);
        topMorePopView.setBubbleView(listView, false);
        topMorePopView.setFocusable(true);
        topMorePopView.setOutsideTouchable(true);
        // The third argument is -150 dp + 138 dp = -12 dp in px; the second is 25 dp.
        topMorePopView.showDown(parent, ScreenUtil.dipToPx(this, 25), -listViewWidthPx + ScreenUtil.dipToPx(this, 138), 0);
    }

    // 监听消息列表，刷新消息列表
    EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // 提示新消息
            for (EMMessage message : messages) {
                // Each message in the batch plays its own notification, followed by one refresh
                // for the whole batch.
                DemoHelper.getInstance().getNotifier().vibrateAndPlayTone(message);
            }

            refreshUIWithMessage();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            // Command and recalled messages also refresh; read, delivered and changed events do
            // nothing.
            refreshUIWithMessage();
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> message) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
            refreshUIWithMessage();
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    private void refreshUIWithMessage() {
        // Posting to the UI thread lets callers on any thread touch the fragment.
        runOnUiThread(new Runnable() {
            public void run() {
                // 刷新未读数及会话列表
                updateUnreadAddressLable();
                if (conversationListFragment != null) {
                    conversationListFragment.refresh();
                }
            }
        });
    }

    public boolean getCurrentAccountRemoved() {
        return isCurrentAccountRemoved;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skipped after a conflict or removal, because the account has already been logged out by
        // then.
        if (!isConflict && !isCurrentAccountRemoved) {
            updateUnreadAddressLable();
        }

        DemoHelper sdkHelper = DemoHelper.getInstance();
        // pushActivity here is matched by popActivity in onStop.
        sdkHelper.pushActivity(this);

        // 添加消息者监听
        EMClient.getInstance().chatManager().addMessageListener(messageListener);

        // The Handler is bound to the main thread and is not cancelled in onStop, so loadData can
        // run after the screen has been left; login is checked again when it fires, and the
        // request callbacks check isFinishing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!Tools.isUnLogin()) {
                    loadData();
                }
            }
        }, 1500);
    }

    @Override
    protected void onStop() {
        if (messageListener != null) {
            EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        }
        DemoHelper sdkHelper = DemoHelper.getInstance();
        sdkHelper.popActivity(this);

        super.onStop();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of a back press counts; returning true stops the default back
        // handling from finishing the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event
                .getRepeatCount() == 0) {
            // Example: a press at t=10000 shows the hint and stores 10000; a press at 11500 (1500
            // ≤ 2000) finishes; a press at 12500 instead would show the hint again.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys match the ones onCreate reads from savedInstanceState.
        outState.putBoolean("conflict", isConflict);
        outState.putBoolean("account_removed", isCurrentAccountRemoved);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The show flags stop a repeat dialog while one is already up; conflict is checked first.
        if (intent.getBooleanExtra("conflict", false) && !isConflictDialogShow) {
            showConflictDialog();
        } else if (intent.getBooleanExtra("account_removed", false) && !isAccountRemovedDialogShow) {
            showAccountRemovedDialog();
        }
    }

    /**
     * 显示帐号在别处登录dialog
     */
    private void showConflictDialog() {
        // 类似于登录退出，又放到本地
        PrefereUtil.putBoolean(PrefereUtil.IS_IN_LINE, false);

        // The flag and the logout happen before the dialog is built, so the session ends even when
        // no dialog can be shown.
        isConflictDialogShow = true;
        DemoHelper.getInstance().logout(true, null);
        String logoffTip = getResources().getString(R.string.Logoff_notification);
        // When finishing, only the logout and the IS_IN_LINE flag take effect.
        if (!this.isFinishing()) {
            try {
                if (conflictBuilder == null) {
                    conflictBuilder = new TipDialog(this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            isConflictDialogShow = false;
                            conflictBuilder = null;
                            logOut();
                        }

                        @Override
                        public void cancelClick() {
                            isConflictDialogShow = false;
                        }
                    });
                    // With the cancel button hidden and the dialog not cancelable, okClick is the
                    // normal way out, and it calls logOut.
                    conflictBuilder.hideCancelBtn()
                            .setTip(logoffTip + "\n\n" + getString(R.string.connect_conflict) + "\n");
                    conflictBuilder.setCancelable(false);
                }
                // isConflict is set only after the dialog exists; any exception while building or
                // showing it is logged and leaves the flag unchanged.
                isConflict = true;
                conflictBuilder.show();
            } catch (Exception e) {
                LogUtil.e(TAG, "conflictBuilder error:" + e.getMessage());
            }
        }
    }

    /**
     * 帐号被移除的dialog
     */
    private void showAccountRemovedDialog() {
        // 类似于登录退出，这里又放到了本地
        PrefereUtil.putBoolean(PrefereUtil.IS_IN_LINE, false);

        // Same order as in showConflictDialog: set the flag, log out, then build the dialog only
        // if the activity is not finishing.
        isAccountRemovedDialogShow = true;
        DemoHelper.getInstance().logout(true, null);
        String removeTip = getResources().getString(R.string.Remove_the_notification);
        if (!this.isFinishing()) {
            try {
                if (accountRemovedBuilder == null) {
                    accountRemovedBuilder = new TipDialog(this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            isAccountRemovedDialogShow = false;
                            accountRemovedBuilder = null;
                            logOut();
                        }

                        @Override
                        public void cancelClick() {
                            isAccountRemovedDialogShow = false;
                        }
                    });
                    accountRemovedBuilder.hideCancelBtn()
                            .setTip(removeTip + "\n\n" + getString(R.string.em_user_remove) + "\n");
                    accountRemovedBuilder.setCancelable(false);
                }
                // Set only after the dialog is ready; a failure is logged and leaves
                // isCurrentAccountRemoved false.
                isCurrentAccountRemoved = true;
                accountRemovedBuilder.show();
            } catch (Exception e) {
                LogUtil.e(TAG, "userRemovedBuilder error:" + e.getMessage());
            }
        }
    }

    /**
     * Both dialogs' OK buttons end here, leaving the account cleanup to AppUtil.exitAccount.
     */
    private void logOut() {
        AppUtil.exitAccount();
    }

    /**
     * 刷新未读消息数
     */
    public void updateUnreadAddressLable() {
        runOnUiThread(new Runnable() {
            public void run() {
                int msgCount = getUnreadMsgCountTotal();
                int addressCount = getUnreadAddressCountTotal();
                // The count adds chat unread messages and unread invitations; for example 5 + 2 =
                // 7 is kept while logged in, and a logged-out user or a total of 0 gives 0.
                int count = msgCount + addressCount;
                if (count > 0 && !Tools.isUnLogin()) {
                    unReadMsgCount = count;
                } else {
                    unReadMsgCount = 0;
                }
            }
        });

    }

    /**
     * 获取未读申请与通知消息
     */
    public int getUnreadAddressCountTotal() {
        // Needs inviteMessgeDao, which initView creates.
        return inviteMessgeDao.getUnreadMessagesCount();
    }

    /**
     * 获取未读消息数（不含聊天室）
     */
    public int getUnreadMsgCountTotal() {
        // Returns the SDK's overall unread count minus the unread counts of chat room
        // conversations; for example a total of 12 with rooms holding 3 and 2 gives 7.
        int unreadMsgCountTotal = 0;
        int chatroomUnreadMsgCount = 0;
        unreadMsgCountTotal = EMClient.getInstance().chatManager().getUnreadMsgsCount();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                chatroomUnreadMsgCount = chatroomUnreadMsgCount + conversation.getUnreadMsgCount();
            }
        }
        return unreadMsgCountTotal - chatroomUnreadMsgCount;
    }

    /**
     * 开启定位
     */
    public void startGetLocation() { //开始定位
        // Creates a new client on each call, so mlocationClient always points to the latest one.
        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // 收到定位结果后在回调中停止定位
        mlocationClient.startLocation();
    }

    //定位回调
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Coordinates are stored only when both are non-zero; appending "" turns a null city or
        // address into the text "null".
        if (amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                if (amapLocation.getLatitude() != 0 && amapLocation.getLongitude() != 0) {
                    PrefereUtil.putDouble(PrefereUtil.LATITUDE, amapLocation.getLatitude());
                    PrefereUtil.putDouble(PrefereUtil.LONGITUDE, amapLocation.getLongitude());
                    PrefereUtil.putString(PrefereUtil.CITY, amapLocation.getCity() + "");
                    PrefereUtil.putString(PrefereUtil.ADDRESS, amapLocation.getAddress() + "");
                }

                LogUtil.d(TAG, "latitude：" + amapLocation.getLatitude());//获取纬度
                LogUtil.d(TAG, "longitude：" + amapLocation.getLongitude());//获取经度
                LogUtil.d(TAG, "address1：" + amapLocation.getCity());//获取城市
                LogUtil.d(TAG, "address2：" + amapLocation.getDistrict());//地区
                LogUtil.d(TAG, "address3：" + amapLocation.getAddress());//地址

                // The upload reads coordinates from preferences, so after a fix with zero
                // coordinates it sends the previously stored values, or 0.0 if none were ever
                // stored.
                if (!Tools.isUnLogin()) {
                    // 位置信息上传
                    updateUserLocation();
                }
            } else {
                //定位失败
                String text = "定位失败，" + amapLocation.getErrorCode() + "：" + amapLocation.getErrorInfo();
                LogUtil.d(TAG, text);
            }
        }
        // Stops after every callback, whether it succeeded, failed or was null, so each start
        // gives a single fix.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // Does nothing while a client exists; because onCreate already created one, this only
        // starts a new client after deactivate has cleared the field. It uses the application's
        // base context.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(MyApplication.applicationContext.getBaseContext());
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();

            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            mlocationClient.setLocationOption(mLocationOption);

            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Stops and destroys the client before dropping it; a later call only sets the field to
        // null again.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 更新用户坐标信息
     */
    private void updateUserLocation() {
        // Sends the user id and the stored coordinates, each turned into a string, with 0.0 when a
        // coordinate was never stored.
        new MyHttpRequest(MyUrl.IP + "userPositionController.do?saveUserPosition") {
            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (jsonIsSuccess(result)) {
                    LogUtil.d(TAG, "位置信息上传成功");
                } else {
                    // Logs the server message when there is one, otherwise a generic failure text.
                    LogUtil.d(TAG, result != null && !TextUtils.isEmpty(result.msg) ? result.msg : "位置信息上传失败");
                }
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.d(TAG, "位置信息上传失败");
            }

            @Override
            public void buildParams() {
                addParam("userId", "" + PrefereUtil.getString(PrefereUtil.USERID));
                addParam("longitude", "" + PrefereUtil.getDouble(PrefereUtil.LONGITUDE, 0.0));
                addParam("latitude", "" + PrefereUtil.getDouble(PrefereUtil.LATITUDE, 0.0));
            }
        };
    }

    /**
     * 新版本更新提醒
     */
    private void noticeUpdate() {
        // The update check runs only when the application's isRemindUpdate is set.
        if (MyApplication.applicationContext.isRemindUpdate) {
            PgyUpdateManager.register(this,
                    new UpdateManagerListener() {

                        @Override
                        public void onUpdateAvailable(String result) {
                            // 将新版本信息封装到AppBean中
                            PgyUpdateManager.unregister();
                            AppBean appBean = getAppBeanFromString(result);
                            // 弹出对话框
                            String[] appInfo = {appBean.getVersionName(), appBean.getVersionCode(),
                                    appBean.getDownloadURL(), appBean.getReleaseNote()};
                            if (appInfo != null) {
                                String currentVersion = Tools.getVersion();
                                // 忽略更新
                                if (!PrefereUtil.getBoolean(PrefereUtil.IGNORE_UPDATE, false)) {
                                    if (!currentVersion.equals(appBean.getVersionName())) {
                                        Intent dialogIntent = new Intent(getBaseContext(), UpdateDialogActivity.class);
                                        dialogIntent.putExtra("appBean", appInfo);
                                        startActivity(dialogIntent);
                                    }
                                } else {
                                    if (!appInfo[0].equals(PrefereUtil.getString(PrefereUtil.VERSION_NAME)) &&
                                            !currentVersion.equals(appBean.getVersionName())) {
                                        PrefereUtil.putBoolean(PrefereUtil.IGNORE_UPDATE, false);
                                        Intent dialogIntent = new Intent(getBaseContext(), UpdateDialogActivity.class);
                                        dialogIntent.putExtra("appBean", appInfo);
                                        startActivity(dialogIntent);
                                    }
                                }
                                // Always stores the offered name, so the next check compares
                                // against the latest offer.
                                PrefereUtil.putString(PrefereUtil.VERSION_NAME, appInfo[0]);
                            }
                        }

                        @Override
                        public void onNoUpdateAvailable() {
                            PgyUpdateManager.unregister();
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes what onCreate started; it runs on both the logged-out and the normal paths.
        deactivate();
        unregisterReceiver(mReceiver);

        //停止服务
        Intent intent = new Intent(CMApplication.applicationContext, CMRobotRecordService.class);
        stopService(intent);
    }

    // 内部类监听广播

    /**
     * 实现广播接收者，监听删除好友，删除对应会话
     */
    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("id");
            String option = intent.getStringExtra("option");
            // 删除好友后，删除对应会话
            if (intent.getAction().equals(BroadcastConstant.Update_Contacts) &&
                    !TextUtils.isEmpty(option) && option.equals("delete_friend")) {
                EMClient.getInstance().chatManager().deleteConversation(id, false);
            }
        }

    }
}
