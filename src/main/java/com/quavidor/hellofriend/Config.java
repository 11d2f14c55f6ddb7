/*
 * Default limits, intervals, version numbers, URLs, ad unit ids and ad-placement switches,
 * together with the string keys that name these settings. The setting fields are public, static
 * and non-final, so any assignment replaces a value for every later reader in the process. The key
 * names, SHARED_PREF_NAME, maxCharsInFeedback and MAX_IMAGES are constants. The class holds values
 * only and has no methods.
 */
package com.quavidor.hellofriend;

public class Config {

    /**
     * Likes allowed per tier and matches for the normal tier; no matches cap is declared for pro
     * or gold.
     */
    public static int normalMaxLikes = 20;
    public static int normalMaxMatches = 200;
    public static int proMaxLikes = 50;
    public static int goldMaxLikes = 100;

    public static long configSyncTimeInterval = 300;
    /**
     * 60 * 60 * 12 = 43200 seconds.
     */
    public static int limitResetSeconds = 60 * 60 * 12; // 12 hours

    /**
     * Character caps of 1000 for the about text and 300 per message; feedback is capped at 200,
     * which FeedbackActivity enforces by cutting longer text.
     */
    public static int maxCharsInAbout = 1000;
    public static int maxCharsInMessage = 300;
    public static final int maxCharsInFeedback = 200;
    public static int minTimeInDuplicateMessagesInSeconds = 15;
    /**
     * 15 * 60 = 900 seconds between messages.
     */
    public static int timeIntervalBetweenMessagesToShowTimestampInSeconds = 15 * 60;

    /**
     * Latest version numbers for the app and for the terms and privacy documents, then 18 as the
     * minimum age and 3 as the image count for a complete profile.
     */
    public static long latestGpVersion = 6;
    public static int userTermsLatestVersion = 1;
    public static int privacyPolicyLatestVersion = 1;
    public static int minimumAgeToUseApp = 18;
    public static int minimumImagesForCompleteProfile = 3;

    /**
     * Fixed at 6, while minimumImagesForCompleteProfile is mutable; the minimum should stay at or
     * below this cap.
     */
    public static final int MAX_IMAGES = 6;

    /**
     * Separate from Common.myFireStoreId; assigning one leaves the other unchanged.
     */
    public static String myFirestoreId = "";


    /**
     * 60 * 60 * 24 * 7 = 604800 seconds.
     */
    public static int deepLinkExpiryDurationSeconds = 60 * 60 * 24 * 7; // seconds, 7 days
    public static int deepLinkMaxAccessCount = 10;


    /**
     * Free-usage counts for banner and interstitial ads, held as longs: 0 and 3.
     */
    public static long bannerFreeUsage = 0;
    public static long interstitialFreeUsage = 3;

    public static String firebaseGauthWebClientId = "YOUR_FIREBASE_WEB_CLIENT_ID.apps.googleusercontent.com";

    /**
     * The embedded newline splits the shared text into two lines, with the store link on the
     * second.
     */
    public static String shareAppMessage = "Hey, I found the following application very usefull\nHope you'll like it. Checkout at: https://play.google.com/store/apps/details?id=com.quavidor.hellofriend";
    /**
     * Pages for terms, privacy and safety tips, each replaceable like the other fields.
     */
    public static String termsAndConditionsUrl = "http://friendapp.example/terms.html";
    public static String privacyPolicyUrl = "http://friendapp.example/privacy.html";
    public static String safetyUrl = "http://friendapp.example/safety_tips.html";

    public static String boyFaceImageUrl = "http://friendapp.example/images/boyface.jpg";
    public static String girlFaceImageUrl = "http://friendapp.example/images/girlface.jpg";
    public static String sampleProfileImageUrl = "http://friendapp.example/images/sampleprofile.jpg";

    /**
     * Ends with a slash, so text appended to it forms the next path segment.
     */
    public static String deepLinkServerUrl = "https://friendapp.example/profile/";

    /**
     * The app's backend: refilling matches, looking up a shared link, and a user's profile, which
     * takes the profile id after this prefix.
     */
    public static String refillUrl = "https://functions.example/v1/refill";
    public static String lookupUrl = "https://functions.app-backend.example/v1/lookup";
    public static String profileApiUrl = "https://api.app.example/v1/profile/";


    /**
     * Each key is a fixed string; changing a key's text means a value stored under the old text is
     * no longer found through that constant.
     */
    public static final String APP_SHARE_MESSAGE_KEY = "app_share_message";
    public static final String TERMS_URL_KEY = "terms_url";
    public static final String PRIVACY_POLICY_URL_KEY = "privacy_policy_url";
    public static final String SAFETY_URL_KEY = "safety_url";
    public static final String BOY_FACE_IMAGE_URL_KEY = "boy_face_image_url";
    public static final String GIRL_FACE_IMAGE_URL_KEY = "girl_face_image_url";
    public static final String SAMPLE_PROFILE_IMAGE_URL_KEY = "sample_image_url";

