/*
 * Serializable holder for one place. CMRouteFragment fills the title, content and coordinates from
 * the first search hit and reads the coordinates as the route's end point.
 */
package com.seldania.chat.bean;

import java.io.Serializable;

/**
 * One place found for the robot's navigation/nearby answers: name, address, position and shop details.
 */
public class CMRobotNavBean implements Serializable {
    private String title;
    /**
     * CMRouteFragment puts the search hit's snippet here.
     */
    private String content;
    private String logo;
    /**
     * Distance, rating and open time are kept as text, so no arithmetic is done on them here.
     */
    private String distance;
    private String desc;
    private String type;
    private String rating;
    private String openTime;
    /**
     * Latitude and longitude default to 0.0; CMRouteFragment passes them straight into the
     * destination LatLonPoint without checking them.
     */
    private double lat;
    private double lon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
