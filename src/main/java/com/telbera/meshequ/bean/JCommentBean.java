/*
 * Comment record with author id, name, avatar and text; addTime is unparsed text, and type
 * separates order comments from the rest.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A comment on a share item or an order.
 */
public class JCommentBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String userId;
    public String userName;
    public String userAvatarUrl;
    public String content;
    public String addTime;
    /** "order" for an order comment. */
    public String type;
}
