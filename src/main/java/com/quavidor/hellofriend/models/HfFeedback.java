/*
 * Holds one piece of user feedback with the sender's uuid, a creation timestamp, and optionally
 * the device and location it came from.
 */
package com.quavidor.hellofriend.models;

import java.util.Date;

public class HfFeedback {

    private String feedback = "";
    private String uuid = "";
    /**
     * Each constructor sets this to the current time; only setTime changes it afterwards.
     */
    private Date time;
    /**
     * Device and location stay null when the no-argument constructor is used, and the
     * four-argument constructor stores whatever it is given, null included, so readers must
     * null-check both.
     */
    private HfDevice hfDevice = null;
    private HfLocation hfLocation = null;


    public HfFeedback() {
        this.time = new Date();
    }

    public HfFeedback(String feedback, String uuid,HfDevice hfDevice,HfLocation hfLocation) {
        this.feedback = feedback;
        this.uuid = uuid;
        this.time = new Date();
        this.hfDevice = hfDevice;
        this.hfLocation = hfLocation;
    }

    public HfLocation getHfLocation() {
        return hfLocation;
    }

    public void setHfLocation(HfLocation hfLocation) {
        this.hfLocation = hfLocation;
    }

    public HfDevice getHfDevice() {
        return hfDevice;
    }

    public void setHfDevice(HfDevice hfDevice) {
        this.hfDevice = hfDevice;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
