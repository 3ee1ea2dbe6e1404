/*
 * Serializable holder for one point of interest behind plain getters and setters. Position is held
 * as two doubles and everything else as text; distance and rating are strings, so sorting or
 * comparing by them needs parsing first. Optional fields stay null when not set, while lat and lon
 * start at 0.0, which cannot be told apart from a real position at 0,0.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A place the assistant found (point of interest): name, address and position, plus optional
 * kind, description, logo, distance, rating and opening time.
 */
public class RobotNavBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The place's name; its address goes in content.
     */
    private String title;
    private String content;
    /**
     * setLat stores any double without a range check, so out-of-range values pass through
     * unchanged.
     */
    private double lat;
    private double lon;
    private String type;
    private String desc;
    private String logo;
    /**
     * Text exactly as given, not a number; no unit is fixed here.
     */
    private String distance;
    private String rating;
    private String openTime;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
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
}