    public static final String LATEST_GP_VERSION_KEY = "latest_gp_version";
    public static final String USER_TERMS_LATEST_VERSION_KEY = "user_terms_latest_version";
    public static final String PRIVACY_POLICY_LATEST_VERSION_KEY = "privacy_policy_latest_version";

    /**
     * Keys for the signed-in user's saved state: Firebase user, Firestore id, user, device and
     * location, then the two ad free-usage counters.
     */
    public static final String HF_FIREBASE_USER_KEY = "hf_firebase_user_key";
    public static final String MY_FIRESTORE_ID_KEY = "my_firestore_id";
    public static final String HF_USER_KEY = "hf_user_key";
    public static final String HF_DEVICE_KEY = "hf_device_key";
    public static final String HF_LOCATION_KEY = "hf_location_key";
    public static final String BANNER_FREE_USAGE_KEY = "banner_free_usage";
    public static final String INTERSTITIAL_FREE_USAGE_KEY = "interstitial_free_usage";

    /**
     * Keys for the text and image limits, minimum age, and the device and location history caps.
     */
    public static final String MAX_ABOUT_CHAR_KEY = "max_about_chars";
    public static final String MAX_MESSAGE_CHAR_KEY = "max_message_chars";
    public static final String MIN_IMAGES_FOR_PROFILE_KEY = "min_images_for_profile";
    public static final String MIN_AGE_FOR_PROFILE_KEY = "min_age_for_profile";
    public static final String DEVICE_INFO_MAX_KEY = "device_info_max";
    /**
     * Default of 20, declared beside its key; LOCATION_HISTORY_MAX below follows the same pairing
     * with the same default.
     */
    public static int DEVICE_INFO_MAX = 20;
    public static final String LOCATION_HISTORY_MAX_KEY = "location_history_max";
    public static int LOCATION_HISTORY_MAX = 20;

    public static final String PROFILES_NORMAL_MAX_LIKES_KEY = "profiles_normal_max_likes";
    public static final String PROFILES_NORMAL_MAX_MATCHES_KEY = "profiles_normal_max_matches";
    public static final String PROFILES_PRO_MAX_LIKES_KEY = "profiles_pro_max_likes";
    public static final String PROFILES_GOLD_MAX_LIKES_KEY = "profiles_gold_max_likes";

    public static final String PREFERRED_DISTANCE_MAX_KEY = "preferred_distance_max";
    /**
     * Default of 60 for the maximum preferred distance; the unit is not stated in this class.
     */
    public static int PREFERRED_DISTANCE_MAX = 60;

    public static final String TIME_INTERVAL_BETWEEN_MESSAGES_TO_SHOW_TIMESTAMPS_SECONDS_KEY = "time_interval_between_messages_to_show_timestamps_seconds";

    /**
     * Keys for sync timing, limit reset, deep-link expiry and access count, the duplicate-message
     * gap and the deep-link server.
     */
    public static final String CONFIG_SYNC_TIME_INTERVAL_KEY = "config_sync_time_interval";
    public static final String LIMIT_RESET_SECONDS_KEY = "limit_reset_seconds";
    public static final String DEEPLINK_EXPIRY_DURATION_SECONDS_KEY = "deeplink_expiry_duration_seconds";
    public static final String DEEPLINK_MAX_ACCESS_KEY = "deeplink_max_access_key";
    public static final String MIN_TIME_DUPLICATE_MESSAGES_SECONDS_KEY = "min_time_in_duplicate_messages_seconds";
    public static final String DEEPLINK_SERVER_URL_KEY = "deeplink_server_url";

    public static final String FIREBASE_GAUTH_WEB_CLIENT_ID_KEY = "firebase_gauth_web_client_id";

    /**
     * Keys for the ad switches declared further down, grouped by top, center and bottom position,
     * then by screen.
     */
    public static final String SHOW_BANNER_AD_KEY = "show_banner_ad";
    public static final String SHOW_BANNER_LOGIN_AD_KEY = "show_banner_login_ad";
    public static final String SHOW_TOP_BANNER_PROFILE_AD_KEY = "show_top_banner_profile_ad";
    public static final String SHOW_TOP_BANNER_MYPROFILE_AD_KEY = "show_top_banner_myprofile_ad";
    public static final String SHOW_TOP_BANNER_HOARDINGS_AD_KEY = "show_top_banner_hoardings_ad";
    public static final String SHOW_TOP_BANNER_FRIENDS_AD_KEY = "show_top_banner_friends_ad";
    public static final String SHOW_TOP_BANNER_CANTEEN_AD_KEY = "show_top_banner_canteen_ad";
    public static final String SHOW_TOP_BANNER_EDITPROFILE_AD_KEY = "show_top_banner_editprofile_ad";

    public static final String SHOW_CENTER_BANNER_PROFILE_AD_KEY = "show_center_banner_profile_ad";
    public static final String SHOW_CENTER_BANNER_MYPROFILE_AD_KEY = "show_center_banner_myprofile_ad";
    public static final String SHOW_CENTER_BANNER_HOARDINGS_AD_KEY = "show_center_banner_hoardings_ad";
    public static final String SHOW_CENTER_BANNER_FRIENDS_AD_KEY = "show_center_banner_friends_ad";
    public static final String SHOW_CENTER_BANNER_CANTEEN_AD_KEY = "show_center_banner_canteen_ad";
    public static final String SHOW_CENTER_BANNER_EDITPROFILE_AD_KEY = "show_center_banner_editprofile_ad";

