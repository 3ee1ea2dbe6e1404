/*
 * Serializable holder for one assistant figure and its chosen child entry; isUse is compared as
 * the string "1", not as a number.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A figure (look) for the assistant; isUse "1" marks the one in use.
 */
public class SysFeatureBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String isUse;
    public String figureChildId;
    public String figureChildName;
    /** Relative path of the image on the file server. */
    public String figurePath;
}
