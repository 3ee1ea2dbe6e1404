/*
 * Holds one message of the assistant chat: who sent it, its display text or image, the iFly type
 * and subtype codes, and optional extras such as a web link, a navigation list, song details, a
 * keyword result, apps that can be opened and an Intent to launch. It has no logic beyond getters
 * and setters. chatTime defaults to the moment the object is created.
 */
package com.telbera.meshequ.bean;

import android.content.Intent;

import com.seldania.xiaome.bean.ResultKeyWordBean;

import java.util.List;

/**
 * 智能助手聊天模型
 *
 */
public class RobotChatBean {

    //0:表示发出去的消息
    //1:表示自己收到的消息
    //2:表示自己收到的消息 只有图片和文字
    private int iFlyType;
    private int iFlyTypeSub;
    private String otherText;
    /**
     * Defaults to creation time in epoch milliseconds; setChatTime overrides it.
     */
    private long chatTime = System.currentTimeMillis();
    private boolean isFromMe;
    private String contentShow;
    private String showJson;
    private int contentShowImage;
    private String contentAct;
    private String serviceType;

    private String webUrl;
    /**
     * Stored and returned as the same list object, so changes made through one reference are seen
     * by every holder of the bean.
     */
    private List<RobotNavBean> navList;
    private String musicSong;
    private String musicArtist;
    private String voiceText;

    /**
     * Keyword result whose own mRobotNavBeanPlace may carry a navigation target separate from
     * navList.
     */
    private ResultKeyWordBean mResultKeyWordBean;
    /** 可打开的应用 */
    private List<RobotAppBean> appIntentList;
    /** 要打开的界面 */
    private Intent intent;

    public String getContentShow() {
        return contentShow;
    }

    public void setContentShow(String contentShow) {
        this.contentShow = contentShow;
    }

    public int getContentShowImage() {
        return contentShowImage;
    }

    public void setContentShowImage(int contentShowImage) {
        this.contentShowImage = contentShowImage;
    }

    public String getContentAct() {
        return contentAct;
    }

    public void setContentAct(String contentAct) {
        this.contentAct = contentAct;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getVoiceText() {
        return voiceText;
    }

    public void setVoiceText(String voiceText) {
        this.voiceText = voiceText;
    }

    public long getChatTime() {
        return chatTime;
    }

    public void setChatTime(long chatTime) {
        this.chatTime = chatTime;
    }

    public String getMusicArtist() {
        return musicArtist;
    }

    public void setMusicArtist(String musicArtist) {
        this.musicArtist = musicArtist;
    }

    public String getMusicSong() {
        return musicSong;
    }

    public void setMusicSong(String musicSong) {
        this.musicSong = musicSong;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    /**
     * Getter isFromMe and setter setFromMe map to a bean property named fromMe, not to the field
     * name isFromMe.
     */
    public boolean isFromMe() {
        return isFromMe;
    }

    public void setFromMe(boolean fromMe) {
        isFromMe = fromMe;
    }

    /**
     * getiFlyType and setiFlyType keep the lower-case i from the field name; renaming them changes
     * the property name seen by reflection-based tools.
     */
    public int getiFlyType() {
        return iFlyType;
    }

    public void setiFlyType(int iFlyType) {
        this.iFlyType = iFlyType;
    }

    public int getiFlyTypeSub() {
        return iFlyTypeSub;
    }

    public void setiFlyTypeSub(int iFlyTypeSub) {
        this.iFlyTypeSub = iFlyTypeSub;
    }

    public String getShowJson() {
        return showJson;
    }

    public void setShowJson(String showJson) {
        this.showJson = showJson;
    }

    public String getOtherText() {
        return otherText;
    }

    public void setOtherText(String otherText) {
        this.otherText = otherText;
    }

    public List<RobotNavBean> getNavList() {
        return navList;
    }

    public void setNavList(List<RobotNavBean> navList) {
        this.navList = navList;
    }

    public ResultKeyWordBean getmResultKeyWordBean() {
        return mResultKeyWordBean;
    }

    public void setmResultKeyWordBean(ResultKeyWordBean mResultKeyWordBean) {
        this.mResultKeyWordBean = mResultKeyWordBean;
    }

    /**
     * List of apps the message offers to open, returned as the stored reference and possibly null
     * if never set.
     */
    public List<RobotAppBean> getAppIntentList() {
        return appIntentList;
    }

    public void setAppIntentList(List<RobotAppBean> appIntentList) {
        this.appIntentList = appIntentList;
    }

    /**
     * The Intent is kept by reference, so code that launches it and code that edits it share one
     * object.
     */
    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
