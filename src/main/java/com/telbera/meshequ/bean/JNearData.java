/*
 * Nearby reply grouping three lists: users online as JNearUser, groups as GroupBean and VR shares
 * as MoodShare records.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the nearby request: users online, groups and VR shares near by.
 */
public class JNearData implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<JNearUser> online_user;
    public List<GroupBean> near_group;
    public List<MoodShare> near_vr;
}
