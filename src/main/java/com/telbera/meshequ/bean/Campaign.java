package com.telbera.meshequ.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A campaign (activity) as the server lists it; also the campaign part of the detail and settlement replies.
 */
public class Campaign implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String content;
    public String notice;
    public String userId;
    public String avatarUrl;
    public String groupId;
    public String hxGroupId;
    public String attachUrl1;
    public List<String> attachs;
    public String biaoqian;
    public String lonlaAddr;
    public String distance;
    public double latitude;
    public double longitude;
    public String addTime;
    public String startDate;
    public String endDate;
    /** Price as sent; empty means no quote, a numeric zero means free. */
    public String campaignCost;
    public String primeCost;
    /** 1 on the market, 2 off the market. */
    public int status;
    public int refundAnytime;
    public boolean allowCampaignDate;
    public int campaignNum;
    public int publishCount;
    public int collectNum;
    public int commentGoodNum;
    public int commentMiddleNum;
    public int commentBadNum;
}
