package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * One withdrawal from the user's balance.
 */
public class WithdrawRecordBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    /** Amount, as text. */
    public String amount;
    public String account;
    public String accountName;
    public String status;
    public String addTime;
}
