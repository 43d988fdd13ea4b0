/*
 * Holds the stars, reviews and shares counts for one route id, mapped by fastjson to short keys.
 * srid is serialized as sid, and stars as str, which differs from the sta key SharedRouteBean uses
 * for its stars count.
 */
package com.privilia.android.allmylocations.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class StarsReviewsBean {
// ------------------------------ FIELDS ------------------------------
    @JSONField(name = "sid")
    private long srid;

    @JSONField(name = "str")
    private int stars;

    @JSONField(name = "rvw")
    private int reviews;

    @JSONField(name = "shr")
    private int shares;

// --------------------------- CONSTRUCTORS ---------------------------

    public StarsReviewsBean() {
    }

    /**
     * Arguments follow field order: srid, stars, reviews, shares. The no-arg constructor leaves
     * all four at 0.
     */
    public StarsReviewsBean(long srid, int stars, int reviews, int shares) {
        this.srid = srid;
        this.stars = stars;
        this.reviews = reviews;
        this.shares = shares;
    }


// --------------------- GETTER / SETTER METHODS ---------------------

    public int getReviews() {
        return reviews;
    }

    public void setReviews(int reviews) {
        this.reviews = reviews;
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

}
