/*
 * Serializable holder for one campaign participant: id, display name, avatar link and a numeric
 * user type.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A user who joined a campaign.
 */
public class CampaignDetailUser implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String userName;
    public String avatarUrl;
    public int userType;
}
