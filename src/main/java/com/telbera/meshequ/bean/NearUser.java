/*
 * Nearby-user record with sex as text, the last update as millisecond text, and coordinates as
 * doubles that are 0.0 when unset.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A user near by.
 */
public class NearUser implements Serializable {

    private static final long serialVersionUID = 1L;

    public String userId;
    public String userName;
    public String avatarUrl;
    public int userType;
    /** "0" male, "1" female. */
    public String sex;
    public String signature;
    /** Time in epoch milliseconds, as text. */
    public String updateTime;
    public double latitude;
    public double longitude;
}
