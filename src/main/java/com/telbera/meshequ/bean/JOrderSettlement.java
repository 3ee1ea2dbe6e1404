/*
 * Checkout reply for a share item; unlike CampaignSettlement, it carries only platform coupons and
 * no business ones.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the share order settlement request: the item and the usable red packets.
 */
public class JOrderSettlement implements Serializable {

    private static final long serialVersionUID = 1L;

    public JShareBean serviceMain;
    public List<CouponManageBean> platCouponList;
}
