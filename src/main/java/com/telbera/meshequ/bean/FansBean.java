/*
 * Serializable fan-list row. attention holds its digit as a String, so compare it with the text
 * "0" or "1", not with an int.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A fan of a user; attention is 0 or 1 as text (whether the user follows back).
 */
public class FansBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String userName;
    public String avatarUrl;
    public String signature;
    public int userType;
    public String attention;
}
