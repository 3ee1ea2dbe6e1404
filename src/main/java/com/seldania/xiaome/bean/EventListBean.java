package com.seldania.xiaome.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 事件信息模型
 *
 */
public class EventListBean implements Serializable {
    public String time;//time	String	时间名称
    public String desc;//desc	String	描述
    /**
     * No initializer, so this stays null until it is assigned.
     */
    public List<EventBean> eventList;
}
