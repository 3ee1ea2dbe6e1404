package com.seldania.xiaome.bean;

import java.io.Serializable;

/**
 * 背景图片模型
 *
 */
public class BackgroundImageBean implements Serializable {
    /**
     * Public fields with no logic; even the id is kept as a string.
     */
    public String id;//id	String	id
    public String name;//name	String	背景名称
    public String galleryUserPath;//galleryUserPath	String	图片地址
}
