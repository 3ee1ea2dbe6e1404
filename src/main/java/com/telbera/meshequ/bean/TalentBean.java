/*
 * Serializable holder of a talent's profile text: education, occupation and two language slots,
 * each paired with a level field named languageLevle1 or languageLevle2.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A talent's profile.
 */
public class TalentBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String userName;
    public String avatarUrl;
    public String trueName;
    public String degree;
    public String school;
    public String major;
    public String occupation;
    public String language1;
    public String languageLevle1;
    public String language2;
    public String languageLevle2;
    public String introduce;
}
