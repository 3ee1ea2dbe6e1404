/*
 * Three role buckets, owner, admin and member, each still JSON array text that callers parse
 * separately.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * The user's groups by role; each field is the JSON array text of the groups.
 */
public class GroupRecordBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String owner;
    public String admin;
    public String group;
}
