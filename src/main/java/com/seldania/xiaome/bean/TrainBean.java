package com.seldania.xiaome.bean;

import java.io.Serializable;

/**
 * 智能配置问答模型
 *
 */
public class TrainBean implements Serializable {

    public String mainid;//mainid	String	主键
    public String question; //question	String	问句(对应服务器的question_text)
    public String answer;//answer	String	答案
    /**
     * isGuess, status and trainStatus are strings, and their allowed values are not fixed here.
     */
    public String isGuess;//置顶
    public String status;//状态
    public String trainStatus;//训练状态
    public String extendJson;//扩展json
    public String robotid;//机器人id
    public String repositoryid;//训练库id
    public String createtime;//创建时间
    public String modifytime;//编辑时间
}
