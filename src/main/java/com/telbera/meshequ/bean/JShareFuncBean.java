/*
 * Type-bar entry whose getShareType uses JShareBean's numbering, so a bar entry and a share item
 * with equal type text get the same number.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * An entry of the share screen's type bar.
 */
public class JShareFuncBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Type text, see JShareBean.getShareType(). */
    public String type;
    public String seviceName;

    public int getShareType() {
        return JShareBean.shareTypeOf(type);
    }
}
