/*
 * Response envelope mapped by fastjson: an error code under err, a message under msg, a record
 * count under rno and a latest time under ltm. The class only stores these values and gives no
 * meaning to particular error codes or counts. The no-arg constructor leaves the numbers at 0 and
 * the message null.
 */
package com.privilia.android.allmylocations.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class ResponseBean {
// ------------------------------ FIELDS ------------------------------

    @JSONField(name = "err")
    private int errorCode;

    @JSONField(name = "msg")
    private String message;

    @JSONField(name = "rno")
    private int recordsNumber;

    @JSONField(name = "ltm")
    private long latestTime;

// --------------------------- CONSTRUCTORS ---------------------------
    public ResponseBean() {
    }

    /**
     * The argument order matches the field order: errorCode, message, recordsNumber, latestTime.
     */
    public ResponseBean( int errorCode, String message, int recordsNumber, long latestTime) {
        this.errorCode = errorCode;
        this.message = message;
        this.recordsNumber = recordsNumber;
        this.latestTime = latestTime;
    }

// --------------------- GETTER / SETTER METHODS ---------------------

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public long getLatestTime() {
        return latestTime;
    }

    public void setLatestTime(long latestTime) {
        this.latestTime = latestTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getRecordsNumber() {
        return recordsNumber;
    }

    public void setRecordsNumber(int recordsNumber) {
        this.recordsNumber = recordsNumber;
    }
}
