/*
 * Serializable holder pairing one time string with its list of events.
 */
package com.seldania.xiaome.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的事件模型
 *
 */
public class MyEventBean implements Serializable {
    public String time;//time	String	时间
    public List<EventBean> eventList;
}
