/*
 * Routes one semantic-understanding result to a helper chosen by comparing the service string,
 * then post-processes the text that helper returns. An empty result returns "" and nothing is
 * spoken. A non-empty result has its tags stripped, is spoken through the dialog and is then
 * returned. The dialog reference is the only state kept. For a route request,
 * startNavLocationSearch is called before startSpeak, so the search starts before the reply is
 * spoken.
 */
package com.telbera.meshequ.dialog;

import android.app.Activity;
import android.util.Log;

import com.telbera.meshequ.util.StringUtil;
import com.telbera.meshequ.util.robot.util.IFlyAnswerTextUtil;
import com.telbera.meshequ.util.robot.util.IFlyAppUtil;
import com.telbera.meshequ.util.robot.util.IFlyCallUtil;
import com.telbera.meshequ.util.robot.util.IFlyChatUtil;
import com.telbera.meshequ.util.robot.util.IFlyCommonUtil;
import com.telbera.meshequ.util.robot.util.IFlyFlightUtil;
import com.telbera.meshequ.util.robot.util.IFlyMapUtil;
import com.telbera.meshequ.util.robot.util.IFlySMSUtil;
import com.telbera.meshequ.util.robot.util.IFlyScheduleUtil;
import com.telbera.meshequ.util.robot.util.IFlyTrainUtil;
import com.telbera.meshequ.util.robot.util.IFlyWeatherUtil;
import com.telbera.meshequ.util.robot.util.IFlyWeixinUtil;

import org.json.JSONObject;

/**
 * Turns one semantic-understanding result into the reply of the voice dialog: it hands the
 * result to the service helper for its "service" (weather, phone, apps, chat, Q&A ...) and
 * returns that helper's answer text. A route request also starts the destination search of the
 * dialog, which then opens the navigation. An empty return means no answer.
 */
public class IdentifyVoiceNewUtil {

    private static final String TAG = "IdentifyVoiceNewUtil";

    /**
     * Receives both the navigation search and the spoken reply; every non-empty answer ends in a
     * startSpeak call on it.
     */
    private final IdentifyVoiceNewDialog dialog;

    /** ctx is the screen the dialog runs on; the helpers start their screens from the application. */
    public IdentifyVoiceNewUtil(Activity ctx, IdentifyVoiceNewDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The result is the tag-cleared text that was also spoken, or "" when no branch yields text or
     * any routing step throws. A null result makes result.optString throw a NullPointerException,
     * which the catch turns into "".
     */
    public String handleUnderstandResult(String service, JSONObject result) {
        String answer = "";
        try {
            // The recognised text is read for every service but passed only to the chat helper.
            String text = result.optString("text");
            if ("map".equals(service)) {
                // Used here as [0] the answer text, [1] a JSON string holding the destination's
                // city and poi, and [2] the request kind. Only ROUTE starts a search.
                String[] map = IFlyMapUtil.mapServiceEvent(result);
                if ("ROUTE".equals(map[2])) {
                    // Malformed JSON in map[1] throws a JSONException. The catch then discards the
                    // whole answer, including map[0].
                    JSONObject end = new JSONObject(map[1]);
                    // The start is given as the literal markers CURRENT_CITY and CURRENT_POI. The
                    // end gets the parsed city and poi, which optString turns into "" when they
                    // are absent.
                    dialog.startNavLocationSearch("CURRENT_CITY", "CURRENT_POI",
                            end.optString("city"), end.optString("poi"));
                }
                answer = map[0];
            } else if ("weather".equals(service)) {
                // Only element 0 of the weather helper's array is used.
                answer = IFlyWeatherUtil.weatherServiceEvent(result)[0];
            } else if ("telephone".equals(service)) {
                answer = IFlyCallUtil.telephoneServiceEvent(result);
            } else if ("message".equals(service)) {
                answer = IFlySMSUtil.smsServiceEvent(result);
            } else if ("app".equals(service) || "MUSICSONYON.openAPP".equals(service)) {
                // Two service names share the app helper.
                answer = IFlyAppUtil.appServiceEvent(result);
            } else if ("chat".equals(service)) {
                answer = IFlyChatUtil.chatServiceEvent(text, result);
            } else if ("flight".equals(service)) {
                answer = IFlyFlightUtil.flightServiceEvent(result);
            } else if ("train".equals(service)) {
                answer = IFlyTrainUtil.trainServiceEvent(result);
            } else if ("scheduleX".equals(service) || "schedule".equals(service)) {
                // Both schedule service names go to the same helper.
                answer = IFlyScheduleUtil.scheduleServiceEvent(result);
            } else if ("weixin".equals(service)) {
                answer = IFlyWeixinUtil.weixinServiceEvent(result);
            } else {
                // Any other service first goes to the common helper, which also receives the
                // service name. answer.text is read only when that helper gives empty text.
                answer = IFlyCommonUtil.commonServiceEvent(service, result);
                if (StringUtil.isEmpty(answer)) {
                    // Services without a helper (story, joke, poetry, news ...) carry their reply
                    // in answer.text.
                    JSONObject ans = result.optJSONObject("answer");
                    answer = ans == null ? "" : ans.optString("text");
                }
            }
        } catch (Exception e) {
            // Any exception from a helper or from JSON parsing is logged at debug level and
            // becomes the empty answer, so nothing is spoken.
            Log.d(TAG, "cannot handle service " + service, e);
            answer = "";
        }
        if (StringUtil.isEmpty(answer)) {
            return "";
        }
        // Tags are stripped only after the empty check, so whatever clearAnswerTextTag leaves is
        // spoken and returned, even if that is empty.
        answer = IFlyAnswerTextUtil.clearAnswerTextTag(answer);
        // The reply is spoken here; the dialog speaks only its own fallback text.
        dialog.startSpeak(answer);
        return answer;
    }
}
