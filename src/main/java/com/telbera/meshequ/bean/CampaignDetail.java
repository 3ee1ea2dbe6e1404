package com.telbera.meshequ.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the campaign detail request: the campaign, its group, its owner, its coupons and who joined.
 */
public class CampaignDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    public Campaign campaign;
    public GroupBean group;
    public Owner user;
    public List<CouponManageBean> busiCouponList;
    public List<CampaignDetailUser> campaignUserList;

    /** The shop or person who published the campaign, with its ratings. */
    public static class Owner implements Serializable {
        private static final long serialVersionUID = 1L;

        public String userId;
        public int userType;
        public String userName;
        public String avatarUrl;
        public int publishCount;
        public int concernCount;
        public String serviceStar;
        public String funStar;
        public String descStar;
        public String serviceStarCompare;
        public String funStarCompare;
        public String descStarCompare;
    }
}
