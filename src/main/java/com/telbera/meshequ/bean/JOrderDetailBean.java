/*
 * Service-order detail reply that bundles the order, its share item, the seller as a FriendBean
 * and the refund. Refund has the same fields as OrderDetailBean.OrderRefund but is a separate
 * type, so values must be copied between them, not cast.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the share order detail request.
 */
public class JOrderDetailBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public JOrderBean serviceOrder;
    public JShareBean serviceMain;
    public FriendBean seller;
    public Refund serviceOrderRefund;

    /** The refund request of an order and the answers to it. */
    public static class Refund implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Refund amount is text, unlike the order's double amount.
         */
        public String amount;
        public String reason;
        public String rejecteReason;
        public String complainReason;
        public String rejecteComplainReasonreason;
        public List<String> attachs;
    }
}
