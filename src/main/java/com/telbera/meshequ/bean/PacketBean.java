/*
 * Serializable holder for one red packet: its id, open state, record flag, shown words, received
 * amount, joined count and the users who joined.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A red packet: state 0 can be opened, 1 was received, 2 is gone; recordState 1 shows the record.
 */
public class PacketBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public int state;
    public int recordState;
    public String showWords;
    /** Me-coins received, as text. */
    public String meCashNum;
    public String joinedNum;
    public List<PacketUserBean> activityUsers;
}
