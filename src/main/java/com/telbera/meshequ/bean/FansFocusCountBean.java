/*
 * Two plain counters for the fan and followed totals; both stay 0 unless set.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * Counts of fans and followed users.
 */
public class FansFocusCountBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int fans;
    public int attention;
}
