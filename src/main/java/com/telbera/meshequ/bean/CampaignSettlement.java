/*
 * Holds what a campaign checkout needs: the campaign, plus platform coupons and business coupons
 * kept in two separate lists.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the campaign settlement request: the campaign and the coupons the user may use.
 */
public class CampaignSettlement implements Serializable {

    private static final long serialVersionUID = 1L;

    public Campaign campaign;
    public List<CouponManageBean> platCouponList;
    public List<CouponManageBean> busiCouponList;
}
