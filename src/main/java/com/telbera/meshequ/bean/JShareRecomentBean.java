/*
 * Recommended block with a title, content and child share items; it is numbered by type through
 * JShareBean.shareTypeOf, just as the items themselves are.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A recommended group of share items of one type.
 */
public class JShareRecomentBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Type text, see JShareBean.getShareType(). */
    public String type;
    public String title;
    public String content;
    public List<JShareBean> childServiceList;

    public int getShareType() {
        return JShareBean.shareTypeOf(type);
    }
}
