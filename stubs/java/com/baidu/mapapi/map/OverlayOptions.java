// Stand-in for the Baidu map SDK's OverlayOptions: the description of an overlay that BaiduMap.addOverlay builds.
package com.baidu.mapapi.map;

import java.util.List;

public abstract class OverlayOptions {

    /** Builds the overlay as a member of the given map's overlay list (the map adds it). */
    abstract Overlay createOverlay(List<Overlay> map);
}
