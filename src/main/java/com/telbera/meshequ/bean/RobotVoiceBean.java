/*
 * Serializable holder for one assistant voice; isUse is text compared with "1", while isSys is a
 * boolean that defaults to false.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A voice for the assistant: name, sample content and the speech engine parameter (parame);
 * isUse "1" marks the one in use, isSys the voices that come with the system.
 */
public class RobotVoiceBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String content;
    public String parame;
    public String isUse;
    public boolean isSys;
}
