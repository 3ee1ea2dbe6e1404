/*
 * System message whose addTime is JSON text, not a plain timestamp, so it must be parsed before
 * the time can be read.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A system message; addTime holds a JSON object text with a "time" field.
 */
public class MyMessageBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String title;
    public String content;
    public String addTime;
}
