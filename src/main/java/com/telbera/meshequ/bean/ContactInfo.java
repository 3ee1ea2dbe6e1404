/*
 * Contact pair of name and phone, exposed both as public fields and through getters and setters.
 * The accessors do no checking, so null or empty values pass straight through.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A phone-book contact: name and phone number.
 */
public class ContactInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String phone;

    /**
     * Leaves both fields null; callers fill them afterwards through the setters or direct field
     * access.
     */
    public ContactInfo() {
    }

    public ContactInfo(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
