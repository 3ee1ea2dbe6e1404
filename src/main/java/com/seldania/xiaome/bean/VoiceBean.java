package com.seldania.xiaome.bean;

/**
 * 声音模型
 *
 */
public class VoiceBean {

    public String id;//id	String	id
    public String name;//name	String	名称
    public String imgurl;//imgurl	String	头像链接
    public String timbre;//timbre	String 音色
    public String content;//content	String	描述
    public String parame;//parame	String	附加参数
    /**
     * The int flags default to 0. For type that is neither engine code; for isUse and isRec it
     * means unselected.
     */
    public int type;//type	int	系统标识：1讯飞，2思必驰
    public String useNum;//	useNum	String	使用数量
    public int isUse;//	isUse	int	0 未选，1已选
    public int isRec;//	isRec	int	0 未选，1已选

}
