/*
 * Hosts the robot chat screen and turns broadcasts from the robot service into navigation, opening
 * in-app screens, an app intent, a support chat or a red-packet popup. It also starts a floating
 * record service while alive, starts and binds MediaService, and mirrors playback state into the
 * player controls of the hosted HomeFragmentRobotChat. Binding happens only after a broadcast on
 * MEDIA_BROCASE_ACTION arrives. From then on, play, pause, stop and completion callbacks start or
 * stop a Handler loop that refreshes progress once a second. Shared state lives in MyApplication
 * (robotChat flag, robot chat lists) and in the static mInstance, parentView and mMediaBinder.
 */
package com.telbera.meshequ.activity.homepage;

import android.view.View;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.contacts.ContactsActivity;
import com.telbera.meshequ.activity.contacts.NewFriendsActivity;
import com.telbera.meshequ.activity.group.CreateGroupActivity;
import com.telbera.meshequ.activity.homenew.HomeChatActivity;
import com.telbera.meshequ.activity.person.MyAttentionActivity;
import com.telbera.meshequ.activity.person.MyCollectActivity;
import com.telbera.meshequ.activity.person.MyThingsActivity;
import com.telbera.meshequ.activity.person.MyWalletActivity;
import com.telbera.meshequ.activity.person.PersonSettingActivity;
import com.telbera.meshequ.activity.share.JSharePublishActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.PacketBean;
import com.telbera.meshequ.popupwindow.AuthTipsPopwindow;
import com.telbera.meshequ.popupwindow.PacketShowPopWindow;
import com.telbera.meshequ.service.FloatRecordService;
import com.telbera.meshequ.service.MediaService;
import com.telbera.meshequ.service.OnMediaChangeListener;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;

/**
  * 机器人聊天界面
 */
public class RobotChatActivity extends BaseActivity implements OnMediaChangeListener, Handler.Callback {

