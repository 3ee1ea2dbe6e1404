/*
 * Static Android view helpers and string codecs. One method sizes and centres a robot-status
 * background image, and two put an animation or an image resource on an ImageView. The rest
 * compute an uppercase MD5 hex digest and URL-encode or URL-decode text as UTF-8. The methods
 * share no mutable state beyond the read-only hex digit table used by the digest path.
 */
package com.seldania.chat.util;

import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.seldania.chat.CMApplication;
import com.telbera.meshequ.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CMTools {
    private static final String TAG = CMTools.class.getSimpleName();

    /**
     * 设置机器人状态背景图，并把宽高都设为 CMMyConstant.squareOneThirdHeight、居中显示
     */
    public static void setRobotBgLayoutParams(ImageView iv_robot_bg) {
        iv_robot_bg.setImageResource(R.drawable.cm_robot_status_bg);
        // Width and height both use CMMyConstant.squareOneThirdHeight, so the view is square, and
        // the gravity centres it inside its FrameLayout parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(CMMyConstant.squareOneThirdHeight, CMMyConstant.squareOneThirdHeight);
        params.gravity=Gravity.CENTER;
        iv_robot_bg.setLayoutParams(params);
    }

    /**
     * giftDrawable must be an animation-list resource, and any existing background must be an
     * AnimationDrawable, because both are cast without a check.
     */
    public static void showAnim(ImageView imageView, int giftDrawable) {
        // 加载播放动画之前，如果已经有动画播放，则停止该动画
        if (imageView.getBackground() != null && ((AnimationDrawable) imageView.getBackground()).isRunning()) {
            ((AnimationDrawable) imageView.getBackground()).stop();
            imageView.clearAnimation();
        }
        // The application context is used, so no Activity is needed; the new background replaces
        // the stopped animation.
        imageView.setBackground(ContextCompat.getDrawable(CMApplication.applicationContext, (giftDrawable)));
        // 获取Drawable  
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        // 开始播放动画
        animationDrawable.start();
    }

    /**
     * Only the image source changes, so an animation that showAnim started on the background keeps
     * running.
     */
    public static void showGif(ImageView imageView, int giftDrawable) {
        imageView.setImageResource(giftDrawable);
    }

    /**
     * 计算MD5摘要，返回大写十六进制字符串
     */
    public static String MD5encode(String pwd) {
        // getBytes uses the platform default charset and throws on a null pwd; the 16-byte digest
        // becomes 32 hex characters, and a missing algorithm yields an empty string rather than
        // null.
        try {
            /** 消息摘要：把任意长度的字节数组转换为固定长度的字节数组 */
            MessageDigest md = MessageDigest.getInstance("MD5");
            /** 返回特定的字节数组 */
            byte[] b = md.digest(pwd.getBytes());
            /** 把摘要字节数组转换成十六进制字符串 */
            String str = toHexString(b);
            return str;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    // 把16进制转换为字符串时，常用的字符数组
    private static final char[] hexCode = "0123456789ABCDEF".toCharArray();

    /**
     * 把字节数组转换成十六进制形式的字符串
     */
    private static String toHexString(byte[] b) {
        if (b == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(b.length * 2);
        // Masking with 0xf matters for negative bytes: 0xA7 is -89, which shifts with sign
        // extension to 0xFA and then masks to 0xA, giving "A7".
        for (byte b1 : b) {
            /* 通过位运算取出每个字节的高4位和低4位 */
            sb.append(hexCode[(b1 >> 4) & 0xf]).append(hexCode[b1 & 0xf]);
        }
        return sb.toString();
    }

    /**
     * URL解码（UTF-8）
     */
    public static String getURLDecoderString(String str) {
        // Null input returns an empty string, and because result starts empty, an unsupported
        // charset also returns an empty string.
        String result = "";
        if (null == str) {
            return "";
        }
        try {
            result = java.net.URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * URL编码（UTF-8）
     */
    public static String getURLEncoderString(String str) {
        String result = "";
        if (null == str) {
            return "";
        }
        try {
            result = java.net.URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

}
