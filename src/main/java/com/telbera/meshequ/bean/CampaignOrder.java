/*
 * Serializable record of one campaign order: its identifiers and codes, a campaign summary, the
 * paid amount as a double and a numeric status, all held in public mutable fields.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * An order for a campaign.
 */
public class CampaignOrder implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String code;
    public String confirmCode;
    public String campaignId;
    public String campaignName;
    public String campaignLogo;
    /**
     * Count is kept as text, so parse it before using it as a number.
     */
    public String campaignCount;
    public double amount;
    /** Order state, see OrderStatusUtil. */
    public int status;
    public String addTime;
    public String userName;
}
