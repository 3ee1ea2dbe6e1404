/*
 * Serializable holder for one feedback entry; every field, status and time included, is kept as
 * text, so status is compared as a string.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A feedback the user sent and its answer; status "1" means answered.
 */
public class ProblemFeedback implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String type;
    public String feedBackContent;
    public String answerContent;
    public String status;
    public String addTime;
}
