/*
 * Holds one review of a route: the route id srid, the reviewer's aid and name, the review text and
 * a make time, mapped by fastjson to short keys. srid is written under the key sid. The text uses
 * rvw, the same key that SharedRouteBean and StarsReviewsBean use for an integer review count.
 */
package com.privilia.android.allmylocations.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class ReviewBean {
// ------------------------------ FIELDS ------------------------------

    @JSONField(name = "sid")
    private long srid;

    @JSONField(name = "rvw")
    private String review;

    @JSONField(name = "mnm")
    private String myName;

    @JSONField(name = "aid")
    private String aid;

    @JSONField(name = "mkt")
    private long makeTime;

// --------------------------- CONSTRUCTORS ---------------------------

    public ReviewBean(long srid, String aid, String myName, String review, long makeTime) {
        // This five-argument constructor is the only one, so every instance starts with all values
        // supplied. In the argument list, aid comes before myName and review.
        this.srid = srid;
        this.review = review;
        this.myName = myName;
        this.aid = aid;
        this.makeTime = makeTime;
    }

// --------------------- GETTER / SETTER METHODS ---------------------


    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public long getMakeTime() {
        return makeTime;
    }

    public void setMakeTime(long makeTime) {
        this.makeTime = makeTime;
    }

    public String getMyName() {
        return myName;
    }

    public void setMyName(String myName) {
        this.myName = myName;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public long getSrid() {
        return srid;
    }

    public void setSrid(long srid) {
        this.srid = srid;
    }


}
