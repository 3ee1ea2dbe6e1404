// Stand-in for Mob SMSSDK: "sends" a verification code that it keeps in memory and checks the typed
// code against it; registered EventHandlers hear the outcome on the main thread.
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
    private static final Map<String, String> sentCodes = new HashMap<String, String>();
    private static final SecureRandom random = new SecureRandom();

    public static void registerEventHandler(EventHandler handler) {
        synchronized (handlers) {
            if (handler != null && !handlers.contains(handler)) {
                handlers.add(handler);
            }
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    public static void unregisterAllEventHandler() {
        synchronized (handlers) {
            handlers.clear();
        }
    }

    /** Makes a new 4-digit code for this phone and reports EVENT_GET_VERIFICATION_CODE. */
    public static void getVerificationCode(String country, String phone) {
        if (!isPhone(phone)) {
            dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error("手机号码格式不正确"));
            return;
        }
        // Mob's SDK sends this code to the phone by SMS through its servers; this stub sends
        // nothing, and the code exists only in sentCodes until it is checked.
        String code = String.valueOf(1000 + random.nextInt(9000));
        synchronized (sentCodes) {
            sentCodes.put(key(country, phone), code);
        }
        dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.TRUE);
    }

    /** Checks the typed code against the one sent to this phone; a right code is used up. */
    public static void submitVerificationCode(String country, String phone, String code) {
        if (!verify(country, phone, code)) {
            dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error("验证码错误"));
            return;
        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("country", country);
        data.put("phone", phone);
        dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
    }

    /**
     * Mob's server-side check, which the app's own server asks (it gets the code the user typed):
     * true when it is the code sent to this phone; a right code is used up.
     */
    public static boolean verify(String country, String phone, String code) {
        synchronized (sentCodes) {
            String sent = sentCodes.get(key(country, phone));
            if (sent != null && sent.equals(code == null ? null : code.trim())) {
                sentCodes.remove(key(country, phone));
                return true;
            }
            return false;
        }
    }

    /** For tests only: the code last "sent" to this phone and not yet used up, or null. */
    public static String getSentCodeForTests(String country, String phone) {
        synchronized (sentCodes) {
            return sentCodes.get(key(country, phone));
        }
    }

    private static String key(String country, String phone) {
        return (country == null ? "" : country.trim()) + "-" + (phone == null ? "" : phone.trim());
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.trim().matches("\\d{5,20}");
    }

    /** The app reads getMessage() as JSON with a "detail" field. */
    private static Throwable error(String detail) {
        return new Throwable("{\"detail\":\"" + detail + "\"}");
    }

    /** Posted, so a handler registered right after the call still hears it (as the app expects). */
    private static void dispatch(final int event, final int result, final Object data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<EventHandler> copy;
                synchronized (handlers) {
                    copy = new ArrayList<EventHandler>(handlers);
                }
                for (EventHandler h : copy) {
                    h.afterEvent(event, result, data);
                }
            }
        });
    }
}
