/*
 * Serializable holder of three int flags for follow, fan and friend status, each read by comparing
 * it with 1.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * How the current user relates to another one; each flag is 1 when true.
 */
public class RelationBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int isFocus;
    public int isFans;
    public int isFriend;
}
