/*
 * Serializable holder for one recharge; every field is a string, so the amount must be parsed
 * before any arithmetic, and payType and purpose are compared as text.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * One recharge of the user, with the fields RechargeActivity / MyMeCoinActivity send for it.
 */
public class RechargeRecordBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    /** Amount in yuan, as text. */
    public String rechargeAmount;
    /** "alipay" or "weichat". */
    public String payType;
    /** "zhibobi" for a me-coin purchase, empty for the cash balance. */
    public String purpose;
    public String addTime;
}
