/*
 * Holds one conversation between two people: each side's uuid, username and image URL, the list of
 * messages, and promotion and deleted flags. Every string field starts empty and the message list
 * starts as an empty ArrayList, so a freshly built chat has no null fields. Chats order themselves
 * through compareTo by the timing of their last message, so sorting a list of chats moves those
 * with later activity toward the end.
 */
package com.quavidor.hellofriend.models;

import java.util.ArrayList;
import java.util.List;

public class HfChat implements Comparable<HfChat>{

    public static final String LIKED = "LIKED";
    private String uuid = "";
    private String firstPersonUuid = "";
    private String secondPersonUuid = "";
    private String firstPersonImageUrl = "";
    private String secondPersonImageUrl = "";
    private String firstPersonUsername = "";
    private String secondPersonUsername = "";
    /**
     * Held by reference: both setters store the caller's list itself and getHfMessages hands back
     * that same list, so changes made outside show up here and in compareTo.
     */
    private List<HfMessage> hfMessages = new ArrayList<>();
    private boolean promotion = false;
    private boolean deleted = false;

    public String getFirstPersonUuid() {
        return firstPersonUuid;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setFirstPersonUuid(String firstPersonUuid) {
        this.firstPersonUuid = firstPersonUuid;
    }

    public String getSecondPersonUuid() {
        return secondPersonUuid;
    }

    public void setSecondPersonUuid(String secondPersonUuid) {
        this.secondPersonUuid = secondPersonUuid;
    }

    public String getFirstPersonImageUrl() {
        return firstPersonImageUrl;
    }

    public void setFirstPersonImageUrl(String firstPersonImageUrl) {
        this.firstPersonImageUrl = firstPersonImageUrl;
    }

    public String getSecondPersonImageUrl() {
        return secondPersonImageUrl;
    }

    public void setSecondPersonImageUrl(String secondPersonImageUrl) {
        this.secondPersonImageUrl = secondPersonImageUrl;
    }

    public String getFirstPersonUsername() {
        return firstPersonUsername;
    }

    public void setFirstPersonUsername(String firstPersonUsername) {
        this.firstPersonUsername = firstPersonUsername;
    }

    public String getSecondPersonUsername() {
        return secondPersonUsername;
    }

    public void setSecondPersonUsername(String secondPersonUsername) {
        this.secondPersonUsername = secondPersonUsername;
    }

    public boolean isPromotion() {
        return promotion;
    }

    public void setPromotion(boolean promotion) {
        this.promotion = promotion;
    }

    @Override
    public int compareTo( HfChat obj) {
        if(getHfMessages().size()>1 && obj.getHfMessages().size()>1){
            return getHfMessages().get(getHfMessages().size()-1).getSentTime().compareTo(obj.getHfMessages().get(obj.getHfMessages().size()-1).getSentTime());
        }else if(getHfMessages().size()>1){
            return 1;
        }else if (obj.getHfMessages().size()>1){
            return -1;
        }
        return 0;
    }

    public HfChat() {
    }

    public void setHfMessages(List<HfMessage> hfMessages) {
        this.hfMessages = hfMessages;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public List<HfMessage> getHfMessages() {
        return hfMessages;
    }

    /**
     * Has the same effect as setHfMessages: it replaces the list reference.
     */
    public void setMessages(List<HfMessage> hfMessages) {
        this.hfMessages = hfMessages;
    }
}
