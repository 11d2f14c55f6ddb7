/*
 * Data holder for one entry of a user's notice list, with object-mapping accessors and a natural
 * order used for sorting. The message, the username and the icon describe the other side of the
 * conversation; the promotion flag marks a tile that is not a real conversation.
 */
package com.quavidor.hellofriend.models;

import java.util.Date;

/**
 * What a user's notice map holds for one conversation: type 0 is a new friend, 1 and 2 are chats.
 * Notices sort newest date first; one without a date, such as the promotion tile, sorts first.
 */
public class HfNotice implements Comparable<HfNotice> {

    private String uuid = "";
    private int type = 0;
    /**
     * This has no default value, so it is null unless a message is set.
     */
    private HfMessage hfMessage;
    private String conversationUuid = "";
    private String iconUrl = "";
    private String username = "";
    private Date date;
    private boolean promotion = false;

    public HfNotice() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public HfMessage getHfMessage() {
        return hfMessage;
    }

    public void setHfMessage(HfMessage hfMessage) {
        this.hfMessage = hfMessage;
    }

    public String getConversationUuid() {
        return conversationUuid;
    }

    public void setConversationUuid(String conversationUuid) {
        this.conversationUuid = conversationUuid;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isPromotion() {
        return promotion;
    }

    public void setPromotion(boolean promotion) {
        this.promotion = promotion;
    }

    @Override
    public int compareTo(HfNotice obj) {
        // An undated notice sorts before a dated one. For example, this is null and the other is
        // dated: 0 - 1 = -1, so this comes first. Two undated notices compare as 0 and keep their
        // order.
        if (date == null || obj.getDate() == null) {
            return (date == null ? 0 : 1) - (obj.getDate() == null ? 0 : 1);
        }
        // The operands are swapped to get newest first. If the other notice is later, the result
        // is positive and this notice sorts after it.
        return obj.getDate().compareTo(date);
    }
}
