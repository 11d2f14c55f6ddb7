/*
 * Data holder for one card in a user's profile stack, with object-mapping accessors. The defaults
 * describe a card with no details: an empty uuid and title, sentinel age and distance, an empty
 * image list, and active and shareable set to true.
 */
package com.quavidor.hellofriend.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A match shown to a user: another user's public details, or a promotion. Age and distance are
 * -1 when unknown; distance is in km; the city is "Unknown" when unknown.
 */
public class HfProfile {

    private String uuid = "";
    private String title = "";
    private String about = "";
    /**
     * Unknown age and distance use -1, so a real value of 0 stays distinct from "unknown".
     */
    private int age = -1;
    private double distance = -1;
    /**
     * The city defaults to a readable word rather than an empty string, so a card can always show
     * something.
     */
    private String city = "Unknown";
    /**
     * The list starts empty, so getImages never returns null on a new profile. setImages stores
     * the list it is given, so the caller and this profile then share the same list.
     */
    private List<String> images = new ArrayList<>();
    private boolean liked = false;
    private boolean superLiked = false;
    /**
     * A new profile counts as active and shareable unless it is switched off.
     */
    private boolean active = true;
    private boolean snoozed = false;
    private boolean deeplinkShareable = true;
    /**
     * A promotion card uses the same fields as a user card; this flag is what separates the two.
     */
    private boolean promotion = false;

    public HfProfile() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isSuperLiked() {
        return superLiked;
    }

    public void setSuperLiked(boolean superLiked) {
        this.superLiked = superLiked;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isSnoozed() {
        return snoozed;
    }

    public void setSnoozed(boolean snoozed) {
        this.snoozed = snoozed;
    }

    public boolean isDeeplinkShareable() {
        return deeplinkShareable;
    }

    public void setDeeplinkShareable(boolean deeplinkShareable) {
        this.deeplinkShareable = deeplinkShareable;
    }

    public boolean isPromotion() {
        return promotion;
    }

    public void setPromotion(boolean promotion) {
        this.promotion = promotion;
    }
}
