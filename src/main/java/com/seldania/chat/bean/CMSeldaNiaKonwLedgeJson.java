/*
 * Plain holder of eleven public String fields for a knowledge-base reply, with no logic or
 * defaults, so any field that is not set stays null.
 */
package com.seldania.chat.bean;

/**
 * 知识库返回数据的Bean
 */
public class CMSeldaNiaKonwLedgeJson {

    public String answer;
    public String message;
    public String list;
    public String uuid;
    public String category;
    public String emotionName;
    public String input_text;
    public String ret;
    public String emotionState;
    public String object;
    public String emotionValue;
}
