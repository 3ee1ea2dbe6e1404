/*
 * Serializable label with an id and display text; selected is a plain mutable flag that a chooser
 * can toggle in place.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A label (category) the server offers for choosing; selected marks the ones already chosen.
 */
public class CategoryData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String text;
    public boolean selected;
}
