// Stand-in for the Alipay demo helper PayResult: splits the raw pay result
// "resultStatus={..};memo={..};result={..}" into its parts.
package com.apliay;

public class PayResult {
    private static final String[] KEYS = {"resultStatus", "memo", "result"};

    private final String resultStatus;
    private final String result;

    public PayResult(String rawResult) {
        resultStatus = valueOf(rawResult, "resultStatus");
        result = valueOf(rawResult, "result");
    }

    /** The text between "key={" and the "}" that ends it (before the next ";key={" or the end). */
    private static String valueOf(String raw, String key) {
        if (raw == null) {
            return "";
        }
        String open = key + "={";
        int start = raw.startsWith(open) ? 0 : raw.indexOf(";" + open);
        if (start < 0) {
            return "";
        }
        start = raw.indexOf(open, start) + open.length();
        int end = -1;
        for (String next : KEYS) {
            int i = raw.indexOf("};" + next + "={", start);
            if (i >= 0 && (end < 0 || i < end)) {
                end = i;
            }
        }
        if (end < 0) {
            end = raw.lastIndexOf('}');
        }
        return end >= start ? raw.substring(start, end) : "";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
