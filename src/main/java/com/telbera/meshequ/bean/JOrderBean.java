/*
 * Service order record: ids and codes, the item's name and logo, seller and buyer, the amount as a
 * double, and int status and onlineService flags.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * An order for a share item (service).
 */
public class JOrderBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String code;
    public String confirmCode;
    public String servicemainId;
    public String serviceMainName;
    public String serviceMainLogo;
    public String sellerId;
    public String buyerName;
    /**
     * Count is kept as text; parse it before using it as a number.
     */
    public String campaignCount;
    public double amount;
    /** Order state, see OrderStatusUtil. */
    public int status;
    /** 1 for an online service. */
    public int onlineService;
    public String addTime;
}
