// Stand-in for the Baidu map SDK's MapStatusUpdateFactory: builds a move of the map centre to a position.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

    public static MapStatusUpdate newLatLng(LatLng target) {
        return new MapStatusUpdate(target);
    }
}
