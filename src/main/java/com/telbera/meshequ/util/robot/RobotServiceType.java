/*
 * Defines a flat set of string constants and nothing else: no methods, no state. Each value is
 * built the same way, as the shared package prefix followed by the constant's own name, and no two
 * names repeat, so every value is a distinct string. The constants sit in loose topic groups
 * (speech and understanding, chat, music, listing, searching, creating content, web and floating
 * views, personal pages, speech output and robot states), but nothing here enforces or checks
 * those groups.
 */
package com.telbera.meshequ.util.robot;

/**
 * Robot service类型
 */
public class RobotServiceType {

    /**
     * Prefix shared by every constant below. Each value is this prefix plus the constant's own
     * name, so ROBOT_CHAT_MUSIC is "com.telbera.meshequ.ROBOT_CHAT_MUSIC". Changing the prefix
     * changes every value at once.
     */
    private final static String PACKAGENAME = "com.telbera.meshequ.";

    //语音
    public final static String ROBOT_SERVICE_START_RECORD = PACKAGENAME + "ROBOT_SERVICE_START_RECORD";
    //文本理解
    public final static String ROBOT_SERVICE_START_TEXT_UNDERSTAND = PACKAGENAME + "ROBOT_SERVICE_START_TEXT_UNDERSTAND";
    //Chat
    public final static String ROBOT_SERVICE_SERVICE_CHAT = PACKAGENAME + "ROBOT_SERVICE_SERVICE_CHAT";
    /**
     * Each value is a constant expression, so it is interned and can be compared with equals or
     * used as a case label in a string switch.
     */
    public final static String ROBOT_SERVICE_SERVICE_CHAT_OPEN = PACKAGENAME + "ROBOT_SERVICE_SERVICE_CHAT_OPEN";
    public final static String ROBOT_SERVICE_CHAT_FRIEND = PACKAGENAME + "ROBOT_SERVICE_CHAT_FRIEND";
    public final static String ROBOT_SERVICE_NEW_ARTICLE = PACKAGENAME + "ROBOT_SERVICE_NEW_ARTICLE";
    public final static String ROBOT_SERVICE_CHAT_NEW = PACKAGENAME + "ROBOT_SERVICE_CHAT_NEW";
    public final static String ROBOT_SERVICE_LIST_ARTICLE = PACKAGENAME + "ROBOT_SERVICE_LIST_ARTICLE";
    /**
     * ROBOT_CHAT_MUSIC lacks the SERVICE part its neighbours have, so its value is
     * "com.telbera.meshequ.ROBOT_CHAT_MUSIC"; code matching it must use this exact constant, not a
     * name rebuilt from the ROBOT_SERVICE_ pattern.
     */
    public final static String ROBOT_CHAT_MUSIC = PACKAGENAME + "ROBOT_CHAT_MUSIC";
    /**
     * Each music control from play to past holds its own value, and none is derived from another.
     * Adding a control means adding a new constant with its own name.
     */
    public final static String ROBOT_SERVICE_MUSIC_PLAY = PACKAGENAME + "ROBOT_SERVICE_MUSIC_PLAY";
    public final static String ROBOT_SERVICE_MUSIC_STOP = PACKAGENAME + "ROBOT_SERVICE_MUSIC_STOP";
    public final static String ROBOT_SERVICE_MUSIC_CLOSE = PACKAGENAME + "ROBOT_SERVICE_MUSIC_CLOSE";
    public final static String ROBOT_SERVICE_MUSIC_REPLAY = PACKAGENAME + "ROBOT_SERVICE_MUSIC_REPLAY";
    public final static String ROBOT_SERVICE_MUSIC_NEXT = PACKAGENAME + "ROBOT_SERVICE_MUSIC_NEXT";
    public final static String ROBOT_SERVICE_MUSIC_PAST = PACKAGENAME + "ROBOT_SERVICE_MUSIC_PAST";
    public final static String ROBOT_SERVICE_CHAT_VOICE = PACKAGENAME + "ROBOT_SERVICE_CHAT_VOICE";
    public final static String ROBOT_SERVICE_CHAT_VIDEO = PACKAGENAME + "ROBOT_SERVICE_CHAT_VIDEO";
    public final static String ROBOT_SERVICE_CHAT_CONTENT_SEND = PACKAGENAME + "ROBOT_SERVICE_CHAT_CONTENT_SEND";
    public final static String ROBOT_SERVICE_LIST_CONTACTS = PACKAGENAME + "ROBOT_SERVICE_LIST_CONTACTS";
    public final static String ROBOT_SERVICE_REFRESH_CHATLIST = PACKAGENAME + "ROBOT_SERVICE_REFRESH_CHATLIST";
    public final static String ROBOT_SERVICE_THEME_CHANGED = PACKAGENAME + "ROBOT_SERVICE_THEME_CHANGED";
    public final static String ROBOT_SERVICE_CHAT_SEND_PIC = PACKAGENAME + "ROBOT_SERVICE_CHAT_SEND_PIC";
    /**
     * ROBOT_SERVICE_OPEN_APP and ROBOT_SERVICE_APP_OPEN differ only in word order, yet their
     * values are different strings. A sender using one and a receiver checking the other will not
     * match.
     */
    public final static String ROBOT_SERVICE_OPEN_APP = PACKAGENAME + "ROBOT_SERVICE_OPEN_APP";
    public final static String ROBOT_SERVICE_APP_OPEN = PACKAGENAME + "ROBOT_SERVICE_APP_OPEN";
    public final static String ROBOT_SERVICE_APP_CLOSE = PACKAGENAME + "ROBOT_SERVICE_APP_CLOSE";
    /**
     * Both listen constants begin with ROBOT_APP_ rather than ROBOT_SERVICE_, but they carry the
     * same package prefix as the rest.
     */
    public final static String ROBOT_APP_LISTEN_VOICE_ON_FOREGROUND = PACKAGENAME + "ROBOT_APP_LISTEN_VOICE_ON_FOREGROUND";//前台启动在线離線語音识别
    public final static String ROBOT_APP_LISTEN_VOICE_ON_BACKGROUND = PACKAGENAME + "ROBOT_APP_LISTEN_VOICE_ON_BACKGROUND";
    public final static String ROBOT_SERVICE_LIST_MESSAGE = PACKAGENAME + "ROBOT_SERVICE_LIST_MESSAGE";
    public final static String ROBOT_SERVICE_BASE_DIALOG = PACKAGENAME + "ROBOT_SERVICE_BASE_DIALOG";
    public final static String ROBOT_SERVICE_REPEAT_SERVICE = PACKAGENAME+"ROBOT_SERVICE_REPEAT_SERVICE";

