/*
 * One page of two lists. Live broadcasts arrive in the field named groupList, as LiveBean records,
 * not as groups.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the share lists: shares and live broadcasts.
 */
public class LiveAndShareList implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<MoodShare> shareList;
    public List<LiveBean> groupList;
}
