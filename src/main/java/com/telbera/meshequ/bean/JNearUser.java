/*
 * Nearby-user record; unlike NearUser, its latitude and longitude are strings and must be parsed
 * before they are used on a map.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A user near by, with the position as text.
 */
public class JNearUser implements Serializable {

    private static final long serialVersionUID = 1L;

    public String userId;
    public String userName;
    public String avatarUrl;
    public String latitude;
    public String longitude;
}