    /**
     * The list, search and new groups share the topics video, live, group, activity and VR. List
     * also has talent and article, new also has article, and search has neither.
     */
    public final static String ROBOT_SERVICE_LIST_TALENT = PACKAGENAME+"ROBOT_SERVICE_LIST_TALENT";
    public final static String ROBOT_SERVICE_LIST_VIDEO = PACKAGENAME+"ROBOT_SERVICE_LIST_VIDEO";
    public final static String ROBOT_SERVICE_LIST_LIVE = PACKAGENAME+"ROBOT_SERVICE_LIST_LIVE";
    public final static String ROBOT_SERVICE_LIST_GROUP = PACKAGENAME+"ROBOT_SERVICE_LIST_GROUP";
    public final static String ROBOT_SERVICE_LIST_ACTIVITY = PACKAGENAME+"ROBOT_SERVICE_LIST_ACTIVITY";
    public final static String ROBOT_SERVICE_LIST_VR = PACKAGENAME+"ROBOT_SERVICE_LIST_VR";

    public final static String ROBOT_SERVICE_SEARCH_VIDEO = PACKAGENAME+"ROBOT_SERVICE_SEARCH_VIDEO";
    public final static String ROBOT_SERVICE_SEARCH_LIVE = PACKAGENAME+"ROBOT_SERVICE_SEARCH_LIVE";
    public final static String ROBOT_SERVICE_SEARCH_GROUP = PACKAGENAME+"ROBOT_SERVICE_SEARCH_GROUP";
    public final static String ROBOT_SERVICE_SEARCH_ACTIVITY = PACKAGENAME+"ROBOT_SERVICE_SEARCH_ACTIVITY";
    public final static String ROBOT_SERVICE_SEARCH_VR = PACKAGENAME+"ROBOT_SERVICE_SEARCH_VR";

    /**
     * Show and close for the web view differ only in their last word, as do the open and close
     * float view pair below.
     */
    public final static String ROBOT_SERVICE_WEBVIEW_SHOW = PACKAGENAME+"ROBOT_SERVICE_WEBVIEW_SHOW";
    public final static String ROBOT_SERVICE_WEBVIEW_CLOSE = PACKAGENAME+"ROBOT_SERVICE_WEBVIEW_CLOSE";

    public final static String ROBOT_SERVICE_OPEN_FLOAT_VIEW = PACKAGENAME+"ROBOT_SERVICE_OPEN_FLOAT_VIEW";
    public final static String ROBOT_SERVICE_CLOSE_FLOAT_VIEW = PACKAGENAME+"ROBOT_SERVICE_CLOSE_FLOAT_VIEW";
    public final static String ROBOT_SERVICE_FLOAT_PERMISSION = PACKAGENAME+"ROBOT_SERVICE_FLOAT_PERMISSION";
    public final static String ROBOT_SERVICE_CMD_MSG = PACKAGENAME+"ROBOT_SERVICE_CMD_MSG";
    public final static String ROBOT_SERVICE_FACE_REGISTER = PACKAGENAME+"ROBOT_SERVICE_FACE_REGISTER";
    public final static String ROBOT_SERVICE_FACE_DECTOR = PACKAGENAME+"ROBOT_SERVICE_FACE_DECTOR";

