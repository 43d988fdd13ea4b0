/*
 * Plain data holder for one map marker: a position, title, snippet, colour and make time, plus an
 * mid and a selected flag. fastjson serializes it under short keys such as lat, lng and ttl.
 * SharedRouteBean carries a list of these under its mkl key. The setters do no range checks, so
 * latitude and longitude are whatever the caller supplies.
 */
package com.privilia.android.allmylocations.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class MarkerBean {
// ------------------------------ FIELDS ------------------------------

    @JSONField(name = "lat")
    private double latitude;

    @JSONField(name = "lng")
    private double longitude;

    @JSONField(name = "ttl")
    private String title;

    @JSONField(name = "snp")
    private String snippet;

    @JSONField(name = "clr")
    private int color;

    @JSONField(name = "mkt")
    private long makeTime;

    @JSONField(name = "mid")
    private long mid;

    /**
     * The boolean accessor is named getSelected, not isSelected.
     */
    @JSONField(name = "slt")
    private boolean selected;

// --------------------------- CONSTRUCTORS ---------------------------

    public MarkerBean() {
        // mid 0 and selected false equal Java's defaults for these fields, so a new marker starts
        // unselected with mid 0 and null text.
        mid = 0;
        selected = false;
    }

    /**
     * Parameters start with mid and end with selected, so their order is not the field order.
     */
    public MarkerBean(long mid, double latitude, double longitude,
                      String title, String snippet, int color, long makeTime, boolean selected) {
        this.mid = mid;
        this.latitude = latitude;
        this.longitude = longitude;
        this.title = title;
        this.snippet = snippet;
        this.color = color;
        this.makeTime = makeTime;
        this.selected = selected;
    }

// --------------------- GETTER / SETTER METHODS ---------------------

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getMakeTime() {
        return makeTime;
    }

    public void setMakeTime(long makeTime) {
        this.makeTime = makeTime;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
