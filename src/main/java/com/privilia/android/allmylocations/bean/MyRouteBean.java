/*
 * Data holder for a recorded route: local ids and selection state, statistics such as times,
 * duration, distance and speeds, mark settings, drawing colour and width, and location names.
 * fastjson maps each field to a three-letter JSON key through JSONField. Most fields have a getter
 * and setter named after them. sid is the exception: it is exposed as getSrid and setSrid and
 * filled from the srid constructor argument. Nothing is computed or checked, so duration, distance
 * and speeds are stored as given and are not kept consistent with startTime and endTime.
 */
package com.privilia.android.allmylocations.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class MyRouteBean {
//------------------------------ FIELDS ------------------------------

    // 本地数据
    @JSONField(name = "lid")
    private long lid;

    /**
     * The field sid holds the value that the accessors and the constructor call srid. Searching
     * for srid finds those members but not this field.
     */
    @JSONField(name = "sid")
    private long sid;

    @JSONField(name = "cit")
    private String city;

    @JSONField(name = "slt")
    private boolean selected;

    // 路线描述
    @JSONField(name = "rnm")
    private String routeName;

    @JSONField(name = "dsc")
    private String routeDesc;

    /**
     * routeType is a plain int, and this class gives its values no meaning.
     */
    @JSONField(name = "rtp")
    private int routeType;

    @JSONField(name = "stt")
    private long startTime;

    @JSONField(name = "edt")
    private long endTime;

    @JSONField(name = "dur")
    private long duration;

    /**
     * distance and both speeds are floats and duration is a long, and their units are not fixed
     * here.
     */
    @JSONField(name = "dis")
    private float distance;

    @JSONField(name = "avg")
    private float averageSpeed;

    @JSONField(name = "max")
    private float maxSpeed;

    @JSONField(name = "pto")
    private int photos;

    /**
     * markStop, markDuration and markDistance are separate ints under keys mst, mdr and mds.
     */
    @JSONField(name = "mst")
    private int markStop;

    @JSONField(name = "mdr")
    private int markDuration;

    @JSONField(name = "mds")
    private int markDistance;

    @JSONField(name = "clr")
    private int color;

    @JSONField(name = "wth")
    private int width;

    @JSONField(name = "ctr")
    private String country;

    @JSONField(name = "prv")
    private String province;

    /**
     * The field, getter, setter and constructor argument all spell it maxAccuray, with JSON key
     * mac.
     */
    @JSONField(name = "mac")
    private int maxAccuray;


//--------------------------- CONSTRUCTORS ---------------------------

    public MyRouteBean() {
        // lid 0 and selected false repeat Java's defaults. city, country and province stay null
        // until set.
        lid = 0;
        selected = false;
    }

    /**
     * Takes every field except city, country and province, which stay null. The int type argument
     * goes into routeType and srid into sid. The order is ids, text, type, times, statistics,
     * marks, then selected, color, width and maxAccuray.
     */
    public MyRouteBean(long lid, long srid, String routeName, String routeDesc,
                       int type, long startTime, long endTime, long duration,
                       float distance, float averageSpeed, float maxSpeed, int photos,
                       int markStop, int markDuration, int markDistance,
                       boolean selected, int color, int width, int maxAccuray) {

        this.lid = lid;
        this.sid = srid;
        this.routeName = routeName;
        this.routeDesc = routeDesc;
        this.routeType = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.distance = distance;
        this.averageSpeed = averageSpeed;
        this.maxSpeed = maxSpeed;
        this.photos = photos;
        this.markStop = markStop;
        this.markDuration = markDuration;
        this.markDistance = markDistance;
        this.selected = selected;
        this.color = color;
        this.width = width;
        this.maxAccuray = maxAccuray;
    }

//--------------------- GETTER / SETTER METHODS ---------------------

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getLid() {
        return lid;
    }

    public void setLid(long lid) {
        this.lid = lid;
    }

    public int getMarkDistance() {
        return markDistance;
    }

    public void setMarkDistance(int markDistance) {
        this.markDistance = markDistance;
    }

    public int getMarkDuration() {
        return markDuration;
    }

    public void setMarkDuration(int markDuration) {
        this.markDuration = markDuration;
    }

    public int getMarkStop() {
        return markStop;
    }

    public void setMarkStop(int markStop) {
        this.markStop = markStop;
    }

    public int getMaxAccuray() {
        return maxAccuray;
    }

    public void setMaxAccuray(int maxAccuray) {
        this.maxAccuray = maxAccuray;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public int getPhotos() {
        return photos;
    }

    public void setPhotos(int photos) {
        this.photos = photos;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getRouteDesc() {
        return routeDesc;
    }

    public void setRouteDesc(String routeDesc) {
        this.routeDesc = routeDesc;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public int getRouteType() {
        return routeType;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getSrid() {
        return sid;
    }

    public void setSrid(long srid) {
        this.sid = srid;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
