/*
 * Chooses a weather icon for an ImageView from substring tests on a forecast text, taking the
 * first branch that matches.
 */
package com.seldania.chat.util;

import android.widget.ImageView;

import com.telbera.meshequ.R;

public class CMWeatherUtil {
    public static void showImage(ImageView iv_icon, String tips) {
        // Order matters: this text also contains 多云, and 雷阵雨 contains 雨, so the more specific
        // tests come first. Unmatched text, including an empty string, gets the sun icon, and null
        // tips throws.
        if (tips.contains("晴转多云")) {
            iv_icon.setImageResource(R.drawable.cm_icon_tianqigonneng_qintianda);
        } else if (tips.contains("雷")) {
            iv_icon.setImageResource(R.drawable.cm_icon_tianqigonneng_daleida);
        } else if (tips.contains("雨")) {
            iv_icon.setImageResource(R.drawable.cm_icon_tianqigonneng_dayuda);
        } else if (tips.contains("多云") || tips.contains("阴") || tips.contains("雾")) {
            iv_icon.setImageResource(R.drawable.cm_icon_tianqigonneng_duoyunda);
        } else {
            iv_icon.setImageResource(R.drawable.cm_icon_tianqigonneng_taiyang);
        }
    }
}
