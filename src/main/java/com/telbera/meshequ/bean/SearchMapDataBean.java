/*
 * Serializable holder of a picked place's name and its latitude and longitude as doubles.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A place picked from the map search.
 */
public class SearchMapDataBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public double latitude;
    public double longitude;
}
