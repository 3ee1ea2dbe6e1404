package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * One row of the me-coin log.
 */
public class MeCashRecordBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String title;
    public String content;
    /** Amount of me-coins, as text. */
    public String amount;
    public String type;
    public String status;
    public String addTime;
}
