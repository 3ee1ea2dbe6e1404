// Stand-in for JPush's JPushInterface: no push server; the registration id is made once per process
// and kept in memory, as is the alias set for the signed-in user.
package cn.jpush.android.api;

import android.content.Context;

import java.security.SecureRandom;

public class JPushInterface {
    private static String registrationId;
    private static String alias;

    public static synchronized String getRegistrationID(Context context) {
        if (registrationId == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 18; i++) {
                // The id is made here from 18 random hex digits with no server, where JPush
                // returns the id its push server assigned.
                sb.append(Character.forDigit(random.nextInt(16), 16));
            }
            registrationId = sb.toString();
        }
        return registrationId;
    }

    public static void onResume(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }
}
