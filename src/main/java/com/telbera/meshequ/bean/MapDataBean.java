/*
 * One map point: its coordinates plus the groups and the campaign or live entries found there, so
 * several items can share one marker.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One map point with the groups and campaigns/lives found there.
 */
public class MapDataBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public double latitude;
    public double longitude;
    public List<GroupBean> groupList;
    public List<MapCampaignLiveBean> campaignList;
}
