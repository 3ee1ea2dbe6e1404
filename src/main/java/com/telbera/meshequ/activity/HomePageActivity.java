/*
 * Runs the main home screen. initView inflates the layout and registers RobotServiceReceiver,
 * which turns robot-service action strings into screen launches. It also starts
 * FloatRecordService, starts an AMap location client, adds the home fragment and, five seconds
 * later, checks the overlay permission through popupHandler. onLocationChanged stores the first
 * fix in MyApplication fields and preferences, then stops the client. onCreate registers a
 * PgyUpdateManager listener that opens UpdateDialogActivity when the reported version differs from
 * the installed one. onDestroy tears down the location client, receiver, update registration and
 * service, and permission and activity results are handed on to each non-null fragment.
 */
package com.telbera.meshequ.activity;

import android.view.View;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.hyphenate.chatuidemo.runtimepermissions.PermissionsManager;
import com.hyphenate.chatuidemo.runtimepermissions.PermissionsResultAction;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.contacts.ContactsActivity;
import com.telbera.meshequ.activity.contacts.NewFriendsActivity;
import com.telbera.meshequ.activity.friend.TalentMainListActivity;
import com.telbera.meshequ.activity.group.CreateGroupActivity;
import com.telbera.meshequ.activity.group.GroupMainListActivity;
import com.telbera.meshequ.activity.homepage.HomeFragment03New;
import com.telbera.meshequ.activity.jshare.JShareMainActivity;
import com.telbera.meshequ.activity.live.CreateLiveActivity;
import com.telbera.meshequ.activity.live.LiveMainListActivity;
import com.telbera.meshequ.activity.person.MyAttentionActivity;
import com.telbera.meshequ.activity.person.MyCollectActivity;
import com.telbera.meshequ.activity.person.MyThingsActivity;
import com.telbera.meshequ.activity.person.MyWalletActivity;
import com.telbera.meshequ.activity.person.PersonSettingActivity;
import com.telbera.meshequ.activity.robot.FaceDectorActivity;
import com.telbera.meshequ.activity.robot.FaceRegisterActivity;
import com.telbera.meshequ.activity.setting.UpdateDialogActivity;
import com.telbera.meshequ.activity.share.JSharePublishActivity;
import com.telbera.meshequ.activity.share.MoodShareMainListActivity;
import com.telbera.meshequ.activity.share.VRListActivity;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.popupwindow.AuthTipsPopwindow;
import com.telbera.meshequ.service.FloatRecordService;
import com.telbera.meshequ.util.LogUtil;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;
import com.umeng.message.PushAgent;

import java.lang.reflect.Method;
import java.util.List;

/**
 *
 * 模块主入口界面！
 */
public class HomePageActivity extends BaseActivity implements AMapLocationListener
{
    /**
     * Log tag used by LogUtil in onLocationChanged.
     */
    private static final String TAG = HomePageActivity.class.getSimpleName();
    /**
     * Static reference set only by the first initView call, while it is still null. initView and
     * onDestroy use it as the Context for the FloatRecordService start and stop intents.
     */
    public static HomePageActivity mInstance;

    /**
     * Created in initAMapLocation. onLocationChanged stops it after a callback, and onDestroy
     * destroys it and sets it to null.
     */
    private AMapLocationClient mlocationClient;          //定位发起端
    public AMapLocationClientOption mLocationOption = null;  //定位参数
    /**
     * Kept so that addFirstFragment can reuse a fragment already in the container instead of
     * creating another.
     */
    private HomeFragment03New mHomeFragment03;
    /**
     * Built lazily by showNoNetTipDialog. The reconnect callback dismisses it and sets it to null,
     * so the next disconnect builds a fresh dialog.
     */
    TipDialog noNetTipDialog;

    private FragmentManager mFragmentManager;

