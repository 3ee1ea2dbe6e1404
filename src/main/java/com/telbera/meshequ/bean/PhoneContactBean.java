/*
 * Serializable holder for a phone book contact, kept in private fields behind plain getters and
 * setters that neither check nor convert values. Every field starts at its Java default, null for
 * text and false for the flags, until a setter fills it.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A phone book contact, with the app user's nick and avatar when the number belongs to a friend.
 */
public class PhoneContactBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String contactName;
    private String contactPhone;
    /**
     * Stays null until setHxNick is called; nothing in the class fills it from the phone number.
     */
    private String hxNick;
    private String hxAvatar;
    /**
     * Set only through setFriend; the class does not tie it to whether the nick or avatar are
     * filled.
     */
    private boolean friend;
    /**
     * A plain flag read back through isSendSMS; this class never acts on it.
     */
    private boolean sendSMS;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getHxNick() {
        return hxNick;
    }

    public void setHxNick(String hxNick) {
        this.hxNick = hxNick;
    }

    public String getHxAvatar() {
        return hxAvatar;
    }

    public void setHxAvatar(String hxAvatar) {
        this.hxAvatar = hxAvatar;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public boolean isSendSMS() {
        return sendSMS;
    }

    public void setSendSMS(boolean sendSMS) {
        this.sendSMS = sendSMS;
    }
}
