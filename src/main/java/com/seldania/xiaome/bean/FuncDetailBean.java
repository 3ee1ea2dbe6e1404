package com.seldania.xiaome.bean;

/**
 * 功能详情模型
 *
 */
public class FuncDetailBean {

    public int skillIcon;//	skillIcon	int	技能图标资源
    /**
     * Split on semicolons, so "a;b" yields two questions.
     */
    public String questionList;//	questionList	String	问句列表,分号分割
    public String skillName;//skillName	String	技能名称
    public String greetings;//greetings	String	技能描述

}
