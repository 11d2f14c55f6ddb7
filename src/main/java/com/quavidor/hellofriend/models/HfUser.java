/*
 * Holds one user's account state: identity and profile fields, devices and locations, matching
 * preferences, terms and privacy-policy acceptance, per-user collections such as screened and
 * unmatched uuids, and a counter-based like limit. PojoFbDocMapping builds it from a Firestore
 * document through the no-argument constructor and setters, then overwrites uuid with the document
 * id. Two merge methods copy either the collection fields or the settings fields from another
 * HfUser, so a partial update leaves the rest of the object as it was. The like limit lives in
 * totalLikesUsed and limitExhaustedTime, which isLikesAvailable and getTimeLeftInLikeLimitReset
 * read against Config values.
 */
package com.quavidor.hellofriend.models;

import com.quavidor.hellofriend.Common;
import com.quavidor.hellofriend.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HfUser {




    /**
     * Gender codes stored as plain ints in gender and interestedIn. ALL and SIRI both equal 3, so
     * a stored 3 matches either constant.
     */
    public static final int MALE = 0;
    public static final int FEMALE = 1;
    public static final int OTHER = 2;
    public static final int ALL = 3;
    public static final int SIRI  = 3;

    public static final int NORMAL = 0;
    public static final int PRO = 1;
    public static final int GOLD = 2;



    private String uuid = "";
    private String fullName = "";
    private String about = "";
    /**
     * Left null by the constructor, as are creationTime, recentLoginTime, the terms and
     * privacy-policy timestamps and limitExhaustedTime; readers must null-check them.
     */
    private Date dob;
    private int gender;
    private String photo = "";
    private String email = "";
    private Date creationTime;
    private Date recentLoginTime;
    private Date privacyPolicyReadTime;
    private Date termsAcceptanceTime;
    private Date termsReadTime;
    private List<String> images = new ArrayList<>();
    private List<String> oldImages = new ArrayList<>();
    private List<HfLocation> hfLocations = new ArrayList<>();
    private Map<String, HfDevice> hfDevices = new HashMap();
    private HfLocation hfLocation = null;
    /**
     * Defaults that stay in place until a setter replaces them.
     */
    private String country = "IN";
    private String locale = "en";
    private String extra = "";


    /**
     * Counts likes used in the current window. isLikesAvailable zeroes it when the window resets
     * but never increments it, so callers raise it through setTotalLikesUsed.
     */
    private int totalLikesUsed = 0;
    /**
     * Stays null until the first isLikesAvailable call that finds the count above
     * Config.normalMaxLikes; from then on it marks the start of the wait that
     * Config.limitResetSeconds measures.
     */
    private Date limitExhaustedTime;



    private boolean deeplinkShareable = true;
    /**
     * Defaults to construction time rather than null.
     */
    private Date deletionTime = new Date();



    private boolean hideDistance = false;
    private boolean hideAge = false;


    private int termsAccepted = 0;
    private int termsRead = 0;
    private int privacyPolicyVersionRead = 0;


    private List<String> screeneds = new ArrayList<>();
    private List<HfProfile> profiles = new ArrayList<>();
    private List<String> unmatcheds = new ArrayList<>();
    private Map<String,String> feedbacks = new HashMap<>();
    private Map<String,String> complains = new HashMap<>();


    private int level = 0;
    private boolean active = true;
    private boolean snoozed = false;
    private int distancePreference = 30;
    /**
     * Starts at ALL, while agePreferenceMin, agePreferenceMax and distancePreference start at 18,
     * 72 and 30.
     */
    private int interestedIn = ALL;
    private int agePreferenceMin = 18;
    private int agePreferenceMax = 72;
    private Map<String,HfNotice> hfNoticeMap = new HashMap<>();
    private List<String> conversationUuids = new ArrayList<>();




    public Date getDeletionTime() {
        return deletionTime;
    }

    public void setDeletionTime(Date deletionTime) {
        this.deletionTime = deletionTime;
    }

    public boolean isDeeplinkShareable() {
        return deeplinkShareable;
    }

    public void setDeeplinkShareable(boolean deeplinkShareable) {
        this.deeplinkShareable = deeplinkShareable;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public List<String> getOldImages() {
        return oldImages;
    }

    public void setOldImages(List<String> oldImages) {
        this.oldImages = oldImages;
    }

    public void updateOnlyProfileCollections(HfUser hfUser){
        // Takes the other user's collection references rather than copies, because the getters
        // return the fields themselves. After this call both objects share the same lists and
        // maps, and a change made through either shows in both. Profile, settings and like-limit
        // fields stay as they were.
        this.screeneds = hfUser.getScreeneds();
        this.profiles = hfUser.getProfiles();
        this.unmatcheds = hfUser.getUnmatcheds();
        this.conversationUuids = hfUser.getConversationUuids();
        this.hfNoticeMap = hfUser.getHfNoticeMap();
    }

    public Map<String, HfNotice> getHfNoticeMap() {
        return hfNoticeMap;
    }

    public void setHfNoticeMap(Map<String, HfNotice> hfNoticeMap) {
        this.hfNoticeMap = hfNoticeMap;
    }

    public List<String> getConversationUuids() {
        return conversationUuids;
    }

    public void setConversationUuids(List<String> conversationUuids) {
        this.conversationUuids = conversationUuids;
    }

    public int getTotalLikesUsed() {
        return totalLikesUsed;
    }

    public void setTotalLikesUsed(int totalLikesUsed) {
        this.totalLikesUsed = totalLikesUsed;
    }

    /**
     * Firestore's toObject, used in PojoFbDocMapping, needs this public no-argument constructor to
     * build the object before calling the setters.
     */
    public HfUser() {
    }


    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void updateOnlyUserInfoInSettings(HfUser hfUser){
        // Copies only dob, gender, the visibility flags and the matching preferences. Identity,
        // images, terms, like-limit and collection fields are left untouched. dob is copied as a
        // reference, so both users then share one Date object.
        this.dob = hfUser.getDob();
        this.gender = hfUser.getGender();
        this.active = hfUser.isActive();
        this.snoozed = hfUser.isSnoozed();
        this.hideAge = hfUser.isHideAge();
        this.deeplinkShareable = hfUser.isDeeplinkShareable();
        this.hideDistance = hfUser.isHideDistance();
        this.distancePreference = hfUser.getDistancePreference();
        this.agePreferenceMin = hfUser.getAgePreferenceMin();
        this.agePreferenceMax = hfUser.getAgePreferenceMax();
        this.interestedIn = hfUser.getInterestedIn();
    }

    public Map<String, String> getComplains() {
        return complains;
    }

    public void setComplains(Map<String, String> complains) {
        this.complains = complains;
    }

    public Date getLimitExhaustedTime() {
        return limitExhaustedTime;
    }

    public void setLimitExhaustedTime(Date limitExhaustedTime) {
        this.limitExhaustedTime = limitExhaustedTime;
    }

    public int getAgePreferenceMax() {
        return agePreferenceMax;
    }

    public void setAgePreferenceMax(int agePreferenceMax) {
        this.agePreferenceMax = agePreferenceMax;
    }

    public int getAgePreferenceMin() {
        return agePreferenceMin;
    }

    public void setAgePreferenceMin(int agePreferenceMin) {
        this.agePreferenceMin = agePreferenceMin;
    }

    public boolean isHideAge() {
        return hideAge;
    }

    public void setHideAge(boolean hideAge) {
        this.hideAge = hideAge;
    }

    public boolean isHideDistance() {
        return hideDistance;
    }

    public void setHideDistance(boolean hideDistance) {
        this.hideDistance = hideDistance;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public Date getDob() {
        return dob;
    }

    public void setDob(Date dob) {
        this.dob = dob;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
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

    public int getDistancePreference() {
        return distancePreference;
    }

    public void setDistancePreference(int distancePreference) {
        this.distancePreference = distancePreference;
    }

    public int getInterestedIn() {
        return interestedIn;
    }

    public void setInterestedIn(int interestedIn) {
        this.interestedIn = interestedIn;
    }

    public List<String> getScreeneds() {
        return screeneds;
    }

    public void setScreeneds(List<String> screeneds) {
        this.screeneds = screeneds;
    }

    public List<HfProfile> getProfiles() {
        return profiles;
    }

    public void setProfiles(List<HfProfile> profiles) {
        this.profiles = profiles;
    }

    public List<String> getUnmatcheds() {
        return unmatcheds;
    }

    public void setUnmatcheds(List<String> unmatcheds) {
        this.unmatcheds = unmatcheds;
    }

    public Map<String, String> getFeedbacks() {
        return feedbacks;
    }

    public void setFeedbacks(Map<String, String> feedbacks) {
        this.feedbacks = feedbacks;
    }

    public int getTermsAccepted() {
        return termsAccepted;
    }

    public void setTermsAccepted(int termsAccepted) {
        this.termsAccepted = termsAccepted;
    }

    public int getTermsRead() {
        return termsRead;
    }

    public void setTermsRead(int termsRead) {
        this.termsRead = termsRead;
    }

    public int getPrivacyPolicyVersionRead() {
        return privacyPolicyVersionRead;
    }

    public void setPrivacyPolicyVersionRead(int privacyPolicyVersionRead) {
        this.privacyPolicyVersionRead = privacyPolicyVersionRead;
    }

    public Date getTermsReadTime() {
        return termsReadTime;
    }

    public void setTermsReadTime(Date termsReadTime) {
        this.termsReadTime = termsReadTime;
    }

    public Date getTermsAcceptanceTime() {
        return termsAcceptanceTime;
    }

    public void setTermsAcceptanceTime(Date termsAcceptanceTime) {
        this.termsAcceptanceTime = termsAcceptanceTime;
    }

    public Date getPrivacyPolicyReadTime() {
        return privacyPolicyReadTime;
    }

    public void setPrivacyPolicyReadTime(Date privacyPolicyReadTime) {
        this.privacyPolicyReadTime = privacyPolicyReadTime;
    }

    public Date getRecentLoginTime() {
        return recentLoginTime;
    }

    public void setRecentLoginTime(Date recentLoginTime) {
        this.recentLoginTime = recentLoginTime;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public Map<String, HfDevice> getHfDevices() {
        return hfDevices;
    }

    public HfLocation getHfLocation() {
        return hfLocation;
    }

    public void setHfLocation(HfLocation hfLocation) {
        this.hfLocation = hfLocation;
    }

    public void setHfDevices(Map<String, HfDevice> hfDevices) {
        this.hfDevices = hfDevices;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<HfLocation> getHfLocations() {
        return hfLocations;
    }

    public void setHfLocations(List<HfLocation> hfLocations) {
        this.hfLocations = hfLocations;
    }



    public boolean isLikesAvailable() {
        // Can change state as well as report it. With the count at or below Config.normalMaxLikes
        // it returns true at once. Once the count is above that, the first call stamps
        // limitExhaustedTime with the current time and returns false. Later calls return true only
        // when Common.getSecsDiff between now and that stamp reaches Config.limitResetSeconds, and
        // in that case they also zero the count and restamp the time.
        if(totalLikesUsed <= Config.normalMaxLikes)
            return true;

        // The stamp is set here only when it is null. After a reset it holds the reset moment, so
        // the next time the limit is exhausted the wait is measured from that reset, not from when
        // the count went over.
        if(limitExhaustedTime == null) {
            limitExhaustedTime = new Date();
            return false;
        }

        // For example, with limitResetSeconds at 3600, a difference of 3700 resets the count and
        // returns true, while 3500 returns false and leaves both fields unchanged.
        if(Common.getSecsDiff(new Date(),limitExhaustedTime)>= Config.limitResetSeconds) {
            limitExhaustedTime = new Date();
            totalLikesUsed = 0;
            return true;
        }
        return false;
    }



    public long getTimeLeftInLikeLimitReset(){
         // No stamp means no wait is running, so 0 is returned.
         if(limitExhaustedTime == null )
             return 0;

        // Reads the stamp without resetting anything. Once the difference passes limitResetSeconds
        // the result goes negative; for example, 3600 minus 3700 gives -100.
        long diff = Common.getSecsDiff(new Date(),limitExhaustedTime);
        return (Config.limitResetSeconds - diff);
    }
}
