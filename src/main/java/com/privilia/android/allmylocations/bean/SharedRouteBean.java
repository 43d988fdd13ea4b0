/*
 * Data holder for a route shared to a group. It combines the sharer's aid and name, the route
 * description and statistics, counts of stars, reviews and shares, location names, attached
 * markers and photos, and drawing data. fastjson maps each field to a short key, and several keys
 * match MyRouteBean's, such as rnm, dsc, dis and clr. The start time is beginTime under bgt rather
 * than stt. The full constructor leaves markerList, photoList, zipped and points unset, so only
 * setters or JSON fill them.
 */
package com.privilia.android.allmylocations.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class SharedRouteBean {
//------------------------------ FIELDS ------------------------------

    @JSONField(name = "sgid")
    private long sgid;

    /**
     * The no-arg constructor sets srid to -1, and it stays -1 until setSrid or parsed JSON
     * supplies one. The sgid key above also appears in GroupBean.
     */
    @JSONField(name = "srid")
    private long srid;

    @JSONField(name = "aid")
    private String aid;

    @JSONField(name = "mnm")
    private String myName;

    // 路线描述
    @JSONField(name = "rnm")
    private String routeName;

    @JSONField(name = "dsc")
    private String routeDesc;

    @JSONField(name = "rtp")
    private int routeType;

    @JSONField(name = "bgt")
    private long beginTime;

    @JSONField(name = "edt")
    private long endTime;

    @JSONField(name = "dur")
    private long duration;

    @JSONField(name = "dis")
    private float distance;

    @JSONField(name = "avg")
    private float averageSpeed;

    @JSONField(name = "max")
    private float maxSpeed;

    @JSONField(name = "pto")
    private int photos;

    /**
     * stars, reviews and shares use keys sta, rvw and shr. StarsReviewsBean writes stars under
     * str, so the two types do not share that key.
     */
    @JSONField(name = "sta")
    private int stars;

    @JSONField(name = "rvw")
    private int reviews;

    @JSONField(name = "shr")
    private int shares;

    /**
     * shareTime, beginTime and endTime are longs passed through unchanged.
     */
    @JSONField(name = "sht")
    private long shareTime;

    /**
     * Serialized as an array of MarkerBean objects under mkl. It is null unless set, since no
     * constructor creates the list.
     */
    @JSONField(name = "mkl")
    private List<MarkerBean> markerList;

    // 地址信息
    @JSONField(name = "ctr")
    private String country;

    @JSONField(name = "prv")
    private String province;

    @JSONField(name = "cit")
    private String city;

    /**
     * Holds PhotoBean entries under phl and, like markerList, starts null.
     */
    @JSONField(name = "phl")
    private List<PhotoBean> photoList;

    // 本地数据
    @JSONField(name = "slt")
    private boolean selected;

    // 绘图信息
    @JSONField(name = "clr")
    private int color;

    @JSONField(name = "wth")
    private int width;

    /**
     * zipped is an int rather than a boolean, and this class gives its values no meaning. It sits
     * beside points, and only setters or JSON fill either one.
     */
    @JSONField(name = "zpd")
    private int zipped;

    /**
     * The route's points are a single String under pts, and this class defines no format for it.
     */
    @JSONField(name = "pts")
    private String points;

//--------------------------- CONSTRUCTORS ---------------------------

    public SharedRouteBean() {
        // Only srid gets a value here. Every other field keeps Java's default of 0, false or null.
        srid = -1;
    }

    /**
     * Takes 24 values in the listed order. Many neighbouring parameters share a type, such as the
     * three floats, the run of four ints and the three location strings, so a swapped argument
     * compiles without error.
     */
    public SharedRouteBean(long sgid, long srid, String aid, String myName, String routeName, String routeDesc, int routeType, long beginTime, long endTime, long duration, float distance, float averageSpeed, float maxSpeed, int photos, int stars, int reviews, int shares, long shareTime, String country, String province, String city, boolean selected, int color, int width) {
        this.sgid = sgid;
        this.srid = srid;
        this.aid = aid;
        this.myName = myName;
        this.routeName = routeName;
        this.routeDesc = routeDesc;
        this.routeType = routeType;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.duration = duration;
        this.distance = distance;
        this.averageSpeed = averageSpeed;
        this.maxSpeed = maxSpeed;
        this.photos = photos;
        this.stars = stars;
        this.reviews = reviews;
        this.shares = shares;
        this.shareTime = shareTime;
        this.country = country;
        this.province = province;
        this.city = city;
        this.selected = selected;
        this.color = color;
        this.width = width;
    }

    //--------------------- GETTER / SETTER METHODS ---------------------

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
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

    public List<MarkerBean> getMarkerList() {
        return markerList;
    }

    public void setMarkerList(List<MarkerBean> markerList) {
        this.markerList = markerList;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public String getMyName() {
        return myName;
    }

    public void setMyName(String myName) {
        this.myName = myName;
    }

    public List<PhotoBean> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<PhotoBean> photoList) {
        this.photoList = photoList;
    }

    public int getPhotos() {
        return photos;
    }

    public void setPhotos(int photos) {
        this.photos = photos;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getReviews() {
        return reviews;
    }

    public void setReviews(int reviews) {
        this.reviews = reviews;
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

    public long getSgid() {
        return sgid;
    }

    public void setSgid(long sgid) {
        this.sgid = sgid;
    }

    public long getShareTime() {
        return shareTime;
    }

    public void setShareTime(long shareTime) {
        this.shareTime = shareTime;
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public long getSrid() {
        return srid;
    }

    public void setSrid(long srid) {
        this.srid = srid;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getZipped() {
        return zipped;
    }

    public void setZipped(int zipped) {
        this.zipped = zipped;
    }
}
