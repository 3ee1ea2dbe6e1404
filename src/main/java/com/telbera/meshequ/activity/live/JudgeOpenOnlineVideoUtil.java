/*
 * Checks a media URL before handing it to PlayVideoActivity, showing the connect-fail toast
 * instead when the URL is empty, the text "null", or just the server base MyUrl.IP with or without
 * "null" appended. openReplay passes the replay's ids and group name, while openVideo and
 * openMusic pass only a title and the URL.
 */
package com.telbera.meshequ.activity.live;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.other.PlayVideoActivity;
import com.telbera.meshequ.util.MyUrl;

public class JudgeOpenOnlineVideoUtil {
    /**
     * Called by JudgeGoToLiveUtil both directly for owners and after entry is granted or paid, so
     * every replay path gets the same URL checks.
     */
    public static void openReplay(Context ctx, String historyId,String groupId,String userId, String groupName,String url){
        if(TextUtils.isEmpty(url)||url.equals("null"))
            Toast.makeText(ctx, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
        else if(TextUtils.isEmpty("http://203.0.113.10:8080/")||url.equals(MyUrl.IP)||url.equals("http://203.0.113.10:8080/null")||url.equals(MyUrl.IP+"null"))
            Toast.makeText(ctx, R.string.toast_connect_fail,Toast.LENGTH_SHORT).show();
        else{
            PlayVideoActivity.launche(ctx,historyId,groupId,userId,groupName,url);
        }
    }
    public static void openVideo(Context ctx,String url){
        if(TextUtils.isEmpty(url)||url.equals("null"))
            Toast.makeText(ctx, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
        else if(TextUtils.isEmpty("http://203.0.113.10:8080/")||url.equals(MyUrl.IP)||url.equals("http://203.0.113.10:8080/null")||url.equals(MyUrl.IP+"null"))
            Toast.makeText(ctx, R.string.toast_connect_fail,Toast.LENGTH_SHORT).show();
        else{
            // The title argument is the only thing that differs between openVideo and openMusic.
            PlayVideoActivity.launche(ctx,"视频播放",url);
        }
    }

    public static void openMusic(Context ctx,String url){
        if(TextUtils.isEmpty(url)||url.equals("null"))
            Toast.makeText(ctx, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
        else if(TextUtils.isEmpty("http://203.0.113.10:8080/")||url.equals(MyUrl.IP)||url.equals("http://203.0.113.10:8080/null")||url.equals(MyUrl.IP+"null"))
            Toast.makeText(ctx, R.string.toast_connect_fail,Toast.LENGTH_SHORT).show();
        else{
            PlayVideoActivity.launche(ctx,"音频播放",url);
        }
    }
}
