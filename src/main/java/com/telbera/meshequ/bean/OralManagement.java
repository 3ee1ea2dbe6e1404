/*
 * Shop reputation reply: a nested Rating of three star scores, each paired with a comparison value
 * and all held as text, plus the list of campaign comments.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The shop's ratings and the comments on its campaigns.
 */
public class OralManagement implements Serializable {

    private static final long serialVersionUID = 1L;

    public Rating user;
    public List<CampaignComment> commentList;

    /** Star ratings and how they compare with other shops, all as text. */
    public static class Rating implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Star values are strings, so "4.5" and "4.50" differ as text; parse them before comparing
         * or averaging.
         */
        public String serviceStar;
        public String serviceStarCompare;
        public String funStar;
        public String funStarCompare;
        public String descStar;
        public String descStarCompare;
    }
}
