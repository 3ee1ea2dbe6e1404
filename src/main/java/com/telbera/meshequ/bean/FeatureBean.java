package com.telbera.meshequ.bean;

/**
 * 功能比较
 *
 */

public class FeatureBean {

    public int srcDrawable;
    public String title;
    public String code;
    /**
     * Defaults to 0, which matches none of the codes 1 to 3.
     */
    public int type;//1:添加事件 2搜索音乐 3设置
}
