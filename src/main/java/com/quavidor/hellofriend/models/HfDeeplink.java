/*
 * Describes one link record: its own uuid, the profile it points to, the profile of the user who
 * made it, an access counter and a creation time.
 */
package com.quavidor.hellofriend.models;

import java.util.Date;

public class HfDeeplink {
    /**
     * These fields have no access modifier, so other classes in this package can read and write
     * them directly without the accessors.
     */
    String uuid = "";
    String profileUuid = "";
    String selfProfileUuid = "";
    /**
     * Starts at 0 and nothing here increments it, so callers must read it, add to it and write it
     * back through the setter.
     */
    int totalAccessedCounts = 0;
    /**
     * Defaults to the moment the object is constructed.
     */
    Date created = new Date();

    public String getSelfProfileUuid() {
        return selfProfileUuid;
    }

    public void setSelfProfileUuid(String selfProfileUuid) {
        this.selfProfileUuid = selfProfileUuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getProfileUuid() {
        return profileUuid;
    }

    public void setProfileUuid(String profileUuid) {
        this.profileUuid = profileUuid;
    }

    public int getTotalAccessedCounts() {
        return totalAccessedCounts;
    }

    public void setTotalAccessedCounts(int totalAccessedCounts) {
        this.totalAccessedCounts = totalAccessedCounts;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
