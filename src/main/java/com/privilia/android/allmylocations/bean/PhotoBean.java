/*
 * Carries one photo's id, orientation, position, file path and take time; on the route page each
 * instance is filled from one tPhotoInSharedRoute row. All values are set once through the
 * constructor, and only the position can be changed afterwards.
 */
package com.privilia.android.allmylocations.bean;

/**
 * A photo of the media store: its id, orientation, position, file path and the time it was taken.
 */
public class PhotoBean {
    private long id;
    /**
     * Degrees handed to Picasso's rotate by the photo pager before the image is drawn.
     */
    private int orientation;
    private double latitude;
    private double longitude;
    private String path;
    /**
     * The route page orders its photos by this value, so a list index follows capture order.
     */
    private long takeTime;

    public PhotoBean(long id, int orientation, double latitude, double longitude, String path, long takeTime) {
        this.id = id;
        this.orientation = orientation;
        this.latitude = latitude;
        this.longitude = longitude;
        this.path = path;
        this.takeTime = takeTime;
    }

    public long getId() {
        return id;
    }

    public int getOrientation() {
        return orientation;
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

    public String getPath() {
        return path;
    }

    public long getTakeTime() {
        return takeTime;
    }
}
