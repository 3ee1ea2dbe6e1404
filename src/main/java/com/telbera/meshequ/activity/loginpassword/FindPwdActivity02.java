/*
 * Second step of recovery: verifies the phone number with an SMS code through SMSSDK. initView
 * reads the phone extra and closes at once if it is empty; otherwise it sends the first code, and
 * a completed code in PhoneCodeInputView is submitted to SMSSDK. One EventHandler, registered in
 * sendCode, receives both the send and the submit results. It moves to the UI thread and either
 * opens FindPwdActivity03 or drives the resend button through the handler's message codes. A Timer
 * and the handler share the time field to run the countdown that keeps resend disabled.
 */
package com.telbera.meshequ.activity.loginpassword;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.view.other.PhoneCodeInputView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回登录密码02
 */
public class FindPwdActivity02 extends SwipeBackActivity{
    private static final String TAG = FindPwdActivity02.class.getSimpleName();
    private TextView tv_tips,tv_again_send;
    private PhoneCodeInputView input_code_view;
    private CommitProgress cp;
    /**
     * Only country[1] is read; it is passed as the country-code argument of both SMSSDK calls.
     */
    private String[] country={"中国","86","42","46006|46007|46005|46002|46003|46000|46001"};
    private String phone="";
    private Timer timer;
    /**
     * Seconds left in the resend countdown; it is written by the Timer thread and read by the
     * handler on the UI thread.
     */
    private int time;

    /**
     * Starts this screen with the number in the "phone" extra, which initView requires or else it
     * closes immediately.
     */
    public static void launche(Context ctx,String phone){
        Intent intent=new Intent();
        intent.setClass(ctx, FindPwdActivity02.class);
        intent.putExtra("phone",phone);
        ctx.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_find_pwd_02);
        initSwipeBackView();
        hideTitleBar();

        phone=getIntent().getStringExtra("phone");
        if(TextUtils.isEmpty(phone)){
            showToast("请输入正确的手机号码");
            finish();
        }else{
            tv_tips = (TextView) generateFindViewById(R.id.tv_tips);
            input_code_view = (PhoneCodeInputView)generateFindViewById(R.id.input_code_view);
            tv_again_send = (TextView) generateFindViewById(R.id.tv_again_send);

            input_code_view.setOnInputListener(new PhoneCodeInputView.OnInputListener() {
                // The submit result arrives at the EventHandler registered in sendCode, not here;
                // that handler exists because initView calls sendCode before any code can be
                // typed.
                @Override
                public void onSuccess(String code) {
                    //通过sdk 接口检测验证码
                    SMSSDK.submitVerificationCode(country[1], phone, code);
                }

                @Override
                public void onInput() {

                }
            });

            setClickListenerWithNetCheck(tv_again_send, new BaseActivity.MyClickListener() {
                @Override
                public void onClick() {
                    sendCode();
                }
            });

            // The first code is sent as soon as the screen opens, with no tap needed; the same
            // call registers the event handler that later handles the submitted code.
            sendCode();
        }
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        // Numbers shorter than 11 characters get a toast and never reach SMSSDK.
        if(phone==null || phone.length()<11){
            showToast("请输入完整的手机号码！");
        }else{
            // The resend button is disabled before the request and is enabled again only by
            // handler message 2 or 4.
            tv_again_send.setEnabled(false);
            tv_again_send.setTextColor(Color.parseColor("#888888"));
            cp=new CommitProgress(FindPwdActivity02.this, "正在连接");

            SMSSDK.getVerificationCode(country[1],phone);
            //创建EventHandler对象
            EventHandler eh=new EventHandler() {
                // afterEvent may be called off the main thread, so all view work is posted through
                // runOnUiThread.
                @Override
                public void afterEvent(final int event, final int result, final Object data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // cp is hidden for every event, including a submit result, where cp is
                            // the dialog from the last send.
                            cp.hide();
                            if (result ==SMSSDK.RESULT_COMPLETE) {
                                //回调完成
                                if(event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
                                    //提交验证码成功
                                    FindPwdActivity03.launche(FindPwdActivity02.this, phone);
                                    finish();
                                }else if(event == SMSSDK.EVENT_GET_VERIFICATION_CODE){
                                    tv_tips.setVisibility(View.VISIBLE);
                                    tv_tips.setText("验证码发送成功，请注意查收");
                                    handler.sendEmptyMessage(3);
                                }
                            }else{
                                try {
                                    // On failure, data is cast to Throwable and its message is
                                    // parsed as JSON so its "detail" can be shown. A message that
                                    // is not JSON, or that has no "detail", ends in the catch with
                                    // the generic text. Both paths send message 4, which enables
                                    // resend at once with no countdown.
                                    JSONObject jsonTemp = new JSONObject(((Throwable)data).getMessage().toString());
                                    if(!TextUtils.isEmpty(jsonTemp.getString("detail"))){
                                        tv_tips.setVisibility(View.VISIBLE);
                                        tv_tips.setText(jsonTemp.getString("detail"));
                                    }else{
                                        tv_tips.setVisibility(View.VISIBLE);
                                        tv_tips.setText(R.string.toast_connect_fail);
                                    }
                                    handler.sendEmptyMessage(4);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    tv_tips.setVisibility(View.VISIBLE);
                                    tv_tips.setText(R.string.toast_connect_fail);
                                    handler.sendEmptyMessage(4);
                                }
                                ((Throwable)data).printStackTrace();
                            }
                        }
                    });
                }
            };
            //注册一个事件回调监听
            SMSSDK.unregisterAllEventHandler();
            // All earlier handlers are removed on the line above, so repeated resends leave
            // exactly one handler and each event is handled once.
            SMSSDK.registerEventHandler(eh);
        }
    }

    /**
     * 倒计时
     */
    private void setTimer(){
        // The task runs at once and then every 1000 ms. The first run takes time to 59, and the
        // 60th run, about 59 seconds after start, reaches 0, sends message 2 and cancels the
        // timer.
        time=60;
        // Any running countdown is cancelled first, so two timers never decrement time at the same
        // moment.
        stopTimer();
        timer=new Timer();
        TimerTask task=new TimerTask() {
            @Override
            public void run() {
                time--;
                if(time>0){
                    handler.sendEmptyMessage(1);
                }else{
                    handler.sendEmptyMessage(2);
                    stopTimer();
                }
            }
        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * 取消倒计时
     */
    private void stopTimer(){
        // The null check makes repeated calls harmless, and nulling the field lets setTimer always
        // start from a fresh Timer.
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
    }

    /**
     * The message codes are: 1 shows the seconds left, 2 ends the countdown and enables resend, 3
     * starts the countdown after a successful send, and 4 enables resend after a failure without
     * any countdown.
     */
    Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    tv_again_send.setText(time+"S可再次发送");
                    tv_again_send.setTextColor( Color.parseColor("#888888"));
                    break;
                case 2:
                    tv_again_send.setEnabled(true);
                    tv_again_send.setText("重新发送");
                    tv_again_send.setTextColor(getResources().getColor(R.color.theme));
                    break;
                case 3:
                    setTimer();
                    break;
                case 4:
                    tv_again_send.setEnabled(true);
                    tv_again_send.setText("重新发送");
                    tv_again_send.setTextColor(getResources().getColor(R.color.theme));
                    break;
            }

        }
    };
}
