/*
 * Share-item record with helper reads over its raw text fields. getShareType maps the type text to
 * a number through the package-private shareTypeOf, which JShareFuncBean and JShareRecomentBean
 * also call, so all three number types the same way. getAttachUrls turns attachUrls into a list
 * and accepts either JSON array text or comma-separated text. getPayPrice picks one of the two
 * price fields and parses it. The helpers only read the public fields and never write them.
 */
package com.telbera.meshequ.bean;

import com.alibaba.fastjson.JSON;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A share item (service, goods, activity, help ...).
 */
public class JShareBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    /** Type text, see getShareType(). */
    public String type;
    public String content;
    public String tag;
    public String address;
    public String activityPlace;
    public String startDate;
    public String endDate;
    public String addTime;
    public String attachUrl;
    /** Picture paths, comma separated (a JSON array text is read too). */
    public String attachUrls;
    public String price;
    public String costPrice;
    /** 1 when costPrice is the discounted price. */
    public int isDiscount;
    /** 1 for an online service. */
    public int onlineService;
    public int status;
    public int isCollect;
    public int commentNum;
    public int count;
    public int everyCount;
    public double latitude;
    public double longitude;
    public String userId;
    public String userName;
    public String userAvatarUrl;
    public int userType;
    public int userSex;
    public List<JCommentBean> serviceComment;

    /**
     * Delegates to shareTypeOf; for example, type "skill" gives 2, while null or "hot" gives -1.
     */
    public int getShareType() {
        return shareTypeOf(type);
    }

    /** The picture paths from attachUrls, or null when there are none. */
    public List<String> getAttachUrls() {
        // Null, empty or blank text means no pictures and returns null, not an empty list, so
        // callers must check for null.
        if (attachUrls == null || attachUrls.trim().length() == 0) {
            return null;
        }
        String s = attachUrls.trim();
        List<String> list = new ArrayList<String>();
        // A leading bracket marks JSON array text, and each non-null element is turned into a
        // string; for example, ["a.jpg","b.jpg"] gives two entries.
        if (s.startsWith("[")) {
            try {
                for (Object o : JSON.parseArray(s)) {
                    if (o != null) {
                        list.add(o.toString());
                    }
                }
                return list;
            } catch (RuntimeException e) {
                list.clear();
            }
        }
        // Pieces are trimmed and empty ones dropped, so " a.jpg, ,b.jpg" gives [a.jpg, b.jpg];
        // text made only of commas gives an empty list, not null.
        for (String part : s.split(",")) {
            if (part.trim().length() > 0) {
                list.add(part.trim());
            }
        }
        return list;
    }

    /** The price to pay: costPrice when discounted, else price; 0 when not a number. */
    public double getPayPrice() {
        // isDiscount must be exactly 1 to use costPrice; for example, isDiscount 1, costPrice
        // "8.5" and price "10" pays 8.5.
        String p = isDiscount == 1 ? costPrice : price;
        if (p == null) {
            return 0;
        }
        // Unparseable text such as "free" or "" yields 0, the same result as an absent price, so a
        // 0 result alone does not tell a free item from unusable text.
        try {
            return Double.parseDouble(p.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The type text as the share screens number it: hot -1, share 0, publiship 1, skill 2,
     * commodity 3, activity 4, article 5, live 6, resource 7, seekhelp 8; anything else -1.
     */
    static int shareTypeOf(String type) {
        if (type == null) {
            return -1;
        }
        // Matching is exact and case-sensitive: "Skill" falls to the default -1, the same number
        // as hot.
        switch (type) {
            case "share":
                return 0;
            case "publiship":
                return 1;
            case "skill":
                return 2;
            case "commodity":
                return 3;
            case "activity":
                return 4;
            case "article":
                return 5;
            case "live":
                return 6;
            case "resource":
                return 7;
            case "seekhelp":
                return 8;
            default:
                return -1;
        }
    }
}
