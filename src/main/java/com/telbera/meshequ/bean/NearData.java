/*
 * Nearby reply like JNearData, but without VR shares and with NearUser's numeric coordinates.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Users online and groups near the user's position.
 */
public class NearData implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<NearUser> online_user;
    public List<GroupBean> near_group;
}
