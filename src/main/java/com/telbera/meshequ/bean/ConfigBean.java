/*
 * Top-level reply wrapper that pairs the feature configuration with one extra text value.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * Reply of the user configuration request.
 */
public class ConfigBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public ConfigFeatureBean configInfo;
    /** Robot number. */
    public String WW;
}
