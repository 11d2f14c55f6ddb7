/*
 * Records one complaint: the feedback text, the uuid of the user who filed it, the uuid of the
 * user it concerns, and when it was made.
 */
package com.quavidor.hellofriend.models;

import java.util.Date;

public class HfComplain {

    private String feedback = "";
    private String byUuid = "";
    private String forUuid = "";
    /**
     * Both constructors stamp this with the current time, so it marks when the object was built
     * unless setTime overwrites it.
     */
    private Date time;

    public HfComplain() {
        this.time = new Date();
    }

    public HfComplain(String feedback, String byUuid, String forUuid) {
        this.forUuid = forUuid;
        this.feedback = feedback;
        this.byUuid = byUuid;
        this.time = new Date();
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getByUuid() {
        return byUuid;
    }

    public void setByUuid(String byUuid) {
        this.byUuid = byUuid;
    }

    public String getForUuid() {
        return forUuid;
    }

    public void setForUuid(String forUuid) {
        this.forUuid = forUuid;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
