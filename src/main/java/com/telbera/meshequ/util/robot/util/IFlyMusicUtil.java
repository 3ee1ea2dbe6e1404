/*
 * Turns a parsed music-service speech result into a RobotChatBean that carries an iFlyType and
 * iFlyTypeSub pair, a reply line, and optionally an artist and song. If the request text contains
 * "关闭", a fixed close reply is returned. Otherwise the first semantic entry's intent and slots and
 * the service's answer text are read. These are mapped to the bean, with fallback replies where
 * the answer is empty. Each JSON lookup sits in its own try block, so a missing part leaves its
 * value empty and the later steps use their defaults.
 */
package com.telbera.meshequ.util.robot.util;

import com.telbera.meshequ.bean.RobotChatBean;
import com.telbera.meshequ.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFlyMusicUtil {

    public static RobotChatBean musicServiceEvent(JSONObject jsonObject) throws JSONException {
        RobotChatBean dataChat = new RobotChatBean();
        // optString gives "" for a missing "text", so this branch runs only when the word is
        // actually present. It takes priority over any intent and yields type 4 with sub 6, the
        // same pair as the "close" instruction below.
        if (jsonObject.optString("text").contains("关闭")) {
            dataChat.setContentShow("已为您关闭");
            dataChat.setiFlyType(4);
            dataChat.setiFlyTypeSub(6);
        } else {
            String strIntent = "";
            String song = "";
            String artist = "";
            String operation = "";
            String strAnswer = "";

            // A missing or empty "semantic" array makes this throw on null, which is swallowed and
            // leaves strIntent as "".
            try {
                strIntent = jsonObject.optJSONArray("semantic").optJSONObject(0).optString("intent");
            } catch (Exception e) {
            }
            // Only the first semantic entry's slots are read, and a later slot with the same name
            // overwrites an earlier one. The insType value is used twice: once to choose the sub
            // type and again for the fallback reply.
            try {
                JSONArray semanticArr = jsonObject.optJSONArray("semantic").optJSONObject(0).optJSONArray("slots");
                for (int i = 0; i < semanticArr.length(); i++) {
                    JSONObject semanticObj = semanticArr.optJSONObject(i);
                    String name = semanticObj.optString("name");
                    if (name.equals("artist")) {
                        artist = semanticObj.optString("value");
                    } else if (name.equals("song")) {
                        song = semanticObj.optString("value");
                    } else if (name.equals("insType")) {
                        operation = semanticObj.optString("value");
                    }
                }
            } catch (Exception e) {
            }

            try {
                strAnswer = jsonObject.optJSONObject("answer").optString("text");
            } catch (Exception e) {
            }

            // Type 0 stays when nothing below matches, for example an unknown intent or an
            // INSTRUCTION with an unrecognised insType.
            dataChat.setiFlyType(0);

            if (!StringUtil.isEmpty(strIntent)) {
                // For play intents the service's answer is replaced by a loading message, and the
                // artist is preset to a fixed label. A real artist slot still overrides that
                // label, because the assignment at the end runs later.
                if (strIntent.equals("PLAY") || strIntent.equals("RANDOM_SEARCH")) {
                    dataChat.setiFlyType(4);
                    dataChat.setiFlyTypeSub(1);
                    dataChat.setMusicArtist("电视剧歌曲");
                    strAnswer = "正在加载歌曲，请稍后";
                } else if (strIntent.equals("INSTRUCTION")) {
                    if (operation.equals("pause")) {
                        dataChat.setiFlyType(4);
                        dataChat.setiFlyTypeSub(2);
                    } else if (operation.equals("replay")) {
                        dataChat.setiFlyType(4);
                        dataChat.setiFlyTypeSub(3);
                    } else if (operation.equals("close")) {
                        dataChat.setiFlyType(4);
                        dataChat.setiFlyTypeSub(6);
                    } else if (operation.equals("next")) {
                        dataChat.setiFlyType(4);
                        dataChat.setiFlyTypeSub(5);
                    } else if (operation.equals("past")) {
                        dataChat.setiFlyType(4);
                        dataChat.setiFlyTypeSub(4);
                    }
                }
            }

            // Reached only when no answer text exists, because the PLAY branch always sets one.
            // For example, INSTRUCTION with insType "next" and no answer gives sub 5 and
            // "开始播放下一首".
            if (StringUtil.isEmpty(strAnswer)) {
                if (operation.equals("pause")) {
                    strAnswer = "已暂停播放";
                } else if (operation.equals("replay")) {
                    strAnswer = "开始播放";
                } else if (operation.equals("close")) {
                    strAnswer = "已关闭播放";
                } else if (operation.equals("next")) {
                    strAnswer = "开始播放下一首";
                } else if (operation.equals("past")) {
                    strAnswer = "开始播放上一首";
                } else {
                    strAnswer = "正在执行您的指令";
                }
            }
            dataChat.setContentShow(strAnswer);
            if (!StringUtil.isEmpty(artist)) {
                dataChat.setMusicArtist(artist);
            }
            if (!StringUtil.isEmpty(song)) {
                dataChat.setMusicSong(song);
            }
        }
        return dataChat;
    }
}
