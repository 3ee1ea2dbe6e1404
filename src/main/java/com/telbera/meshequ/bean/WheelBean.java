/*
 * Serializable id and text pair for one picker entry; both default to null.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * One choice of a wheel picker (an area, an industry ...).
 */
public class WheelBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String text;
}