    public static final String SHOW_BOTTOM_BANNER_PROFILE_AD_KEY = "show_bottom_banner_profile_ad";
    public static final String SHOW_BOTTOM_BANNER_MYPROFILE_AD_KEY = "show_bottom_banner_myprofile_ad";
    public static final String SHOW_BOTTOM_BANNER_HOARDINGS_AD_KEY = "show_bottom_banner_hoardings_ad";
    public static final String SHOW_BOTTOM_BANNER_CHAT_AD_KEY = "show_bottom_banner_chat_ad";
    public static final String SHOW_BOTTOM_BANNER_FRIENDS_AD_KEY = "show_bottom_banner_friends_ad";
    public static final String SHOW_BOTTOM_BANNER_EDITPROFILE_AD_KEY = "show_bottom_banner_editprofile_ad";

    /**
     * Keys for the interstitial switch, the two timestamp display switches, a UUID and a
     * notification id.
     */
    public static final String SHOW_INTERSTITIAL_AD_KEY = "show_interstitial_ad";
    public static final String SHOW_MESSAGE_TIME_KEY = "show_message_time";
    public static final String SHOW_NEW_MATCHES_TIME_KEY = "show_new_matches_time";
    public static final String UUID_KEY = "UUID";

    /**
     * Keys for the AdMob app id and the banner and interstitial unit ids, test units included.
     */
    public static final String AD_MOB_APP_ID_KEY = "admob_app_id_key";
    public static final String AD_MOB_CENTER_BANNER_AD_ID_KEY = "admob_center_banner_ad_id";
    public static final String AD_MOB_TOP_BANNER_AD_ID_KEY = "admob_top_banner_ad_id";
    public static final String AD_MOB_BOTTOM_BANNER_AD_ID_KEY = "admob_bottom_banner_ad_id";
    public static final String AD_MOB_BANNER_TEST_AD_ID_KEY = "admob_banner_test_ad_id";

    public static final String AD_MOB_INTERSTITIAL_AD_ID_KEY = "admob_interstitial_ad_id";
    public static final String AD_MOB_INTERSTITIAL_TEST_AD_ID_KEY = "admob_interstitial_test_ad_id";

    public static final String NOTIFICATION_ID_KEY = "NOTIFICATION_ID";

    /**
     * AdMob app id and unit ids for each banner position and for interstitials.
     */
    public static  String AD_MOB_APP_ID = "YOUR_ADMOB_APP_ID";
    public static  String centerBannerAdMobAdId = "YOUR_ADMOB_CENTER_BANNER_AD_ID";
    public static  String topBannerAdMobAdId = "YOUR_ADMOB_TOP_BANNER_AD_ID";
    public static  String bottomBannerAdMobAdId = "YOUR_ADMOB_BOTTOM_BANNER_AD_ID";
    /**
     * Test banner unit, held apart from the live banner ids above.
     */
    public static String AD_MOB_BANNER_TEST_ID = "ca-app-pub-3940256099942544/6300978111";
    public static  String interstitialAdMobAdId =   "YOUR_ADMOB_INTERSTITIAL_AD_ID";
    /**
     * Test interstitial unit, held apart from interstitialAdMobAdId.
     */
    public static  String AD_MOB_INTERSTITIAL_TEST_ID = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Differs from Common.myPreferencesName, so opening preferences under each name gives two
     * separate stores.
     */
    public static final String SHARED_PREF_NAME = "com.quavidor.hellofriend.DATA_PREF";

    /**
     * Ad switches start off except the login banner, the center banner on my profile, and the
     * bottom banners on hoardings, friends, chat and edit profile.
     */
    public static boolean showBanner = false;

    public static boolean showBannerLogin = true;

    public static boolean showTopBannerProfile = false;
    public static boolean showTopBannerMyProfile = false;
    public static boolean showTopBannerHoarding = false;
    public static boolean showTopBannerFriends = false;
    public static boolean showTopBannerCanteen = false;
    public static boolean showTopBannerEditProfile = false;

    public static boolean showCenterBannerProfile = false;
    public static boolean showCenterBannerMyProfile = true;
    public static boolean showCenterBannerHoarding = false;
    public static boolean showCenterBannerFriends = false;
    public static boolean showCenterBannerCanteen = false;
    public static boolean showCenterBannerEditProfile = false;

    public static boolean showBottomBannerProfile = false;
    public static boolean showBottomBannerMyProfile = false;
    public static boolean showBottomBannerHoarding = true;
    public static boolean showBottomBannerFriends = true;
    public static boolean showBottomBannerChat = true;
    public static boolean showBottomBannerCanteen = false;
    public static boolean showBottomBannerEditProfile = true;

    public static boolean showInterstitial = false;

    /**
     * Message times are shown by default; new-match times are hidden.
     */
    public static boolean showMessagesTime = true;
    public static boolean showNewMatchesTime = false;
}
