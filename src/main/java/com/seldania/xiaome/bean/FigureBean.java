package com.seldania.xiaome.bean;

/**
 * 形象数据模型
 *
 */
public class FigureBean {
    public String id;//	id	String	id
    public String name;//	name	String	形象名称
    public String defaultImg;//	defaultImg	String	图片地址
    public int isUse;//	isUse	int	0 未选，1已选
    /**
     * Unlike isUse, status and isOpen carry no stated meaning; both default to 0.
     */
    public int status;
    public String useNum;//	useNum	String	使用人数
    public String figureChildId;
    public int isOpen;
}
