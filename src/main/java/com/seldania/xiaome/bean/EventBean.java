package com.seldania.xiaome.bean;

import java.io.Serializable;

/**
 * 事件信息模型
 *
 */
public class EventBean implements Serializable {
    /**
     * Dates, times and flags stay raw strings here. Test flag against "1", not the int 1.
     */
    public String matterid;//matterid	String	id
    public String robotNumber;//robotNumber	String	机器人唯一序列号
    public String userid;//userid	String	指定用户
    public String content;//content	String	事件内容
    public String createtime;//createtime	String	创建时间
    public String modifytime;//modifytime	String	修改时间
    public String nickName;//nickName	String  昵称
    public String flag;//flag	String	活动是否有效，0是无效，1是有效
    public String timeDesc;//timeDesc	String	本次活动时间
    public String alertTime;//alertTime	String	提醒时间
    public String remark;//remark	String	备注
    public String isAlert;//isAlert	String	是否提醒
}
