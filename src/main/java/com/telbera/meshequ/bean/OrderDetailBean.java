/*
 * Campaign-order detail reply: the campaign, the order, the seller as a FriendBean and the refund.
 * OrderRefund has the same fields as JOrderDetailBean.Refund but is its own type, so shared
 * display code must handle both types or copy values between them.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A campaign order with its campaign, seller and refund.
 */
public class OrderDetailBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public Campaign campaign;
    public CampaignOrder campaignOrder;
    public FriendBean seller;
    public OrderRefund orderRefund;

    /** A refund request and the answers to it. */
    public static class OrderRefund implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Refund amount is text, unlike CampaignOrder's double amount.
         */
        public String amount;
        public String reason;
        public String rejecteReason;
        public String complainReason;
        public String rejecteComplainReasonreason;
        public List<String> attachs;
    }
}