    /**
     * Set in initView only while still null and not reset on destroy. Later instances keep
     * pointing at the first one, which is used as the Context for the service intents.
     */
    public static RobotChatActivity mInstance;
    private FragmentManager mFragmentManager;
    private Fragment currentFragment;
    public HomeFragmentRobotChat mHomeFragmentRobotChat ;
    /**
     * Anchor view for the red-packet popup shown from packetCheckGet.
     */
    public static FrameLayout parentView;
    /**
     * Read from the launching intent's "voice" extra at the end of initView, defaulting to false.
     */
    public boolean vFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Raised for the lifetime of this activity and lowered again in onDestroy.
        MyApplication.robotChat = true;
        Intent intent = new Intent(mInstance, FloatRecordService.class);
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the one-second progress loop, but only once the media service is bound and
        // playing.
        startHandlerProgress();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes any pending tick so the fragment isn't refreshed while paused. This needs
        // mHandler, which initMusicPlayer creates in initView.
        stopHandlerProgress();
    }

    public boolean isvFlag() {
        return vFlag;
    }

    public void setvFlag(boolean vFlag) {
        this.vFlag = vFlag;
    }

    @Override
    protected void initView() {
        // The layout must be set before parentView is looked up. The receivers and mHandler are
        // set up before the fragment is added.
        setContentView(R.layout.activity_robot_chat);
        parentView=(FrameLayout)findViewById(R.id.parent_fl);
        if (mInstance == null) mInstance = this;
        registerReceiver();
        initMusicPlayer();
        this.mFragmentManager = getSupportFragmentManager();
        addFirstFragment();
        // Read after the fragment is added, so the fragment cannot see the intent's value through
        // this field while it is being added.
        vFlag=getIntent().getBooleanExtra("voice",false);
    }

    private void initMusicPlayer() {
        // This activity is the callback, so ticks run handleMessage on the main thread and can
        // touch views.
        mHandler = new Handler(this);
        // The receiver is registered before the service is started with the same action, so a
        // broadcast on that action is not missed. Its arrival triggers the bind.
        register();
        Intent intent = new Intent(this, MediaService.class);
        intent.setAction(MEDIA_BROCASE_ACTION);
        startService(intent);
    }

    /**
     * An instance field initialised at construction, so it already holds its value when initView
     * runs.
     */
    final String MEDIA_BROCASE_ACTION = "com.telbera.meshequ.activity.RobotChatActivity";

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_FACE_REGISTER");//人脸注册完成
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_FACE_DECTOR");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_NEW_ARTICLE");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_NEW_VIDEO");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_NEW_LIVE");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_NEW_ACTIVITY");//活动
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_NEW_VR");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_NEW_GROUP");//发起群聊
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_LIST_ARTICLE");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_LIST_VIDEO");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_LIST_LIVE");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_LIST_ACTIVITY");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_LIST_VR");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_LIST_GROUP");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_LIST_TALENT");//挖人才列表
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_LIST_MESSAGE");//聊天消息列表
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_LIST_CONTACTS");//到联系人列表
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_GROUP_NEW");//创建群组
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_FRIEND_NEW");//到新的好友通知
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_PERSON_SET");//我的设置
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_PERSON_LOGON");//登录注册
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_PERSON_SHARE");//我的分享
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_PERSON_COLLECT");//我的收藏
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_PERSON_CARE");//我的关注
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_PERSON_MONEY");//我的钱包
        //打开云桌面的activity
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_CLOUDDESK");//软件上架
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_SERVICE_CHAT_OPEN");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_CLOUDDESK_NOTINSTALL");//软件没上架
        intentFilter.addAction("com.telbera.meshequ.PACKET_CHECK_TASK");//检查红包任务
        robotServiceReceiver = new RobotServiceReceiver();
        // On API 33 and later the receiver is registered as not exported, so only broadcasts from
        // this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(robotServiceReceiver,intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(robotServiceReceiver,intentFilter);
        }
    }

    /**红包任务结束申请*/
    private void packetCheckGet(String packetId){
        // Building the anonymous request is all this method does. buildParams supplies the packet
        // id and type "0".
        new MyHttpRequest(MyUrl.IP+"operationPacketController.do?openPacket"){

            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // Checked after parsing but before any UI work, so a reply that arrives while the
                // activity is finishing shows no popup.
                if (isFinishing()) return;
                if (jsonObjNotNull(result)){
                    // The packet details come as a JSON string in result.obj and are parsed a
                    // second time. A parse that yields null shows nothing.
                    PacketBean dataObj=  MyFunc.jsonParce(result.obj, PacketBean.class);
                    if(dataObj!=null) {
                        PacketShowPopWindow popWindow = new PacketShowPopWindow(RobotChatActivity.this,
                                dataObj);
                        popWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
                    }
                }
            }

            // A failed request is ignored and no popup appears.
            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void buildParams() {
                addParam("id", packetId);
                addParam("type", "0");

            }
        };
    }

    private RobotServiceReceiver robotServiceReceiver;

    /**
     * Dispatches on the action string. Actions in the filter with no branch here are received and
     * do nothing: the face ones, every NEW_ action, and every LIST_ action except MESSAGE and
     * CONTACTS. Most branches return early when checkLogin(false) fails.
     */
    class RobotServiceReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_LIST_CONTACTS")){
                if (!checkLogin(false)) return;
                Intent intentAct = new Intent(RobotChatActivity.this,ContactsActivity.class);
                RobotChatActivity.this.startActivity(intentAct);
            }else if(intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_LIST_MESSAGE")){
                if (!checkLogin(false)) return;
                Intent intentAct = new Intent(RobotChatActivity.this,HomeChatActivity.class);
                RobotChatActivity.this.startActivity(intentAct);
            }else if(intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_GROUP_NEW")){
                if (!checkLogin(false)) return;
                openActivity(CreateGroupActivity.class);
            }else if(intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_FRIEND_NEW")){
                if (!checkLogin(false)) return;
                openActivity(NewFriendsActivity.class);
            }else if(intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_PERSON_SET")){//个人设置界面
                if (!checkLogin(false)) return;
                Intent intentAct = new Intent(RobotChatActivity.this,PersonSettingActivity.class);
                RobotChatActivity.this.startActivity(intentAct);
            }else if(intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_PERSON_LOGON")){//登录注册
                // This branch only calls checkLogin(false), so its whole effect is whatever that
                // check does for a logged-out user.
                if (!checkLogin(false)) return;
            }else if(intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_PERSON_SHARE")){//我的分享
                if (!checkLogin(false)) return;
              // Opens the shared-items screen for the user id stored in preferences.
              MyThingsActivity.launche(RobotChatActivity.this, PrefereUtil.getString(PrefereUtil.USERID));
            }else if(intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_PERSON_COLLECT")){//我的收藏
                if (!checkLogin(false)) return;
                openActivity(MyCollectActivity.class);
            }else if(intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_PERSON_CARE")){//我的关注
                if (!checkLogin(false)) return;
                openActivity(MyAttentionActivity.class);
            }else if(intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_PERSON_MONEY")){//我的钱包
                if (!checkLogin(false)) return;
                openActivity(MyWalletActivity.class);
            }else if(intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_CLOUDDESK")){//软件已上架
                try {
                    // Takes the intent of the newest entry in the shared robot chat list. With an
                    // empty list, get(-1) throws, the empty catch swallows it and nothing opens.
                    Intent packageIntent = MyApplication.mRobotChatDatas.get(MyApplication.mRobotChatDatas.size() - 1).getIntent();
                    if (packageIntent != null){
                        // NEW_TASK lets the target activity start in its own task.
                        packageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        RobotChatActivity.this.startActivity(packageIntent);
                    }
                }catch (Exception e){
                }
            }else if(intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_CLOUDDESK_NOTINSTALL")){
                //未上架时不做处理
            }else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_SERVICE_CHAT_OPEN")){
                Intent intent1 = new Intent();
                intent1.setClass(RobotChatActivity.this,ChatActivity.class);
                // Opens a one-to-one chat with a fixed user id, with onlyChat set.
                intent1.putExtra("userId", "33493");
                intent1.putExtra("onlyChat", true);
                RobotChatActivity.this.startActivity(intent1);
            }else if (intent.getAction().equals("com.telbera.meshequ.PACKET_CHECK_TASK")){
                // The packet id comes from the broadcast extra and is passed on unchecked, even
                // when null.
                String packetId=intent.getStringExtra("packetId");
                packetCheckGet(packetId);
            }
        }
    }

    /**
     * 发布
     *
     * @param shareType
     *            发布类型，1 不需要认证
     */
    private void publishShare(int shareType) {
        // Login is required for every share type. Any type other than 1 also needs a USERTYPE
        // other than 0. For example, shareType 2 with USERTYPE unset reads 0 by default and shows
        // the auth popup instead of publishing.
        if (!checkLogin(false))
            return;
        if (shareType != 1) { // 类型 1 不需要认证
            int userType = PrefereUtil.getInt(PrefereUtil.USERTYPE, 0);
            if (userType == 0) {
                AuthTipsPopwindow mAuthTipsPopwindow = new AuthTipsPopwindow(this);
                mAuthTipsPopwindow.showAtLocation(
                        (View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
                return;
            }
        }
        Intent intent = new Intent();
        intent.setClass(this, JSharePublishActivity.class);
        intent.putExtra("shareType", shareType);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate and initView in turn. It stops the float service, empties the shared
        // robot lists and unregisters the action receiver, then stops any playback and unbinds
        // from the media service.
        super.onDestroy();
        Intent intent = new Intent(mInstance, FloatRecordService.class);
        stopService(intent);
        MyApplication.mRobotChatDatas.clear();
        MyApplication.mRobotMoreDatas.clear();
        unregisterReceiver(robotServiceReceiver);
        MyApplication.robotChat = false;
        // Playback is stopped only when the binder exists and is playing. The static binder itself
        // stays set.
        if(mMediaBinder != null && mMediaBinder.isPlaying())
            mMediaBinder.stop();
        disconnect();
    }

    private void addFirstFragment() {
        // Reuses a fragment already in the content container, as happens after recreation, so a
        // second copy is not added.
        if (mHomeFragmentRobotChat == null)
            this.mHomeFragmentRobotChat = (HomeFragmentRobotChat) this.mFragmentManager.findFragmentById(R.id.content);
        if (mHomeFragmentRobotChat == null) {
            // commitAllowingStateLoss lets the add go through even after state has been saved.
            this.mHomeFragmentRobotChat = new HomeFragmentRobotChat(this);
            this.mFragmentManager
                    .beginTransaction()
                    .add(R.id.content, this.mHomeFragmentRobotChat)
                    .commitAllowingStateLoss();
        }
        currentFragment = this.mHomeFragmentRobotChat;
        // Runs the pending add at once rather than later on the main loop.
        this.mFragmentManager.executePendingTransactions();
    }

    /**
     * Static and assigned in onServiceConnected. Until then changeButton and changeProgress do
     * nothing and the progress loop never starts.
     */
    public static MediaService.MediaBinder mMediaBinder;
    /**
     * One-shot: on the first broadcast it unregisters itself and binds, so repeat broadcasts don't
     * bind again.
     */
    BroadcastReceiver mServiceReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregister();
            connect();
        }
    };

    private void register() {
        IntentFilter filter = new IntentFilter(MEDIA_BROCASE_ACTION);
        registerReceiver(mServiceReciver, filter);
    }

    private void unregister() {
        unregisterReceiver(mServiceReciver);
    }

    ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("Demo", "<-----onServiceDisconnected---->");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("Demo", "onServiceConnected---->");
            // The binder is cast to MediaService's own type, so the bind only works with
            // MediaService in this process.
            mMediaBinder = (MediaService.MediaBinder) service;
            mMediaBinder.addOnMediaChangeListener(RobotChatActivity.this);
            // Syncs the button and progress right away, then starts ticking if already playing.
            changeInfo();
            startHandlerProgress();
        }
    };

    private void connect() {
        Intent intent = new Intent(mInstance, MediaService.class);
        // BIND_AUTO_CREATE creates the service if it is not running.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void disconnect() {
        unbindService(mConnection);
    }

    private void changeInfo() {
        changeButton();
        changeProgress();
    }

    private void changeButton() {
        if (mMediaBinder != null)
        {
            if (mMediaBinder.isPlaying())
                mHomeFragmentRobotChat.playerPlayIv.setImageResource(R.drawable.player_noti_stop);
            else
                mHomeFragmentRobotChat.playerPlayIv.setImageResource(R.drawable.player_noti_play);
        }
    }

    private void changeProgress() {
        if (mMediaBinder != null)
        {
            // The duration is refreshed on every tick.
            mHomeFragmentRobotChat.changeDuration(mMediaBinder.getDuration());
            // The current position is skipped while the user drags the seek bar (isTrackingTouch),
            // so ticks don't pull the thumb away from the finger.
            if (!mHomeFragmentRobotChat.isTrackingTouch)
                mHomeFragmentRobotChat.changeCurrent(mMediaBinder.getCurrentPosition());
        }
    }

    @Override
    public void onMediaPlay() {
        changeInfo();
        // Playing restarts the loop. Pause and stop below end it, and their changeInfo leaves the
        // bar at the position where playback halted.
        startHandlerProgress();
    }

    @Override
    public void onMediaPause() {
        changeInfo();
        stopHandlerProgress();
    }

    @Override
    public void onMediaStop() {
        changeInfo();
        stopHandlerProgress();
    }

    @Override
    public void onMediaCompletion() {
        // On completion the loop ends and the position is set to 0. The duration is left as last
        // set, because changeProgress is not called.
        stopHandlerProgress();
        changeButton();
        mHomeFragmentRobotChat.changeCurrent(0);
    }

    Handler mHandler;

    private void startHandlerProgress() {
        // sendEmptyMessage(0) runs handleMessage at once, and that keeps the chain going. Nothing
        // is queued when not bound or not playing.
        if (mMediaBinder != null && mMediaBinder.isPlaying())
            mHandler.sendEmptyMessage(0);
    }

    private void stopHandlerProgress() {
        // Each tick schedules only the next one, so removing pending what=0 messages ends the
        // loop.
        mHandler.removeMessages(0);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Does not recheck isPlaying. The loop runs until stopHandlerProgress is called from
        // onPause or from the pause, stop or completion callbacks. Returning true marks the
        // message as handled.
        changeProgress();
        mHandler.sendEmptyMessageDelayed(0, 1000);
        return true;
    }

}
