/*
 * Serializable holder for one withdrawal; all fields are text, so the amount needs parsing and
 * status is compared as a string whose codes are not defined here.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * One withdrawal of the user, with the fields WithdrawActivity sends for it and its status.
 */
public class WithdrawRecordBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    /** "bankCard" or "alipay" (any third-party account). */
    public String withdrawType;
    public String account;
    public String ownerName;
    /** Amount in yuan, as text. */
    public String amount;
    public String status;
    public String addTime;
}
