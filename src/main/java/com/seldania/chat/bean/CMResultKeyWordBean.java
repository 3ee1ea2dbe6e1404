/*
 * Serializable holder of three strings plus one CMRobotNavBean, with no behavior.
 */
package com.seldania.chat.bean;

import java.io.Serializable;

public class CMResultKeyWordBean implements Serializable {
    public String type;

    public String action;
    public String keyword;
    public CMRobotNavBean mCMRobotNavBeanPlace;

}
