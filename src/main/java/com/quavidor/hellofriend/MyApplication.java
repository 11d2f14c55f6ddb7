/*
 * Sets up process-wide state when the app starts. It initializes Firebase, then fills the static
 * fields of Common: the application context, the private shared preferences and one shared editor.
 * It also restores the cached user, location, device and Firebase user from JSON strings kept in
 * those preferences. Last, it starts an asynchronous Remote Config fetch; when that fetch
 * finishes, configureRemoteParameters copies every remote value into Config static fields, so the
 * rest of the app reads Config rather than Remote Config. The order matters: Firebase must be
 * initialized before Remote Config is requested, and the preferences must be set before the cached
 * objects are decoded.
 */
package com.quavidor.hellofriend;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.quavidor.hellofriend.models.HfDevice;
import com.quavidor.hellofriend.models.HfLocation;
import com.quavidor.hellofriend.models.HfUser;

/**
 * Android creates it before any activity, service or receiver of the process, so the Common fields
 * set in initApp are ready before other components run. Config fields, by contrast, are filled
 * only later, when a fetch callback fires.
 */
public class MyApplication extends Application {

    public static final String TAG = "MyAppLogs";

    /**
     * Assigned in initApp before fetchConfigParams runs, and read again by both fetch callbacks
     * through configureRemoteParameters, so it must be set before the fetch starts.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before initApp, because FirebaseRemoteConfig.getInstance there needs the
        // default Firebase app.
        FirebaseApp.initializeApp(getApplicationContext());
        initApp();
    }

    private void initApp() {
        // Called only for its side effect of setting up the singleton with the application
        // context; the returned queue is dropped.
        MySingleton.getInstance(getApplicationContext()).getRequestQueue();

        Common.appContext = getApplicationContext();
        Common.sharedPreferences = getSharedPreferences(Common.myPreferencesName, Context.MODE_PRIVATE);
        // The editor is created once here and shared through Common, so writers elsewhere share
        // one Editor and must call apply or commit themselves.
        Common.editor = Common.sharedPreferences.edit();

        Gson gson = new Gson();

        HfUser hfUser = null;
        // A missing key yields the empty default, so parsing is skipped and the field stays null;
        // stored but malformed JSON is caught below and also ends as null. Location and device
        // repeat the same pattern.
        String userString = Common.sharedPreferences.getString(Config.HF_USER_KEY, "");
        if (userString.length() > 0) {
            try {
                hfUser = gson.fromJson(userString, HfUser.class);
            } catch (Exception e) {
                hfUser = null;
            }
        }
        Common.hfUser = hfUser;

        HfLocation hfLocation = null;
        String locationString = Common.sharedPreferences.getString(Config.HF_LOCATION_KEY, "");
        if (locationString.length() > 0) {
            try {
                hfLocation = gson.fromJson(locationString, HfLocation.class);
            } catch (Exception e) {
                hfLocation = null;
            }
        }
        Common.hfLocation = hfLocation;

        HfDevice hfDevice = null;
        String deviceString = Common.sharedPreferences.getString(Config.HF_DEVICE_KEY, "");
        if (deviceString.length() > 0) {
            try {
                hfDevice = gson.fromJson(deviceString, HfDevice.class);
            } catch (Exception e) {
                hfDevice = null;
            }
        }
        Common.hfDevice = hfDevice;

        FirebaseUser firebaseUser = null;
        String firebaseUserString = Common.sharedPreferences.getString(Config.HF_FIREBASE_USER_KEY, "");
        if (firebaseUserString.length() > 0) {
            try {
                // The catch is empty, but the variable was set to null beforehand, so a failed
                // parse still leaves Common.currentFirebaseUser null.
                firebaseUser = gson.fromJson(firebaseUserString, FirebaseUser.class);
            } catch (Exception e) {
            }
        }
        Common.currentFirebaseUser = firebaseUser;

        // Get Remote Config instance.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetch remote values at most once per hour.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        // Settings and defaults are set before the fetch, so getters called before or without a
        // successful fetch return the values from R.xml.remote_config. A fetch within an hour of
        // the last one is served from the cached copy instead of the network.
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config);
        fetchConfigParams();
    }

    /**
     * Starts one asynchronous fetch-and-activate; neither listener runs on the calling path, so
     * initApp returns before Config is filled.
     */
    private void fetchConfigParams() {
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnSuccessListener(new OnSuccessListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean updated) {
                        // updated is true only when activation changed the active values; false
                        // also covers a fetch whose values were already active.
                        if (updated) {
                            Log.d(TAG, "Config params updated:");
                            configureRemoteParameters();
                        } else {
                            Log.d(TAG, "Config params failed fetching");
                        }
                    }
                }).addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // The completion listener fires whether the task succeeded or failed, so Config is
                // filled from active or default values even offline. After an updating fetch, the
                // copy therefore runs twice, once from each listener, with the same result.
                if (task.isComplete()) {
                    Log.d(TAG, "Config params updated:");
                    configureRemoteParameters();
                } else {
                    Log.d(TAG, "Config params failed fetching");
                }
            }
        });
    }

    /**
     * Each getter returns the active remote value, else the XML default, else the type's static
     * default of 0, empty string or false. Rerunning the method simply overwrites every field with
     * the current values.
     */
    private void configureRemoteParameters() {

        Config.latestGpVersion = mFirebaseRemoteConfig.getLong(Config.LATEST_GP_VERSION_KEY);
        Config.sampleProfileImageUrl = mFirebaseRemoteConfig.getString(Config.SAMPLE_PROFILE_IMAGE_URL_KEY);
        Config.boyFaceImageUrl = mFirebaseRemoteConfig.getString(Config.BOY_FACE_IMAGE_URL_KEY);
        Config.girlFaceImageUrl = mFirebaseRemoteConfig.getString(Config.GIRL_FACE_IMAGE_URL_KEY);

        Config.AD_MOB_APP_ID = mFirebaseRemoteConfig.getString(Config.AD_MOB_APP_ID_KEY);
        Config.AD_MOB_BANNER_TEST_ID = mFirebaseRemoteConfig.getString(Config.AD_MOB_BANNER_TEST_AD_ID_KEY);
        Config.AD_MOB_INTERSTITIAL_TEST_ID = mFirebaseRemoteConfig.getString(Config.AD_MOB_INTERSTITIAL_TEST_AD_ID_KEY);
        Config.interstitialAdMobAdId = mFirebaseRemoteConfig.getString(Config.AD_MOB_INTERSTITIAL_AD_ID_KEY);
        Config.topBannerAdMobAdId = mFirebaseRemoteConfig.getString(Config.AD_MOB_TOP_BANNER_AD_ID_KEY);
        Config.centerBannerAdMobAdId = mFirebaseRemoteConfig.getString(Config.AD_MOB_CENTER_BANNER_AD_ID_KEY);
        Config.bottomBannerAdMobAdId = mFirebaseRemoteConfig.getString(Config.AD_MOB_BOTTOM_BANNER_AD_ID_KEY);
        Config.firebaseGauthWebClientId = mFirebaseRemoteConfig.getString(Config.FIREBASE_GAUTH_WEB_CLIENT_ID_KEY);
        Config.interstitialFreeUsage = mFirebaseRemoteConfig.getLong(Config.INTERSTITIAL_FREE_USAGE_KEY);
        Config.bannerFreeUsage = mFirebaseRemoteConfig.getLong(Config.BANNER_FREE_USAGE_KEY);
        Config.showInterstitial = mFirebaseRemoteConfig.getBoolean(Config.SHOW_INTERSTITIAL_AD_KEY);
        Config.showBanner = mFirebaseRemoteConfig.getBoolean(Config.SHOW_BANNER_AD_KEY);

        // The (int) casts keep only the low 32 bits of the long, so these remote values must stay
        // within int range; for example, 4294967297 would become 1.
        Config.LOCATION_HISTORY_MAX = (int) mFirebaseRemoteConfig.getLong(Config.LOCATION_HISTORY_MAX_KEY);
        Config.DEVICE_INFO_MAX = (int) mFirebaseRemoteConfig.getLong(Config.DEVICE_INFO_MAX_KEY);
        Config.normalMaxMatches = (int) mFirebaseRemoteConfig.getLong(Config.PROFILES_NORMAL_MAX_MATCHES_KEY);
        Config.normalMaxLikes = (int) mFirebaseRemoteConfig.getLong(Config.PROFILES_NORMAL_MAX_LIKES_KEY);

        Config.proMaxLikes = (int) mFirebaseRemoteConfig.getLong(Config.PROFILES_PRO_MAX_LIKES_KEY);
        Config.goldMaxLikes = (int) mFirebaseRemoteConfig.getLong(Config.PROFILES_GOLD_MAX_LIKES_KEY);
        Config.userTermsLatestVersion = (int) mFirebaseRemoteConfig.getLong(Config.USER_TERMS_LATEST_VERSION_KEY);
        Config.privacyPolicyLatestVersion = (int) mFirebaseRemoteConfig.getLong(Config.PRIVACY_POLICY_LATEST_VERSION_KEY);
        Config.privacyPolicyUrl = mFirebaseRemoteConfig.getString(Config.PRIVACY_POLICY_URL_KEY);
        Config.termsAndConditionsUrl = mFirebaseRemoteConfig.getString(Config.TERMS_URL_KEY);
        Config.safetyUrl = mFirebaseRemoteConfig.getString(Config.SAFETY_URL_KEY);

        Config.myFirestoreId = mFirebaseRemoteConfig.getString(Config.MY_FIRESTORE_ID_KEY);
        Config.maxCharsInMessage = (int) mFirebaseRemoteConfig.getLong(Config.MAX_MESSAGE_CHAR_KEY);
        Config.maxCharsInAbout = (int) mFirebaseRemoteConfig.getLong(Config.MAX_ABOUT_CHAR_KEY);

        Config.showBannerLogin = mFirebaseRemoteConfig.getBoolean(Config.SHOW_BANNER_LOGIN_AD_KEY);

        Config.showTopBannerCanteen = mFirebaseRemoteConfig.getBoolean(Config.SHOW_TOP_BANNER_CANTEEN_AD_KEY);
        Config.showCenterBannerCanteen = mFirebaseRemoteConfig.getBoolean(Config.SHOW_CENTER_BANNER_CANTEEN_AD_KEY);
        // This key is a literal string, not a Config constant, so it must match the Remote Config
        // key exactly.
        Config.showBottomBannerCanteen = mFirebaseRemoteConfig.getBoolean("show_bottom_banner_canteen_ad");

        Config.showTopBannerProfile = mFirebaseRemoteConfig.getBoolean(Config.SHOW_TOP_BANNER_PROFILE_AD_KEY);
        Config.showCenterBannerProfile = mFirebaseRemoteConfig.getBoolean(Config.SHOW_CENTER_BANNER_PROFILE_AD_KEY);
        Config.showBottomBannerProfile = mFirebaseRemoteConfig.getBoolean(Config.SHOW_BOTTOM_BANNER_PROFILE_AD_KEY);

        Config.showTopBannerMyProfile = mFirebaseRemoteConfig.getBoolean(Config.SHOW_TOP_BANNER_MYPROFILE_AD_KEY);
        Config.showCenterBannerMyProfile = mFirebaseRemoteConfig.getBoolean(Config.SHOW_CENTER_BANNER_MYPROFILE_AD_KEY);
        Config.showBottomBannerMyProfile = mFirebaseRemoteConfig.getBoolean(Config.SHOW_BOTTOM_BANNER_MYPROFILE_AD_KEY);

        Config.showTopBannerHoarding = mFirebaseRemoteConfig.getBoolean(Config.SHOW_TOP_BANNER_HOARDINGS_AD_KEY);
        Config.showCenterBannerHoarding = mFirebaseRemoteConfig.getBoolean(Config.SHOW_CENTER_BANNER_HOARDINGS_AD_KEY);
        Config.showBottomBannerHoarding = mFirebaseRemoteConfig.getBoolean(Config.SHOW_BOTTOM_BANNER_HOARDINGS_AD_KEY);

        Config.showTopBannerEditProfile = mFirebaseRemoteConfig.getBoolean(Config.SHOW_TOP_BANNER_EDITPROFILE_AD_KEY);
        Config.showCenterBannerEditProfile = mFirebaseRemoteConfig.getBoolean(Config.SHOW_CENTER_BANNER_EDITPROFILE_AD_KEY);
        Config.showBottomBannerEditProfile = mFirebaseRemoteConfig.getBoolean(Config.SHOW_BOTTOM_BANNER_EDITPROFILE_AD_KEY);

        Config.showTopBannerFriends = mFirebaseRemoteConfig.getBoolean(Config.SHOW_TOP_BANNER_FRIENDS_AD_KEY);
        Config.showCenterBannerFriends = mFirebaseRemoteConfig.getBoolean(Config.SHOW_CENTER_BANNER_FRIENDS_AD_KEY);
        Config.showBottomBannerFriends = mFirebaseRemoteConfig.getBoolean(Config.SHOW_BOTTOM_BANNER_FRIENDS_AD_KEY);

        Config.showBottomBannerChat = mFirebaseRemoteConfig.getBoolean(Config.SHOW_BOTTOM_BANNER_CHAT_AD_KEY);

        Config.shareAppMessage = mFirebaseRemoteConfig.getString(Config.APP_SHARE_MESSAGE_KEY);

        // Kept as a long, unlike the int-cast values around it, so it holds the full remote
        // number.
        Config.configSyncTimeInterval = mFirebaseRemoteConfig.getLong(Config.CONFIG_SYNC_TIME_INTERVAL_KEY);
        Config.minimumImagesForCompleteProfile = (int) mFirebaseRemoteConfig.getLong(Config.MIN_IMAGES_FOR_PROFILE_KEY);
        Config.minimumAgeToUseApp = (int) mFirebaseRemoteConfig.getLong(Config.MIN_AGE_FOR_PROFILE_KEY);
        Config.showNewMatchesTime = mFirebaseRemoteConfig.getBoolean(Config.SHOW_NEW_MATCHES_TIME_KEY);
        Config.showMessagesTime = mFirebaseRemoteConfig.getBoolean(Config.SHOW_MESSAGE_TIME_KEY);
        Config.minTimeInDuplicateMessagesInSeconds = (int) mFirebaseRemoteConfig.getLong(Config.MIN_TIME_DUPLICATE_MESSAGES_SECONDS_KEY);
        Config.timeIntervalBetweenMessagesToShowTimestampInSeconds = (int) mFirebaseRemoteConfig.getLong(Config.TIME_INTERVAL_BETWEEN_MESSAGES_TO_SHOW_TIMESTAMPS_SECONDS_KEY);
        Config.limitResetSeconds = (int) mFirebaseRemoteConfig.getLong(Config.LIMIT_RESET_SECONDS_KEY);

        Config.deepLinkServerUrl = mFirebaseRemoteConfig.getString(Config.DEEPLINK_SERVER_URL_KEY);
        Config.deepLinkExpiryDurationSeconds = (int) mFirebaseRemoteConfig.getLong(Config.DEEPLINK_EXPIRY_DURATION_SECONDS_KEY);
        Config.deepLinkMaxAccessCount = (int) mFirebaseRemoteConfig.getLong(Config.DEEPLINK_MAX_ACCESS_KEY);

    }

}
