// Stand-in for the Baidu map SDK's Overlay: something put on a BaiduMap by addOverlay; keeps the app's extra Bundle; remove() takes it off.
package com.baidu.mapapi.map;

import android.os.Bundle;

import java.util.List;

public abstract class Overlay {
    private final List<Overlay> map;
    private Bundle extraInfo;

    Overlay(List<Overlay> map) {
        this.map = map;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void remove() {
        map.remove(this);
    }

    public boolean isRemoved() {
        return !map.contains(this);
    }
}
