/*
 * Map entry that serves both campaigns and live broadcasts, with type telling which kind the row
 * is; coordinates are doubles, campaignNum is an int and the rest is text.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A campaign or live broadcast at one map point; type is "campaign" for a campaign.
 */
public class MapCampaignLiveBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String type;
    public String name;
    public String attachUrl1;
    public String biaoqian;
    public int campaignNum;
    public String groupId;
    public String hxGroupId;
    public String ownerId;
    public double latitude;
    public double longitude;
    public String zhiBoId;
    public String rtmpPublishUrl;
    public String rtmpLiveUrls;
}