    public final static String ROBOT_SERVICE_NEW_VIDEO = PACKAGENAME+"ROBOT_SERVICE_NEW_VIDEO";
    public final static String ROBOT_SERVICE_NEW_LIVE = PACKAGENAME+"ROBOT_SERVICE_NEW_LIVE";
    public final static String ROBOT_SERVICE_NEW_GROUP = PACKAGENAME+"ROBOT_SERVICE_NEW_GROUP";
    public final static String ROBOT_SERVICE_NEW_ACTIVITY = PACKAGENAME+"ROBOT_SERVICE_NEW_ACTIVITY";
    public final static String ROBOT_SERVICE_NEW_VR = PACKAGENAME+"ROBOT_SERVICE_NEW_VR";

    /**
     * As with every constant here, a person value holds only its name after the prefix and carries
     * no extra data.
     */
    public final static String ROBOT_SERVICE_PERSON_LOGON = PACKAGENAME+"ROBOT_SERVICE_PERSON_LOGON";
    public final static String ROBOT_SERVICE_PERSON_MONEY = PACKAGENAME+"ROBOT_SERVICE_PERSON_MONEY";
    public final static String ROBOT_SERVICE_PERSON_SET = PACKAGENAME+"ROBOT_SERVICE_PERSON_SET";
    public final static String ROBOT_SERVICE_PERSON_COLLECT = PACKAGENAME+"ROBOT_SERVICE_PERSON_COLLECT";
    public final static String ROBOT_SERVICE_PERSON_CARE = PACKAGENAME+"ROBOT_SERVICE_PERSON_CARE";
    public final static String ROBOT_SERVICE_PERSON_SHARE = PACKAGENAME+"ROBOT_SERVICE_PERSON_SHARE";

    public final static String ROBOT_SERVICE_PUBLISH = PACKAGENAME+"ROBOT_SERVICE_PUBLISH";
    public final static String ROBOT_SERVICE_CLOUDDESK = PACKAGENAME+"ROBOT_SERVICE_CLOUDDESK";
    public final static String ROBOT_SERVICE_CLOUDDESK_NOTINSTALL = PACKAGENAME+"ROBOT_SERVICE_CLOUDDESK_NOTINSTALL";

    public final static String ROBOT_SERVICE_ANS_LUHAN = PACKAGENAME+"ROBOT_SERVICE_ANS_LUHAN";
    public final static String ROBOT_SERVICE_ANS_LUHAN_QUERY = PACKAGENAME+"ROBOT_SERVICE_ANS_LUHAN_QUERY";
    public final static String ROBOT_SERVICE_ANS_SHAPE = PACKAGENAME+"ROBOT_SERVICE_ANS_SHAPE";


    /**
     * Weather and joke start with ROBOT_CHAT_ and voice set with ROBOT_VOICE_. A check on the
     * ROBOT_SERVICE_ part of a value would pass over all three.
     */
    public final static String ROBOT_CHAT_WEATHER = PACKAGENAME+"ROBOT_CHAT_WEATHER";
    public final static String ROBOT_CHAT_JOKE = PACKAGENAME+"ROBOT_CHAT_JOKE";
    public final static String ROBOT_VOICE_SET = PACKAGENAME+"ROBOT_VOICE_SET";
    public final static String ROBOT_SERVICE_SPEAK_CONTENT = PACKAGENAME+"ROBOT_SERVICE_SPEAK_CONTENT";
    public final static String ROBOT_SERVICE_SPEAK_CONTENT_STOP = PACKAGENAME+"ROBOT_SERVICE_SPEAK_CONTENT_STOP";

    //机器人状态切换
    public final static String ROBOT_ACTION_SPEAKING = PACKAGENAME + "ROBOT_ACTION_SPEAKING";
    /**
     * Together with ROBOT_ACTION_SPEAKING above, these make five state values that share the
     * ROBOT_ACTION_ part. A state can therefore be told from the text after
     * "com.telbera.meshequ.ROBOT_ACTION_".
     */
    public final static String ROBOT_ACTION_STANDBY = PACKAGENAME + "ROBOT_ACTION_STANDBY";
    public final static String ROBOT_ACTION_LISTENING = PACKAGENAME + "ROBOT_ACTION_LISTENING";
    public final static String ROBOT_ACTION_RECOGNIZING = PACKAGENAME + "ROBOT_ACTION_RECOGNIZING";
    public final static String ROBOT_ACTION_FREEZE = PACKAGENAME + "ROBOT_ACTION_FREEZE";

    /**
     * PACKET_CHECK_TASK is the only constant whose name does not start with ROBOT_, though its
     * value still begins with the package prefix.
     */
    public final static String PACKET_CHECK_TASK =PACKAGENAME+ "PACKET_CHECK_TASK";


}
