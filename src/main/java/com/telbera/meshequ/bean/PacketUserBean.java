/*
 * Serializable holder for one participant's name, avatar url, received me-coins as text and the
 * time they were added.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A user who took part of a red packet.
 */
public class PacketUserBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String userName;
    public String userAvatarUrl;
    public String meCashNum;
    public String addtime;
}
