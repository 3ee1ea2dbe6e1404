/*
 * Function-bar entry holding a type text and its display title, both plain strings.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * An entry of the find screen's function bar.
 */
public class JFindFuncBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String type;
    public String title;
}
