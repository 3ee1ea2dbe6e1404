/*
 * Runs the first step of password recovery. The user enters a phone number, asks for an SMS code,
 * and then submits the phone and code to the server. sendCode first asks the loginController
 * isExit endpoint about the phone, and only when that reply reports success does it request the
 * code through SMSSDK with country[1] as the country code. SMSSDK results, the countdown timer and
 * failures all update the button through the handler's message codes 1 to 4, which keep
 * tv_get_code disabled while a request or countdown is running. next posts the phone and code to
 * findps2 and, on success, hands the phone to FindPwdActivitySecond and closes this screen.
 */
package com.telbera.meshequ.activity.loginpassword;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.receiver.SMSReceiver;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FindPwdActivityFirst extends SwipeBackActivity {

    /**
     * cp covers the existence check and then the SMS request; cp2 covers the final submission in
     * next.
     */
    private CommitProgress cp,cp2;
    private EditText et_phone,et_code;
    private TextView tv_get_code;
    /**
     * Seconds left in the resend countdown; it is decremented on the Timer thread and read by
     * handler case 1 when the label is redrawn.
     */
    private int time;
    /**
     * Only country[1] is read, as the country code passed to SMSSDK.getVerificationCode.
     */
    private String[] country={"中国","86","42","46006|46007|46005|46002|46003|46000|46001"};
    /**
     * Null whenever no countdown is running; stopTimer relies on this to skip cancelling.
     */
    private Timer timer;

    @Override
    protected void initView() {

        setContentView(R.layout.activity_find_pwd_first);
        initSwipeBackView();

        titleText("修改登录密码");

        et_phone=(EditText) generateFindViewById(R.id.et_phone);
        et_code=(EditText) generateFindViewById(R.id.et_code);
        tv_get_code=(TextView) generateFindViewById(R.id.tv_get_code);
        setClickListenerWithNetCheck(tv_get_code, new BaseActivity.MyClickListener() {
            @Override
            public void onClick() {
                sendCode();
            }
        });
        setClickListenerWithNetCheck(findViewById(R.id.btn_next), new BaseActivity.MyClickListener() {
            @Override
            public void onClick() {
                next();
            }
        });

        // Registered here and unregistered in onDestroy, so the receiver is tied to this screen's
        // lifetime.
        SMSReceiver.registReceiver(this,et_code);

    }

    @Override
    protected void onDestroy() {
        SMSReceiver.unregistReceiver(this);
        super.onDestroy();
    }

    private void sendCode(){

        final String phone=et_phone.getText().toString().trim();
        // Only the length is checked, so any trimmed input of 11 or more characters passes.
        if(phone==null||phone.length()<11){
            showToast("请输入完整的手机号码！");
            return;
        }

        // The button stays disabled until the handler receives message 2 or 4, which blocks repeat
        // requests during the check and the countdown.
        tv_get_code.setEnabled(false);
        tv_get_code.setTextColor(Color.parseColor("#888888"));

        cp=new CommitProgress(this,"正在连接");
        new MyHttpRequest(MyUrl.IP+"loginController.do?isExit") {

            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result= MyFunc.jsonParce(resultStr,JsonResult.class);
                // If isExit does not report success, the flow stops before any SMS is requested
                // and shows the server msg or a generic failure.
                if(result.success){
                    // cp is replaced so that the SMSSDK callback hides this new dialog rather than
                    // the one already hidden above.
                    cp=new CommitProgress(FindPwdActivityFirst.this,"正在连接");
                    SMSSDK.getVerificationCode(country[1], phone);

                    EventHandler eh=new EventHandler(){
                        @Override
                        public void afterEvent(final int event, final int result, final Object data) {

                            // afterEvent is not assumed to run on the main thread, so the toasts
                            // and dialog work are posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cp.hide();
                                    // A result of -1 means the callback completed, and event 2 is
                                    // the code-sent event; only that combination sends message 3,
                                    // which starts the 60-second countdown.
                                    if (result == -1) {
                                        //回调完成
                                        if (event == 2) {
                                            //获取验证码成功
                                            showToast("验证码发送成功，请注意查收");
                                            handler.sendEmptyMessage(3);
                                        }
                                    } else {
                                        try {
                                            // On failure, data is treated as a Throwable whose
                                            // message is a JSON object. Its detail field is shown
                                            // if non-empty, and any parse problem falls back to
                                            // the generic toast. Either way, message 4 restores
                                            // the button.
                                            JSONObject jsonTemp=new JSONObject(((Throwable) data).getMessage().toString());
                                            if(!TextUtils.isEmpty(jsonTemp.getString("detail"))){
                                                showToast(jsonTemp.getString("detail"));
                                            }else{
                                                showToast(R.string.toast_connect_fail);
                                            }
                                            handler.sendEmptyMessage(4);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            showToast(R.string.toast_connect_fail);
                                            handler.sendEmptyMessage(4);
                                        }
                                        ((Throwable) data).printStackTrace();
                                    }
                                }
                            });

                        }
                    };

                    // Clearing earlier handlers first means a repeated send leaves only one
                    // handler registered, so each SMSSDK event is handled once.
                    SMSSDK.unregisterAllEventHandler();
                    SMSSDK.registerEventHandler(eh);

                }else{
                    if(!TextUtils.isEmpty(result.msg)){
                        showToast(result.msg);
                    }else{
                        showToast(R.string.toast_connect_fail);
                    }
                    handler.sendEmptyMessage(4);
                }
            }

            @Override
            public void onFailure(String msg) {
                // A network failure re-enables the button with its original label via message 4.
                cp.hide();
                showToast(R.string.toast_connect_fail);
                handler.sendEmptyMessage(4);
            }

            @Override
            public void buildParams() {
                addParam("phone",phone);
            }
        };

    }

    private void setTimer(){
        // time is reset before the old timer is stopped and a new one scheduled, so the count
        // restarts from 60 even if a countdown was already running.
        time=60;
        stopTimer();
        timer = new Timer();
        TimerTask task=new TimerTask() {
            @Override
            public void run() {

                // The first tick runs at once, so the label shows 59 first. After 59 more
                // one-second ticks, time reaches 0, message 2 re-enables the button, and the timer
                // cancels itself.
                time--;
                if(time>0){
                    handler.sendEmptyMessage(1);
                }else{
                    handler.sendEmptyMessage(2);
                    stopTimer();
                }

            }
        };
        // Zero initial delay and a 1000 ms period.
        timer.schedule(task, 0, 1000);
    }

    private void stopTimer(){
        if(timer!=null){
            // A cancelled Timer cannot be scheduled again, which is why setTimer always builds a
            // new one.
            timer.cancel();
            timer=null;
        }
    }

    private void next(){
        final String phone=et_phone.getText().toString().trim();
        final String code=et_code.getText().toString().trim();
        if(phone==null||phone.length()<11){
            showToast("请输入完整的手机号码！");
            return;
        }
        // The code must be at least 4 characters; the phone check is the same as in sendCode.
        if(code==null||code.length()<4){
            showToast("请输入您的验证码！");
            return;
        }

        cp2=new CommitProgress(this,"正在连接");
        new MyHttpRequest(MyUrl.IP+"loginController.do?findps2") {
            @Override
            public void onSuccess(String resultStr) {
                cp2.hide();
                JsonResult result= MyFunc.jsonParce(resultStr,JsonResult.class);
                jsonShowMsg(result);
                // jsonShowMsg runs before this check, so it is called for both outcomes. Only on
                // success is the phone passed on, and finish removes this screen so that back does
                // not return to it.
                if(jsonIsSuccess(result)){
                    Intent intent=createIntent(FindPwdActivitySecond.class);
                    intent.putExtra("phone",phone);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(String msg) {
                cp2.hide();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("phone", phone);
                addParam("verifyCode", code);
                // The country values here are fixed literals, not read from the country array.
                addParam("countryName","中国");
                addParam("countryCode","86");
                addParam("appType","android");
            }
        };

    }

    /**
     * The Handler is created with the activity on the main thread, so handleMessage updates views
     * there even when messages come from the Timer thread.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Message 1 redraws the countdown text, for example "45S可再次发送" when time is 45.
                case 1:
                    tv_get_code.setText(time+"S可再次发送");
                    tv_get_code.setTextColor(Color.parseColor("#888888"));
                    break;
                // Message 2 ends the countdown and offers a resend.
                case 2:
                    tv_get_code.setEnabled(true);
                    tv_get_code.setText("再次发送");
                    tv_get_code.setTextColor(getResources().getColor(R.color.theme));
                    break;
                case 3:
                    setTimer();
                    break;
                // Message 4 resets the button to its initial label after any failure.
                case 4:
                    tv_get_code.setEnabled(true);
                    tv_get_code.setText("获取验证码");
                    tv_get_code.setTextColor(getResources().getColor(R.color.theme));
                    break;
            }
        }
    };

}
