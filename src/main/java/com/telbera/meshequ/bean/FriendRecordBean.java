/*
 * Wraps one text field that callers must parse themselves as a JSON array of users.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * One new-friends record; user is the JSON array text of the users.
 */
public class FriendRecordBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String user;
}