    public String content = "";
    /**
     * Created in registerReceiver. onDestroy passes it to unregisterReceiver, so initView must
     * have registered it before the activity is destroyed.
     */
    private RobotServiceReceiver robotServiceReceiver;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registers the update listener on every creation of this activity, and only when
        // MyApplication allows update reminders. unregisterBroadcastReceiver removes it again in
        // onDestroy.
        noticeUpdate();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissions()
    {
        // Asks PermissionsManager to request every permission declared in the manifest that is not
        // yet granted. Both callbacks are empty, so granting or refusing changes nothing in this
        // class.
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction()
        {
            @Override public void onGranted()
            {

            }

            @Override public void onDenied(String permission)
            {
            }
        });
    }

    //====请求悬浮窗权限
    private void requestFloatPermission()
    {
        try
        {
            // On the two manufacturers named here, the AppOps check decides. On other devices at
            // API 23 or higher, Settings.canDrawOverlays decides. On other devices below API 23,
            // no broadcast is sent. intType 1 or 2 tells the listener which check found the
            // permission missing. registerReceiver's filter does not list this action, so
            // RobotServiceReceiver does not act on it.
            if ("Xiaomi".equals(Build.MANUFACTURER) || "Meizu".equals(Build.MANUFACTURER))//小米、魅族单独检查悬浮窗权限
            {
                if (!isFloatWindowOpAllowed(this))
                {
                    Intent broatIntent = new Intent("com.telbera.meshequ.ROBOT_SERVICE_FLOAT_PERMISSION");
                    broatIntent.putExtra("intType", 1);
                    sendBroadcast(broatIntent);
                }
            }
            //6.0 以上
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (!Settings.canDrawOverlays(this))
                {
                    Intent broatIntent = new Intent("com.telbera.meshequ.ROBOT_SERVICE_FLOAT_PERMISSION");
                    broatIntent.putExtra("intType", 2);
                    sendBroadcast(broatIntent);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * From API 19 this delegates to checkOp with op 24. Below that, it tests bit 27 of
     * ApplicationInfo.flags: flags with that bit set give true, and any other value gives false.
     * An exception leaves the initial false.
     */
    @TargetApi(19) public static boolean isFloatWindowOpAllowed(Context context)
    {
        boolean result = false;
        try
        {
            if (Build.VERSION.SDK_INT >= 19)
            {
                result = checkOp(context, 24);//OP_SYSTEM_ALERT_WINDOW = 24;
            }
            else
            {
                if ((context.getApplicationInfo().flags & 1 << 27) == 1 << 27)
                {
                    result = true;
                }
                else
                {
                    result = false;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    //Below API 19 cannot invoke!
    @TargetApi(19) public static boolean checkOp(Context context, int op)
    {
        try
        {
            if (Build.VERSION.SDK_INT >= 19)
            {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                try
                {
                    // Loads the manager's own class by name. If it cannot be loaded, the inner
                    // catch runs and the method ends with false.
                    Class.forName(manager.getClass().getName());
                    Method method = manager.getClass().getDeclaredMethod("checkOp", new Class[]{int.class, int.class, String.class});
                    // The cast unboxes the Integer that invoke returns. A null or non-Integer
                    // result throws, is caught, and leads to false.
                    int property = (int) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());

                    Log.e("399", " property: " + property);
                    if (AppOpsManager.MODE_ALLOWED == property)
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                Log.e("399", "Below API 19 cannot invoke!");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    @Override protected void initView()
    {
        // The layout must be set first, because addFirstFragment uses the R.id.content container
        // and publishShare looks up R.id.parent_ll in it.
        setContentView(R.layout.activity_homepage_new);
        if (mInstance == null)
        {
            mInstance = this;
        }

        // Stored before FloatRecordService is started two lines below.
        PrefereUtil.putBoolean(PrefereUtil.ROBOT_SET_FLOAT, true);
        registerReceiver();
        requestPermissions();
        Intent intent = new Intent(mInstance, FloatRecordService.class);
        startService(intent);
        initAMapLocation();
        // Must be assigned before addFirstFragment, which reads mFragmentManager.
        mFragmentManager = getSupportFragmentManager();
        addFirstFragment();
        PushAgent.getInstance(this).enable();
        PushAgent.getInstance(this).onAppStart();
        // On reconnect, the dialog is dismissed only if it exists and is showing. It is then set
        // to null, so showNoNetTipDialog builds a new one on the next disconnect.
        registNetStateReceiver(new BaseActivity.NetChangeInterface()
        {
            @Override public void netConnected()
            {
                if (noNetTipDialog != null && noNetTipDialog.isShowing())
                {
                    noNetTipDialog.dismiss();
                    noNetTipDialog = null;
                }
            }

            @Override public void netDisConnected()
            {
                showNoNetTipDialog();
            }
        });
        // After 5000 ms, message 0 makes popupHandler call requestFloatPermission on the thread
        // that owns the handler.
        popupHandler.sendEmptyMessageDelayed(0, 5000);
    }

    private void initAMapLocation()
    {
        // The client sends fixes to onLocationChanged through setLocationListener(this). That
        // method stops the client after its first callback, so one request is served for each
        // startLocation call.
        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(3005000);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
        // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
        // 在定位结束后，在合适的生命周期调用onDestroy()方法
        // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
        mlocationClient.startLocation();
    }

    /**
     * Builds the dialog only once while the field is null, so the tip and button texts are set at
     * creation only. The OK button opens system Settings. It is made non-cancelable on every call,
     * and show is skipped while the activity is finishing.
     */
    private void showNoNetTipDialog()
    {
        if (noNetTipDialog == null)
        {
            noNetTipDialog = new TipDialog(this, new TipDialog.TipInterface()
            {
                @Override public void okClick()
                {
                    //设置网络
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }

                @Override public void cancelClick()
                {
                }
            });
            noNetTipDialog.setTip("网络已断开，无法连接服务器哦！").setBtnOkTxt("设置网络").setBtnCancelTxt("稍后再说");
        }
        noNetTipDialog.setCancelable(false);
        noNetTipDialog.setCanceledOnTouchOutside(false);
        if (!isFinishing())
        {
            noNetTipDialog.show();
        }
    }

    /**
     * Created during field initialization without a Looper argument, so it binds to the Looper of
     * the thread constructing the activity. Only what == 0 does anything.
     */
    private Handler popupHandler = new Handler()
    {
        @Override public void handleMessage(Message message)
        {
            switch (message.what)
            {
                case 0:
                    requestFloatPermission();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 初始化第一个Fragment
     */
    private void addFirstFragment()
    {
        // After a restore, the container may already hold the home fragment. Reusing it and
        // returning early avoids adding a second copy on top of it.
        Fragment existing = mFragmentManager.findFragmentById(R.id.content);
        if (existing instanceof HomeFragment03New)
        {
            mHomeFragment03 = (HomeFragment03New) existing;
            return;
        }
        if (mHomeFragment03 == null)
        {
            mHomeFragment03 = new HomeFragment03New(HomePageActivity.this);
        }
        // commitAllowingStateLoss lets the add go through even after state has been saved.
        // executePendingTransactions then applies it at once, so the fragment is attached before
        // initView continues.
        mFragmentManager.beginTransaction().add(R.id.content, mHomeFragment03).commitAllowingStateLoss();
        mFragmentManager.executePendingTransactions();
    }


    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean flag;
        // Only the first ACTION_DOWN of the back key finishes the activity and consumes the event.
        // Key repeats, ACTION_UP and all other keys go to the default dispatch.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0))
        {
            super.finish();
            flag = true;
        }
        else
        {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The null checks on the list and on each element cover a support library returning null
        // or holding null slots. Each remaining fragment gets the same request code, permissions
        // and results.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null)
        {
            for (Fragment fragment : fragments)
            {
                if (fragment != null)
                {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on just like permission results, so each non-null fragment sees every
        // requestCode and must ignore codes it did not start.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null)
        {
            for (Fragment fragment : fragments)
            {
                if (fragment != null)
                {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    //检查升级
    private void noticeUpdate()
    {
        if (MyApplication.applicationContext.isRemindUpdate)
        {
            PgyUpdateManager.register(this, new UpdateManagerListener()
            {
                @Override public void onUpdateAvailable(final String result)
                {
                    // getAppBeanFromString is the listener's helper that parses the update
                    // payload.
                    final AppBean appBean = getAppBeanFromString(result);
                    // The array order (version name, version code, download URL, release note) is
                    // the layout that UpdateDialogActivity receives under the "appBean" extra.
                    final String[] appInfo = new String[]{appBean.getVersionName(), appBean.getVersionCode(), appBean.getDownloadURL(), appBean.getReleaseNote()};
                    if (appInfo != null)
                    {
                        String currentVersion = Tools.getVersion();
                        // Without the ignore flag, the dialog shows whenever the reported name
                        // differs from Tools.getVersion(). With the flag set, it shows only for a
                        // reported name that differs from the stored VERSION_NAME and from the
                        // current version. That case also clears the flag. Example: installed 1.0,
                        // stored 1.1, flag set. A report of 1.1 shows nothing. A report of 1.2
                        // clears the flag and opens the dialog.
                        if (!PrefereUtil.getBoolean(PrefereUtil.IGNORE_UPDATE, false))
                        {
                            if (!currentVersion.equals(appBean.getVersionName()))
                            {
                                Intent intent = new Intent(getBaseContext(), UpdateDialogActivity.class);
                                intent.putExtra("appBean", appInfo);
                                startActivity(intent);
                            }
                        }
                        else
                        {
                            //有新版本更新
                            if (!(appInfo[0]).equals(PrefereUtil.getString(PrefereUtil.VERSION_NAME)))
                            {
                                //但新版本不等于当前版本
                                if (!currentVersion.equals(appBean.getVersionName()))
                                {
                                    PrefereUtil.putBoolean(PrefereUtil.IGNORE_UPDATE, false);
                                    Intent intent = new Intent(getBaseContext(), UpdateDialogActivity.class);
                                    intent.putExtra("appBean", appInfo);
                                    startActivity(intent);
                                }
                            }
                        }
                        // Runs in every case, so the next check compares against the most recently
                        // reported name.
                        PrefereUtil.putString(PrefereUtil.VERSION_NAME, appInfo[0]);
                    }
                }

                @Override public void onNoUpdateAvailable()
                {
                }
            });
        }
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();

        // The client can be null if initView never ran, hence the guard. It is stopped before
        // onDestroy releases it.
        if (mlocationClient != null)
        {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
        unregisterReceiver(robotServiceReceiver);
        unregisterBroadcastReceiver();
        //停止悬浮窗
        Intent intent = new Intent(mInstance, FloatRecordService.class);
        // The stop intent uses mInstance as its Context, the same way the start intent in initView
        // does.
        stopService(intent);
    }

    //-----登出
    private void logOut()
    {
    }

    /**
     * 注销广播
     */
    private void unregisterBroadcastReceiver()
    {
        PgyUpdateManager.unregister();
    }

    @Override protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * Called when a new intent is delivered.
     */
    @Override protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    private void registerReceiver()
    {
        // Actions in this filter without a matching branch in onReceive are delivered and then
        // ignored.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_FACE_REGISTER");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_FACE_DECTOR");
        //------功能列表
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_NEW_ARTICLE");  //写集锦帖
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_NEW_VIDEO");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_NEW_LIVE");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_NEW_ACTIVITY");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_NEW_VR");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_NEW_GROUP");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_LIST_ARTICLE");//集锦帖
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_LIST_VIDEO");//视频
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_LIST_LIVE");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_LIST_ACTIVITY");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_LIST_VR");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_LIST_GROUP");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_LIST_TALENT");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_LIST_MESSAGE");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_LIST_CONTACTS");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_GROUP_NEW");   //新建群组
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_FRIEND_NEW");  //新朋友
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_PERSON_SET");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_PERSON_LOGON");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_PERSON_SHARE");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_PERSON_COLLECT");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_PERSON_CARE");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_PERSON_MONEY");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_CLOUDDESK");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_SERVICE_CHAT_OPEN");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_CLOUDDESK_NOTINSTALL");

        intentFilter.addAction("com.telbera.meshequ.PACKET_CHECK_TASK");  //任务执行命令数据包检查
        intentFilter.addAction("com.telbera.meshequ.ROBOT_ACTION_SPEAKING");  //说话
        intentFilter.addAction("com.telbera.meshequ.ROBOT_ACTION_STANDBY");  //待机
        robotServiceReceiver = new RobotServiceReceiver();
        // From API 33, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. Older
        // levels use the plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(robotServiceReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(robotServiceReceiver, intentFilter);
        }
    }

    /**
     * Stops if checkLogin(false) reports no login. Type 1 skips the verification check. For any
     * other type, USERTYPE 0 (also the default when unset) shows AuthTipsPopwindow centred over
     * parent_ll and stops. Example: NEW_ARTICLE passes 5, so an unverified user sees the popup and
     * no screen opens. Otherwise JSharePublishActivity opens with the shareType extra.
     */
    private void publishShare(int shareType)
    {
        if (!checkLogin(false))
        {
            return;
        }
        if (shareType != 1)
        {
            int user_type = PrefereUtil.getInt(PrefereUtil.USERTYPE, 0);
            if (user_type == 0)
            {
                //未认证用户不能发布
                AuthTipsPopwindow mAuthTipsPopwindow = new AuthTipsPopwindow(this);
                mAuthTipsPopwindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
                return;
            }
        }
        Intent intent = new Intent();
        intent.setClass(this, JSharePublishActivity.class);
        intent.putExtra("shareType", shareType);
        startActivity(intent);
    }

    /**
     * Compares the action against each string in turn and runs at most one branch. Some branches
     * are gated by checkLogin(false), and list screens receive the coordinates onLocationChanged
     * last stored in MyApplication.
     */
    class RobotServiceReceiver extends BroadcastReceiver
    {
        @Override public void onReceive(Context context, Intent intent)
        {

            if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_FACE_REGISTER"))
            {  //注册人脸
                Intent intentAct = new Intent(HomePageActivity.this, FaceRegisterActivity.class);
                startActivity(intentAct);
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_FACE_DECTOR"))
            {  //识别人脸
                Intent intentAct = new Intent(HomePageActivity.this, FaceDectorActivity.class);
                startActivity(intentAct);
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_NEW_ARTICLE"))
            {  //写集锦帖
                publishShare(5);
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_NEW_VIDEO"))
            {  //上传视频
                // Both NEW_VIDEO and NEW_VR pass share type 7 to publishShare.
                publishShare(7);
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_NEW_LIVE"))
            {   //建直播
                Intent intentAct = new Intent(HomePageActivity.this, CreateLiveActivity.class);
                startActivity(intentAct);
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_NEW_ACTIVITY"))
            {   //建活动
                publishShare(4);
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_NEW_VR"))
            {  //创建VR
                publishShare(7);
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_NEW_GROUP"))
            {  //创建群组
                Intent intentAct = new Intent(HomePageActivity.this, CreateGroupActivity.class);
                startActivity(intentAct);
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_LIST_ARTICLE"))
            {  //集锦帖列表
                // "article" and "resource" pick which list the same MoodShareMainListActivity
                // shows, using the current MyApplication coordinates.
                MoodShareMainListActivity.launche(HomePageActivity.this, MyApplication.curLongitude, MyApplication.curLatitude, "article", "");
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_LIST_VIDEO"))
            {  //视频列表
                MoodShareMainListActivity.launche(HomePageActivity.this, MyApplication.curLongitude, MyApplication.curLatitude, "resource", "");
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_LIST_LIVE"))
            {  //直播列表
                LiveMainListActivity.launche(HomePageActivity.this, MyApplication.curLongitude, MyApplication.curLatitude, "");
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_LIST_ACTIVITY"))
            {  //活动列表
                Intent intent1 = new Intent(HomePageActivity.this, JShareMainActivity.class);
                startActivity(intent1);
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_LIST_TALENT"))
            {   //达人列表
                TalentMainListActivity.launche(HomePageActivity.this, MyApplication.curLongitude, MyApplication.curLatitude, "");
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_LIST_VR"))
            {  //VR列表
                VRListActivity.launche(HomePageActivity.this);
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_LIST_GROUP"))
            {  //群组列表
                GroupMainListActivity.launche(HomePageActivity.this, MyApplication.curLongitude, MyApplication.curLatitude);
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_LIST_CONTACTS"))
            {  //联系人
                // Entries from here to PERSON_MONEY act only when checkLogin(false) succeeds.
                if (checkLogin(false))
                {
                    Intent intentAct = new Intent(HomePageActivity.this, ContactsActivity.class);
                    startActivity(intentAct);
                }
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_GROUP_NEW"))
            {  //新建群组
                if (checkLogin(false))
                {
                    openActivity(CreateGroupActivity.class);
                }
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_FRIEND_NEW"))
            {  //新的朋友
                if (checkLogin(false))
                {
                    openActivity(NewFriendsActivity.class);
                }
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_PERSON_SET"))
            {   //个人设置
                if (checkLogin(false))
                {
                    Intent intentAct = new Intent(HomePageActivity.this, PersonSettingActivity.class);
                    startActivity(intentAct);
                }
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_PERSON_LOGON"))
            {   //登入登出
                if (checkLogin(false))
                {
                }
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_PERSON_SHARE"))
            {  //我的发布
                if (checkLogin(false))
                {
                    MyThingsActivity.launche(HomePageActivity.this, PrefereUtil.getString(PrefereUtil.USERID));
                }
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_PERSON_COLLECT"))
            {  //我的收藏
                if (checkLogin(false))
                {
                    openActivity(MyCollectActivity.class);
                }
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_PERSON_CARE"))
            {  //我的关注
                if (checkLogin(false))
                {
                    openActivity(MyAttentionActivity.class);
                }
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_PERSON_MONEY"))
            {  //我的钱包
                if (checkLogin(false))
                {
                    openActivity(MyWalletActivity.class);
                }
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_CLOUDDESK"))
            {  //云桌面
                try
                {
                    // Takes the intent of the last item in mRobotChatDatas. With an empty list the
                    // index is -1 and the call throws. The empty catch then swallows it, so
                    // nothing is launched.
                    Intent intent1 = MyApplication.mRobotChatDatas.get(MyApplication.mRobotChatDatas.size() - 1).getIntent();
                    if (intent1 != null)
                    {
                        // FLAG_ACTIVITY_NEW_TASK is added to the stored intent before it is
                        // started from this receiver.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1);
                    }
                }
                catch (Exception e)
                {
                }
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_ACTION_SPEAKING"))
            {  //语音状态
                intent.getBooleanExtra("todayshare", false);
            }
            else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_ACTION_STANDBY"))
            {  //默认状态
                intent.getBooleanExtra("todayshare", false);
            }
        }
    }

    @Override public void onLocationChanged(AMapLocation amapLocation)
    {
        // Error code 0 means a fix. The coordinates, city, district and address go into
        // MyApplication statics, and latitude, longitude and address are written to preferences as
        // strings, e.g. latitude 31.2 is stored as "31.2". Any other code only logs the code and
        // error info.
        if (amapLocation != null)
        {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0)
            {
                MyApplication.curLatitude = amapLocation.getLatitude();
                MyApplication.curLongitude = amapLocation.getLongitude();
                MyApplication.currentCity = amapLocation.getCity();
                MyApplication.currentArea = amapLocation.getDistrict();
                MyApplication.currentAddr = amapLocation.getAddress();
                PrefereUtil.putString(PrefereUtil.LATITUDE, "" + MyApplication.curLatitude);
                PrefereUtil.putString(PrefereUtil.LONGITUDE, "" + MyApplication.curLongitude);
                PrefereUtil.putString(PrefereUtil.ADDRESS, "" + MyApplication.currentAddr);
                LogUtil.d(TAG, "-----------address1" + MyApplication.currentCity);
                LogUtil.d(TAG, "-----------address2" + MyApplication.currentArea);
                LogUtil.d(TAG, "-----------address3" + MyApplication.currentAddr);
            }
            else
            {
                String errText = "-----------定位失败，" + amapLocation.getErrorCode() + "：" + amapLocation.getErrorInfo();
                LogUtil.d(TAG, errText);
            }
        }
        // Stops location after any callback, success or failure, so later fixes need a new
        // startLocation call.
        if (mlocationClient != null)
        {
            mlocationClient.stopLocation();
        }
    }

    @Override protected void onPause()
    {
        super.onPause();
        try
        {
            // Asks the VM for a garbage collection whenever this screen pauses.
            System.gc();
        }
        catch (Exception e)
        {
        }
    }

    @Override protected void onResume()
    {
        super.onResume();
        // Shows the no-network dialog each time the screen returns to the foreground without a
        // connection, since the change callback only reports transitions.
        if (!NetUtil.isConnect())
        {
            showNoNetTipDialog();
        }

    }

    @Override protected void onStop()
    {
        super.onStop();
    }
}
