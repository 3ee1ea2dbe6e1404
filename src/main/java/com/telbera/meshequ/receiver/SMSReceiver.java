/*
 * Listens for incoming SMS on behalf of a screen and writes the verification code it finds into
 * that screen's EditText. registReceiver creates one receiver per activity, registers it and
 * records it in a map keyed by the activity. unregistReceiver finds it there, so both calls must
 * get the same activity. onReceive joins the message parts and hands the text to findCode.
 */
package com.telbera.meshequ.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.widget.EditText;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills a verification code from an incoming SMS into the code field of the screen that
 * registered it (needs the RECEIVE_SMS permission to hear anything).
 */
public class SMSReceiver extends BroadcastReceiver {

    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    /** A code is a group of 4 to 6 digits standing alone. */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

    /**
     * Holds at most one receiver per activity; the activity is a weak key, so this map alone does
     * not keep a closed screen alive.
     */
    private static final Map<Activity, SMSReceiver> RECEIVERS = new WeakHashMap<Activity, SMSReceiver>();

    private final EditText codeView;

    private SMSReceiver(EditText codeView) {
        this.codeView = codeView;
    }

    /** Starts filling codes from SMS into codeView while activity lives; a second call replaces the first. */
    public static void registReceiver(Activity activity, EditText codeView) {
        if (activity == null || codeView == null) {
            return;
        }
        // Dropping any earlier receiver first keeps one receiver per activity, so a repeated call
        // never leaves two receivers writing into fields.
        unregistReceiver(activity);
        SMSReceiver receiver = new SMSReceiver(codeView);
        IntentFilter filter = new IntentFilter(SMS_RECEIVED);
        // SMS_RECEIVED is an ordered broadcast; a priority just under the system-reserved level
        // lets this receiver hear it early.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                // From API 33 the flag form is used; the broadcast comes from the system's
                // telephony side, so the receiver must be exported to get it.
                activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                activity.registerReceiver(receiver, filter);
            }
            // The receiver is recorded only after registration succeeded, so unregistReceiver
            // never tries to remove a receiver the system does not hold.
            RECEIVERS.put(activity, receiver);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Stops the filling registered for activity, if any. */
    public static void unregistReceiver(Activity activity) {
        if (activity == null) {
            return;
        }
        SMSReceiver receiver = RECEIVERS.remove(activity);
        if (receiver != null) {
            try {
                activity.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !SMS_RECEIVED.equals(intent.getAction())) {
            return;
        }
        StringBuilder body = new StringBuilder();
        try {
            SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            if (messages != null) {
                // A long SMS arrives in several parts; joining them keeps a code that straddles
                // two parts whole.
                for (SmsMessage message : messages) {
                    if (message != null && message.getMessageBody() != null) {
                        body.append(message.getMessageBody());
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        String code = findCode(body.toString());
        if (code != null) {
            codeView.setText(code);
            codeView.setSelection(code.length());
        }
    }

    /** The code in an SMS text: the digits after 验证码 (or 校验码) when it names one, else the first 4-6 digit group. */
    static String findCode(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        int mark = text.indexOf("验证码");
        if (mark < 0) {
            mark = text.indexOf("校验码");
        }
        Matcher m = CODE.matcher(text);
        // find(mark) starts the scan at the keyword. For example, 订单 88231 的验证码 4096 gives 4096
        // instead of the order number. When no digit group follows the keyword, a fresh matcher
        // falls back to the first group anywhere in the text.
        if (mark >= 0 && m.find(mark)) {
            return m.group(1);
        }
        m = CODE.matcher(text);
        return m.find() ? m.group(1) : null;
    }
}
