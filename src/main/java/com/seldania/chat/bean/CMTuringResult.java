/*
 * Serializable list entry with four text fields. Getter and setter names decide the property
 * names, so renaming one changes which JSON key fills it.
 */
package com.seldania.chat.bean;

import java.io.Serializable;

/**
 * One entry of a Turing reply list (name, info, icon, detail page); fastjson fills it from the list JSON.
 */
public class CMTuringResult implements Serializable {
    private String name;
    private String info;
    private String icon;
    /**
     * Kept all in lower case, so getDetailurl and setDetailurl give the property name detailurl.
     */
    private String detailurl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDetailurl() {
        return detailurl;
    }

    public void setDetailurl(String detailurl) {
        this.detailurl = detailurl;
    }
}
