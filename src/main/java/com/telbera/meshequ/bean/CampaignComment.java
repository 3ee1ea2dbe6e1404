package com.telbera.meshequ.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A user's comment on a campaign, with the shop's reply.
 */
public class CampaignComment implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String userId;
    public int userType;
    public String userName;
    public String avatarUrl;
    public String addTime;
    public String content;
    /** Star count "1" to "5". */
    public String campaignStar;
    public String replayContent;
    public List<String> attachs;
}
