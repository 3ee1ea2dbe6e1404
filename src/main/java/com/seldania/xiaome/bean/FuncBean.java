/*
 * Plain data holder for one smart-function entry; every field is a public String with no
 * behaviour, read and written directly by callers.
 */
package com.seldania.xiaome.bean;

/**
 * 智能功能模型
 *
 */
public class FuncBean {

    public String rid;
    public String skillName;
    public String skillIcon;
    public String status;
    public String sortnum;
    public String srid;
    public String greetings;
    public String userid;
    public String robotNumber;
    public String createtime;
    public String modifytime;
    public String skillid;
    public String nickName;
}
