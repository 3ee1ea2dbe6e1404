package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A city or area picked for the map; sent in the change-city broadcast as a Serializable extra.
 */
public class AreaBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String areaName;
    public double latitude;
    public double longitude;
}
