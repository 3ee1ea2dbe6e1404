/*
 * Turns a music-service result into a CMRobotChatBean that describes a playback command.
 * musicServiceEvent reads an "operate" value and a "trains" array of name/value slots from the
 * JSON. It then picks a sub-type from the operation and the spoken text: 1 play, 2 pause, 3
 * replay, 4 previous, 5 next, 6 close. Apart from play, each command checks the shared
 * CMApplication.mRobotMusicDatas list. A non-empty list gives type 4 with the sub-type, and an
 * empty one gives a type 0 "not playing" reply.
 */
package com.seldania.chat.util.robot.util;

import android.text.TextUtils;

import com.seldania.chat.CMApplication;
import com.seldania.chat.bean.CMRobotChatBean;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐服务判断解析工具
 */
public class CMIFlyMusicUtil {

    /**
     * 音乐服务给一个分支出来
     */
    public static CMRobotChatBean musicServiceEvent(String voiceText, String objectStr) throws JSONException {
        CMRobotChatBean dataChat = new CMRobotChatBean();
        String song = "";
        String artist = "";
        String operate = "";
        // Any parse error is printed and swallowed, so the values read so far are kept. With
        // operate left as "", only the branches that test voiceText can still match.
        try {
            JSONObject jsonObject = new JSONObject(objectStr);
            operate = jsonObject.getString("operate"); // 播放状态
            // The "trains" value is read as a string and parsed again as an array of slot objects.
            JSONArray semanticArr = new JSONArray(jsonObject.getString("trains")); // 数组

            for (int i = 0; i < semanticArr.length(); i++) {
                JSONObject semanticObj = semanticArr.optJSONObject(i);
                String name = semanticObj.optString("name");
                if (name.equals("artist")) { // 演唱者
                    artist = semanticObj.optString("value");
                } else if (name.equals("song")) { // 演唱歌曲
                    song = semanticObj.optString("value");
                } else if (name.equals("insType")) { // 播放状态
                    operate = semanticObj.optString("value");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For play or random_search, nextInt(4) yields 0–3, so exactly one of the four default
        // artist keywords is set. A parsed artist then replaces it below.
        if (operate.equals("play") || operate.equals("random_search")) { // 点播 || 随机播放
            dataChat.setiFlyType(4);
            dataChat.setiFlyTypeSub(1);
            dataChat.setContentShow("正在加载歌曲，请稍后");
            int flag = new Random().nextInt(4);
            if (flag == 0) {
                dataChat.setMusicArtist("情歌");
            } else if (flag == 1) {
                dataChat.setMusicArtist("经典");
            } else if (flag == 2) {
                dataChat.setMusicArtist("beyond");
            } else if (flag == 3) {
                dataChat.setMusicArtist("DJ");
            }
        }
        // Artist and song are copied whenever they were parsed, even when the operation is not
        // play.
        if (!TextUtils.isEmpty(artist)) {
            dataChat.setMusicArtist(artist);
        }
        if (!TextUtils.isEmpty(song)) {
            dataChat.setMusicSong(song);
        }
        // voiceText is used without a null check. Pause is chosen only when the text lacks 关闭 and
        // 停止, so "停止播放" with operate "pause" falls through to the close branch.
        if (operate.equals("pause") && !voiceText.contains("关闭") && !voiceText.contains("停止")) { // 暂停
            // A non-empty shared music list is taken to mean that something is playing.
            if (CMApplication.mRobotMusicDatas.size() > 0) {
                dataChat.setiFlyType(4);
                dataChat.setiFlyTypeSub(2);
                dataChat.setContentShow("已暂停播放");
            } else {
                dataChat.setiFlyType(0);
                dataChat.setContentShow("亲，当前并不是播放状态");
            }
        } else if (operate.equals("replay") || operate.equals("repeat")) { // 重新播放
            if (CMApplication.mRobotMusicDatas.size() > 0) {
                dataChat.setiFlyType(4);
                dataChat.setiFlyTypeSub(3);
                dataChat.setContentShow("开始播放");
            } else {
                dataChat.setiFlyType(0);
                dataChat.setContentShow("亲，当前并不是播放状态");
            }
        } else if (voiceText.contains("上一个") || operate.equals("past")) { // 上一个
            if (CMApplication.mRobotMusicDatas.size() > 0) {
                if (CMApplication.currentPosMusic - 1 < 0) {
                    dataChat.setContentShow("亲，已经是第一首了哦");
                } else {
                    dataChat.setContentShow("开始播放上一首");
                }
                dataChat.setiFlyType(4);
                dataChat.setiFlyTypeSub(4);
            } else {
                dataChat.setiFlyType(0);
                dataChat.setContentShow("亲，当前并不是播放状态");
            }
        } else if (voiceText.contains("下一个") || operate.equals("next")) { // 下一个
            if (CMApplication.mRobotMusicDatas.size() > 0) {
                dataChat.setContentShow("开始播放下一首");
                dataChat.setiFlyType(4);
                dataChat.setiFlyTypeSub(5);
            } else {
                dataChat.setiFlyType(0);
                dataChat.setContentShow("亲，当前并不是播放状态");
            }
        } else if (((voiceText.contains("关闭") || voiceText.contains("停止"))
                && (voiceText.contains("播放") || voiceText.contains("音乐") || voiceText.contains("歌曲") || voiceText.contains("新闻") || voiceText.contains("笑话")
                || voiceText.contains("段子")))
                || operate.equals("close")) { // 关闭音乐
            if (CMApplication.mRobotMusicDatas.size() > 0) {
                dataChat.setContentShow("已为您关闭");
                dataChat.setiFlyType(4);
                dataChat.setiFlyTypeSub(6);
            } else {
                dataChat.setiFlyType(0);
                dataChat.setContentShow("亲，当前并不是播放状态");
            }
        }
        // When nothing matched and the operation was not play, the bean carries at most the parsed
        // artist and song.
        return dataChat;
    }

}
