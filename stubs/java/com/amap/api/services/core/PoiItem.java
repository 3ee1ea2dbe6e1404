// Stand-in for the AMap search SDK's PoiItem: one point of interest of a search result, a plain data holder.
package com.amap.api.services.core;

import com.amap.api.services.poisearch.Photo;
import com.amap.api.services.poisearch.PoiItemExtension;

import java.util.ArrayList;
import java.util.List;

/**
 * Id, position, title and snippet are fixed at construction. The other fields start as empty
 * strings, a distance of -1, an empty photo list and a null extension, and setters replace them.
 */
public class PoiItem {
    private final String poiId;
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;
    private String cityName = "";
    private String adName = "";
    private String typeDes = "";
    private int distance = -1;
    private List<Photo> photos = new ArrayList<Photo>();
    private PoiItemExtension poiExtension;

    public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet) {
        this.poiId = poiId;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
    }

    public String getPoiId() {
        return poiId;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getTypeDes() {
        return typeDes;
    }

    public void setTypeDes(String typeDes) {
        this.typeDes = typeDes;
    }

    /** Metres from the centre of a bounded search, or -1. */
    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public PoiItemExtension getPoiExtension() {
        return poiExtension;
    }

    public void setPoiExtension(PoiItemExtension poiExtension) {
        this.poiExtension = poiExtension;
    }

    @Override
    public String toString() {
        return title;
    }
}
