package com.seldania.xiaome.bean;

public class RobotInfo {

    /**
     * Every field is a string, including gender ("0"/"1") and status ("1"/"0"), so compare against
     * string codes.
     */
    public String userid;//userid	String	所有者用户的 id（机器人所有者）
    public String robotid;//robotid	String	机器人 id
    public String nickName;//nickName	String	昵称
    public String avatarUrl;//avatarUrl	String	头像
    public String gender;//gender	String	0:女  1:男
    public String type;//type	String	机器人类型，类型编号
    public String status;//status	String	1正常 0冻结
    public String openid;//openid	String	机器人的openid为前端生成
    public String figureid;//figureid	String	形象id
    public String parame;//parame	String	形象数据：xyz
    public String speakUrl;//speakUrl	String	机器人语音播放地址
    public String voiceid;//音色id
    public String voiceName;//音色名称
    public String robotNumber;//机器人编号
    public String figureUrl;//形象图标地址
    public String phoneNumber;//手机号

}
