/*
 * Serializable holder of a keyword result's type, action, keyword and navigation target.
 */
package com.seldania.xiaome.bean;

import java.io.Serializable;

public class ResultKeyWordBean implements Serializable {

    public String type;
    public String action;
    public String keyword;

    public RobotNavBean mRobotNavBeanPlace;
}
