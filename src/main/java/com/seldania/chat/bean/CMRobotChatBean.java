/*
 * Holds one chat message for the chat list: display text and image, a click action, the service
 * type and spoken text, music and web details, who sent it, type codes, keyword and navigation
 * results and a function list. It is a passive bean with private fields and matching getters and
 * setters. The only logic is in construction: the creation time is stamped then, and the function
 * list starts empty.
 */
package com.seldania.chat.bean;

import com.seldania.xiaome.bean.FuncBean;

import java.util.ArrayList;
import java.util.List;

public class CMRobotChatBean {
    private String contentShow; //显示的内容
    /**
     * An int, so it defaults to 0 until a setter stores a value.
     */
    private int contentShowImage; //显示的图片
    private String contentAct; //点击后运行的事件
    private String serviceType; //返回结果json的service字段类型
    private String voiceText; //返回结果json的text字段
    private String webUrl; //网址



    private String musicArtist; // 音乐歌手
    private String musicSong; //音乐歌曲名
    /**
     * False by default, so a new bean counts as not from the user until setFromMe(true) is called.
     */
    private boolean isFromMe; // 对话是自己说的 还是机器人发给自己的
    /**
     * Both type codes are plain ints that default to 0; this class never checks their range.
     */
    private int iFlyType; // 对话类型
    private int iFlyTypeSub; // 结果信息类型
    private String showJson; //用来弹出dialog
    private String otherText; //其他文字,比如关键字

    private CMResultKeyWordBean mCMResultKeyWordBean;//如果是关键字，则存可能的关键字
    /**
     * Starts null, unlike mFuncBeanList, so callers must null-check the result of getNavList.
     */
    private List<CMRobotNavBean> navList;//导航的实体列表
    private long chatTime ; // chat time
    /**
     * Starts as an empty ArrayList, so getmFuncBeanList is non-null unless setmFuncBeanList is
     * given null.
     */
    private List<FuncBean> mFuncBeanList = new ArrayList<>(); //功能列表

    /**
     * Records creation time in epoch milliseconds; code that rebuilds an older message must call
     * setChatTime afterwards, or the message shows the moment it was rebuilt.
     */
    public CMRobotChatBean() {
        chatTime = System.currentTimeMillis();
    }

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

    public boolean isFromMe() {
        return isFromMe;
    }

    /**
     * Uses the isFromMe/setFromMe naming for a boolean property, so bean tools see a property
     * called "fromMe".
     */
    public void setFromMe(boolean fromMe) {
        isFromMe = fromMe;
    }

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

    /**
     * Returns the stored list itself, so a caller that changes it also changes this bean.
     */
    public List<CMRobotNavBean> getNavList() {
        return navList;
    }

    public void setNavList(List<CMRobotNavBean> navList) {
        this.navList = navList;
    }

    public CMResultKeyWordBean getmCMResultKeyWordBean() {
        return mCMResultKeyWordBean;
    }

    public void setmCMResultKeyWordBean(CMResultKeyWordBean mCMResultKeyWordBean) {
        this.mCMResultKeyWordBean = mCMResultKeyWordBean;
    }

    /**
     * Returns the live list, so callers can add entries in place without calling the setter.
     */
    public List<FuncBean> getmFuncBeanList() {
        return mFuncBeanList;
    }

    /**
     * Keeps the given reference and does not copy it; passing null replaces the initial empty
     * list.
     */
    public void setmFuncBeanList(List<FuncBean> mFuncBeanList) {
        this.mFuncBeanList = mFuncBeanList;
    }
}
