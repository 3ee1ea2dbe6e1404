/*
 * Tagged record for one map marker: type selects which of the three data fields applies to the
 * marker.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * What a nearby map marker stands for: type 0 a user, 1 a group, 2 a VR share.
 */
public class JNearTmp implements Serializable {

    private static final long serialVersionUID = 1L;

    public int type;
    public JNearUser userData;
    public GroupBean groupData;
    public MoodShare vrData;
}
