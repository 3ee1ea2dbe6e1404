package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * One recharge of the user's balance.
 */
public class RechargeRecordBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String code;
    /** Amount, as text. */
    public String amount;
    public String payType;
    public String status;
    public String addTime;
}
