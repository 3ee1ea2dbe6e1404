/*
 * One coupon record, reused in settlement replies. Every value, including amount, times and
 * status, is kept as text, so comparisons and arithmetic need parsing first.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A coupon (shop coupon) or red packet (platformCoupon).
 */
public class CouponManageBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    /** "platformCoupon" for a red packet, otherwise a shop coupon. */
    public String type;
    public String title;
    public String content;
    /** "money", "rebate" or "minus". */
    public String moneyType;
    /**
     * Text rather than a number; callers parse it and must handle text that is not numeric.
     */
    public String amount;
    public String totalAmount;
    public String startTime;
    public String endTime;
    public String campaignId;
    /** "send" or grabbed. */
    public String obtainType;
    public String publishAccount;
    public String getAccount;
    public String status;
}
