/*
 * Shows a full-screen reminder that can appear over the lock screen and wake the display, showing
 * the text passed in the "contentText" intent extra. Pressing OK cancels the app's notifications
 * and closes the screen. Pressing switch also cancels them and opens a popup listing the user's
 * friends, so the reminder can be forwarded by SMS. The friend list is fetched only on a switch
 * press by a logged-in user whose list is still empty, and the popup is built after that request
 * returns, whether it succeeds or fails. While in front, the activity holds a wake lock and
 * broadcasts that a floating view should close; on pause it releases the lock and broadcasts that
 * the view may reopen.
 */
package com.telbera.meshequ.activity.robot;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.StringUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.robot.util.IFlySMSUtil;
import com.telbera.meshequ.view.other.Solve7PopupWindow;

import java.util.ArrayList;
import java.util.Arrays;

public class ScheduleWindowActivity extends Activity {

    RelativeLayout schedule_main_rl;
    Button schedule_switch_btn;
    Button schedule_ok_btn;
    ListView schedule_switch_friend_lv;
    ScheduleWindowAdapter adapter;
    private Solve7PopupWindow popupWindow;
    TextView schedule_switch_contacts_tv;
    /**
     * Friends loaded from the server. It stays empty until a request returns at least one friend;
     * once it is filled, later switch presses open the popup without a new request.
     */
    ArrayList<FriendBean> friendList = new ArrayList<>();
    TextView null_data_tip_tv;
    LinearLayout null_data_layout;
    /**
     * Reminder text from the launching intent; it is shown on screen and appended to every
     * forwarded SMS body.
     */
    String contentText = "";
    TextView schedule_content_tv;
    /**
     * Created and acquired in onResume and released in onPause, so the screen is held only while
     * this activity is in front.
     */
    PowerManager.WakeLock mWakelock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        // 在锁屏界面上显示并点亮屏幕
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // Together with the flags above, these keep the display on while the reminder is visible
        // and turn it on when the reminder appears.
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_robot_schedule_window);
        initView();
    }

    private void initView(){
        // This is null when the intent has no such extra; the empty-string concatenation below
        // then displays the word null.
        contentText = getIntent().getStringExtra("contentText");
        schedule_content_tv = (TextView) findViewById(R.id.schedule_content_tv);
        schedule_content_tv.setText(""+contentText);
        schedule_main_rl = (RelativeLayout) findViewById(R.id.schedule_main_rl);
        schedule_ok_btn = (Button) findViewById(R.id.schedule_ok_btn);
        schedule_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Cancels every notification this app has posted before closing; any exception
                    // is swallowed so the screen still finishes.
                    NotificationManager mn = (NotificationManager)MyApplication.applicationContext.getSystemService(NOTIFICATION_SERVICE);
                    mn.cancelAll();
                }catch (Exception e){

                }
                ScheduleWindowActivity.this.finish();
            }
        });
        schedule_switch_btn = (Button) findViewById(R.id.schedule_switch_btn);
        schedule_switch_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    NotificationManager mn = (NotificationManager)MyApplication.applicationContext.getSystemService(NOTIFICATION_SERVICE);
                    mn.cancelAll();
                }catch (Exception e){

                }
                // A logged-in user with no cached friends triggers a fetch, and the request's
                // callbacks open the popup. Otherwise the popup opens at once, showing either the
                // cached list or the not-logged-in tip.
                if(!Tools.isUnLogin()&&friendList.size()==0){
                    getData();
                }else {
                    initPopView();
                }
            }
        });
    }

    /**
     * Requests page 1 with up to 10 friends. Both callbacks end by opening the popup, so a switch
     * press always leads to it.
     */
    private class RequestFirstFriendData extends MyHttpRequest{
        public RequestFirstFriendData(String url) {
            super(url);
        }

        @Override
        public void buildParams() {
            addParam("pageNo","1");
            addParam("pageSize",10 + "");
        }

        @Override
        public void onSuccess(String resultStr) {
            JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
            // Ignores the response once the activity is finishing. It also skips parsing when obj
            // is empty or is the literal text null or [null].
            if (!ScheduleWindowActivity.this.isFinishing() && jsonObjNotNull(result)) {
                FriendBean[] datas = MyFunc.jsonParce(result.obj,FriendBean[].class);
                if (datas != null && datas.length > 0) {
                    // The list is replaced only when at least one friend came back. An empty array
                    // keeps the current contents, which are already empty because the fetch only
                    // runs on an empty list.
                    friendList.clear();
                    ArrayList<FriendBean> friendBeanList = new ArrayList<>();
                    friendBeanList.addAll(Arrays.asList(datas));
                    friendList.addAll(friendBeanList);
                }
            }
            // Runs even when the response was rejected, so the popup then shows the no-friends
            // tip.
            initPopView();
        }

        @Override
        public void onFailure(String msg) {
            initPopView();
        }
    }
    public void getData(){
        new RequestFirstFriendData(MyUrl.IP +"friendController.do?myFriendList");
    }

    /**
     * True only when the payload holds real data: not null, not empty, and not the text null or
     * [null]. For example, obj "[null]" returns false.
     */
    public boolean jsonObjNotNull(JsonResult result) {
        return result != null && result.obj != null && !TextUtils.isEmpty(result.obj) && !result.obj.equals("null") && !result.obj.equals("[null]");
    }

    /**
     * Builds the forwarded SMS body from a fixed prefix and the reminder text. When a user name is
     * stored in preferences, a suffix naming that user is added.
     */
    private String getSendText(){
        String sendText = "";
        String sendUser = PrefereUtil.getString(PrefereUtil.USERNAME);
        if(StringUtil.isEmpty(sendUser)){
            sendText= "我在忙，请你帮个忙好吗，"+contentText;
        }else{
            sendText = "我在忙，请你帮个忙好吗，"+contentText+", 来自【"+PrefereUtil.getString(PrefereUtil.USERNAME)+"】";
        }
        return sendText;
    }

    /**
     * Inflates a new popup on each call and fills it with the friend list, the no-friends tip or
     * the not-logged-in tip. It is then shown below the main layout.
     */
    private void initPopView(){
        LayoutInflater layoutInflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View pop_view =layoutInflater.inflate(R.layout.pop_schedule_switch, null);
        schedule_switch_contacts_tv = (TextView) pop_view.findViewById(R.id.schedule_switch_contacts_tv);
        schedule_switch_friend_lv = (ListView) pop_view.findViewById(R.id.schedule_switch_friend_lv);
        null_data_layout = (LinearLayout) pop_view.findViewById(R.id.null_data_layout);
        null_data_tip_tv = (TextView) pop_view.findViewById(R.id.null_data_tip_tv);
        popupWindow = new Solve7PopupWindow(pop_view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        if(!Tools.isUnLogin()){
            if(friendList.size()>0){
                null_data_layout.setVisibility(View.GONE);
                schedule_switch_friend_lv.setVisibility(View.VISIBLE);
                // The adapter gets the SMS body built at this moment, so that body uses the user
                // name stored when the popup opens.
                adapter = new ScheduleWindowAdapter(ScheduleWindowActivity.this, friendList,getSendText());
                schedule_switch_friend_lv.setAdapter(adapter);
            }else{
                schedule_switch_friend_lv.setVisibility(View.GONE);
                null_data_layout.setVisibility(View.VISIBLE);
                null_data_tip_tv.setText("亲，你还没有添加好友");
            }
        }else{
            null_data_layout.setVisibility(View.VISIBLE);
            schedule_switch_friend_lv.setVisibility(View.GONE);
            null_data_tip_tv.setText("亲，你还没有登录哦");
        }
        schedule_switch_contacts_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the SMS helper with an empty recipient and the same body, then closes the
                // reminder.
                IFlySMSUtil.sendSmsWithBody("", getSendText());
                finish();
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable combined with focusable and outside-touchable is what lets a
        // PopupWindow close on an outside touch or the back key on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(schedule_main_rl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PowerManager mPowerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
        // A dim-screen wake lock that also turns the screen on when acquired; a new lock is
        // created on every resume.
        mWakelock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "SimpleTimer");
        mWakelock.acquire();
        // Tells receivers of this action to hide their floating view while the reminder is in
        // front; onPause sends the matching open action.
        Intent broadIntent = new Intent("com.telbera.meshequ.ROBOT_SERVICE_CLOSE_FLOAT_VIEW");
        sendBroadcast(broadIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Guarded because the lock only exists after onResume; any exception from release is
        // swallowed.
        try {
            if(mWakelock!=null){
                mWakelock.release();
            }
        }catch (Exception e){

        }
        Intent broadIntent = new Intent("com.telbera.meshequ.ROBOT_SERVICE_OPEN_FLOAT_VIEW");
        sendBroadcast(broadIntent);
    }
}
