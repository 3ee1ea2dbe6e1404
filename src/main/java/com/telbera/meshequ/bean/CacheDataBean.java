package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * One cache kind in the clear-cache dialog: its name and its formatted size.
 */
public class CacheDataBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String size;
}
