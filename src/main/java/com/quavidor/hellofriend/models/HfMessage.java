/*
 * Plain data holder for one chat message, with a getter and setter per field for object mapping.
 * The state is kept twice, as a flag and as a time, for sent, delivered, read and liked. The
 * strings start empty, so the content and the author are never null by default.
 */
package com.quavidor.hellofriend.models;

import java.util.Date;

/**
 * One message of a chat. Each time stays null until its state is reached.
 */
public class HfMessage {

    private String uuid = "";
    private String content = "";
    private String authorUuid = "";
    /**
     * The status is a free-form string; no value for it is set in this class.
     */
    private String status = "";
    /**
     * Each flag has a matching Date field below. Setting one does not change the other, so callers
     * keep the pair in step.
     */
    private boolean read = false;
    private boolean delivered = false;
    private boolean sent = false;
    private boolean liked = false;
    /**
     * These times have no initial value, so they are null until set, unlike the strings.
     */
    private Date sentTime;
    private Date deliveredTime;
    private Date readTime;
    private Date likedTime;

    public HfMessage() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthorUuid() {
        return authorUuid;
    }

    public void setAuthorUuid(String authorUuid) {
        this.authorUuid = authorUuid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public Date getSentTime() {
        return sentTime;
    }

    public void setSentTime(Date sentTime) {
        this.sentTime = sentTime;
    }

    public Date getDeliveredTime() {
        return deliveredTime;
    }

    public void setDeliveredTime(Date deliveredTime) {
        this.deliveredTime = deliveredTime;
    }

    public Date getReadTime() {
        return readTime;
    }

    public void setReadTime(Date readTime) {
        this.readTime = readTime;
    }

    public Date getLikedTime() {
        return likedTime;
    }

    public void setLikedTime(Date likedTime) {
        this.likedTime = likedTime;
    }
}
