/*
 * Turns a dictation result JSON into plain text by joining the first candidate word of each
 * segment in order.
 */
package com.seldania.chat.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the text out of a dictation result: {"ws":[{"cw":[{"w":"..."}, ...]}, ...]} gives the first candidate
 * word of every segment, joined.
 */
public class JsonParser {

    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            // optJSONArray gives null when "ws" is missing or is not an array, so such input
            // returns "" instead of throwing.
            JSONArray segments = new JSONObject(json).optJSONArray("ws");
            if (segments == null) {
                return "";
            }
            for (int i = 0; i < segments.length(); i++) {
                JSONArray candidates = segments.getJSONObject(i).optJSONArray("cw");
                // A segment with no candidates adds nothing, e.g. [{"cw":[]},{"cw":[{"w":"好"}]}]
                // gives "好".
                if (candidates != null && candidates.length() > 0) {
                    text.append(candidates.getJSONObject(0).optString("w"));
                }
            }
        } catch (Exception e) {
            // Malformed JSON or a segment that is not an object stops parsing here, and the text
            // gathered before the failure is still returned.
            e.printStackTrace();
        }
        return text.toString();
    }
}
