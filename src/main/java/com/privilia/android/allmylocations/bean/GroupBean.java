/*
 * Plain data holder for a group, with fastjson mapping each field to a short JSON key such as gno
 * for the number and gnm for the name. It stores a group number and name, a password, the member's
 * own name, an aid string, a make time and an sgid. Each value goes through its own getter and
 * setter, with no checks or derived values.
 */
package com.privilia.android.allmylocations.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class GroupBean {
// ------------------------------ FIELDS ------------------------------

    @JSONField(name = "gno")
    private String groupNo;

    @JSONField(name = "gnm")
    private String groupName;

    @JSONField(name = "pwd")
    private String password;

    @JSONField(name = "mnm")
    private String myName;

    @JSONField(name = "aid")
    private String aid;

    /**
     * makeTime is a long passed through unchanged, and the bean never fills it itself.
     */
    @JSONField(name = "mkt")
    private long makeTime;

    @JSONField(name = "sgid")
    private long sgid;

// --------------------------- CONSTRUCTORS ---------------------------

    public GroupBean() {
    }

    /**
     * The argument order differs from the field order: groupName comes before groupNo. Swapping
     * the two strings still compiles but stores them in the wrong fields.
     */
    public GroupBean(String groupName, String groupNo, String password,
                     String myName, String aid, long makeTime, long sgid) {
        this.groupName = groupName;
        this.groupNo = groupNo;
        this.password = password;
        this.myName = myName;
        this.aid = aid;
        this.makeTime = makeTime;
        this.sgid = sgid;
    }

// --------------------- GETTER / SETTER METHODS ---------------------

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupNo() {
        return groupNo;
    }

    public void setGroupNo(String groupNo) {
        this.groupNo = groupNo;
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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getSgid() {
        return sgid;
    }

    public void setSgid(long sgid) {
        this.sgid = sgid;
    }
}
