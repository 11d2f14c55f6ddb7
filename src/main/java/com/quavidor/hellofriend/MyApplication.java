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
 * Runs once per process before any activity or service. It restores the saved session into Common
 * and starts a Remote Config fetch that fills Config later.
 */
public class MyApplication extends Application {

    public static final String TAG = "MyAppLogs";

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase must be initialized before FirebaseRemoteConfig.getInstance() is called further
        // down in initApp.
        FirebaseApp.initializeApp(getApplicationContext());
        initApp();
    }

    private void initApp() {
        // Called only for its side effect; the returned queue is not kept.
        MySingleton.getInstance(getApplicationContext()).getRequestQueue();

        Common.appContext = getApplicationContext();
        // The file name and the keys read below must match the ones used when saving, or the saved
        // session is silently dropped.
        Common.sharedPreferences = getSharedPreferences("hello_friend_pref_name_xxx", Context.MODE_PRIVATE);
        Common.editor = Common.sharedPreferences.edit();

        Gson gson = new Gson();

        HfUser hfUser = null;
        // An empty string means nothing was saved. Malformed JSON is also caught, so Common.hfUser
        // ends up either a parsed user or null and never throws here.
        String userString = Common.sharedPreferences.getString("hf_user_key", "");
        if (userString.length() > 0) {
            try {
                hfUser = gson.fromJson(userString, HfUser.class);
            } catch (Exception e) {
                hfUser = null;
            }
        }
        Common.hfUser = hfUser;

        // Same rule as the user: a missing or unparseable value leaves Common.hfLocation null.
        HfLocation hfLocation = null;
        String locationString = Common.sharedPreferences.getString("hf_location_key", "");
        if (locationString.length() > 0) {
            try {
                hfLocation = gson.fromJson(locationString, HfLocation.class);
            } catch (Exception e) {
                hfLocation = null;
            }
        }
        Common.hfLocation = hfLocation;

        // Same rule: a missing or unparseable value leaves Common.hfDevice null.
        HfDevice hfDevice = null;
        String deviceString = Common.sharedPreferences.getString("hf_device_key", "");
        if (deviceString.length() > 0) {
            try {
                hfDevice = gson.fromJson(deviceString, HfDevice.class);
            } catch (Exception e) {
                hfDevice = null;
            }
        }
        Common.hfDevice = hfDevice;

        // Any parse failure is swallowed, leaving Common.currentFirebaseUser null.
        FirebaseUser firebaseUser = null;
        String firebaseUserString = Common.sharedPreferences.getString("hf_firebase_user_key", "");
        if (firebaseUserString.length() > 0) {
            try {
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
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // Until a fetch is activated, getters return these XML defaults. A key absent from both
        // returns 0, "" or false.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config);
        // The fetch is asynchronous. Config fields keep their previous values until
        // configureRemoteParameters runs, so code reading them right after startup may not see
        // remote values.
        fetchConfigParams();
    }

    /**
     * onComplete fires after every fetch, failed or not, so Config is always filled from activated
     * or default values, even offline. When the fetch activates new values, the success listener
     * also runs configureRemoteParameters, so it can run twice.
     */
    private void fetchConfigParams() {
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnSuccessListener(new OnSuccessListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean updated) {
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
     * Copies every parameter into static Config fields. Each key string must exist in the Remote
     * Config template or the defaults XML, otherwise the field gets 0, "" or false.
     */
    private void configureRemoteParameters() {

        Config.latestGpVersion = mFirebaseRemoteConfig.getLong("latest_gp_version");
        Config.sampleProfileImageUrl = mFirebaseRemoteConfig.getString("sample_image_url");
        Config.boyFaceImageUrl = mFirebaseRemoteConfig.getString("boy_face_image_url");
        Config.girlFaceImageUrl = mFirebaseRemoteConfig.getString("girl_face_image_url");

        Config.AD_MOB_APP_ID = mFirebaseRemoteConfig.getString("admob_app_id_key");
        Config.AD_MOB_BANNER_TEST_ID = mFirebaseRemoteConfig.getString("admob_banner_test_ad_id");
        Config.AD_MOB_INTERSTITIAL_TEST_ID = mFirebaseRemoteConfig.getString("admob_interstitial_test_ad_id");
        Config.interstitialAdMobAdId = mFirebaseRemoteConfig.getString("admob_interstitial_ad_id");
        Config.topBannerAdMobAdId = mFirebaseRemoteConfig.getString("admob_top_banner_ad_id");
        Config.centerBannerAdMobAdId = mFirebaseRemoteConfig.getString("admob_center_banner_ad_id");
        Config.bottomBannerAdMobAdId = mFirebaseRemoteConfig.getString("admob_bottom_banner_ad_id");
        Config.firebaseGauthWebClientId = mFirebaseRemoteConfig.getString("firebase_gauth_web_client_id");
        Config.interstitialFreeUsage = mFirebaseRemoteConfig.getLong("interstitial_free_usage");
        Config.bannerFreeUsage = mFirebaseRemoteConfig.getLong("banner_free_usage");
        Config.showInterstitial = mFirebaseRemoteConfig.getBoolean("show_interstitial_ad");
        Config.showBanner = mFirebaseRemoteConfig.getBoolean("show_banner_ad");

        // The (int) casts keep only the low 32 bits, so values must fit in an int: a remote value
        // of 3000000000 becomes -1294967296.
        Config.LOCATION_HISTORY_MAX = (int) mFirebaseRemoteConfig.getLong("location_history_max");
        Config.DEVICE_INFO_MAX = (int) mFirebaseRemoteConfig.getLong("device_info_max");
        Config.normalMaxMatches = (int) mFirebaseRemoteConfig.getLong("profiles_normal_max_matches");
        Config.normalMaxLikes = (int) mFirebaseRemoteConfig.getLong("profiles_normal_max_likes");

        Config.proMaxLikes = (int) mFirebaseRemoteConfig.getLong("profiles_pro_max_likes");
        Config.goldMaxLikes = (int) mFirebaseRemoteConfig.getLong("profiles_gold_max_likes");
        Config.userTermsLatestVersion = (int) mFirebaseRemoteConfig.getLong("user_terms_latest_version");
        Config.privacyPolicyLatestVersion = (int) mFirebaseRemoteConfig.getLong("privacy_policy_latest_version");
        Config.privacyPolicyUrl = mFirebaseRemoteConfig.getString("privacy_policy_url");
        Config.termsAndConditionsUrl = mFirebaseRemoteConfig.getString("terms_url");
        Config.safetyUrl = mFirebaseRemoteConfig.getString("safety_url");

        Config.myFirestoreId = mFirebaseRemoteConfig.getString("my_firestore_id");
        Config.maxCharsInMessage = (int) mFirebaseRemoteConfig.getLong("max_message_chars");
        Config.maxCharsInAbout = (int) mFirebaseRemoteConfig.getLong("max_about_chars");

        Config.showBannerLogin = mFirebaseRemoteConfig.getBoolean("show_banner_login_ad");

        Config.showTopBannerCanteen = mFirebaseRemoteConfig.getBoolean("show_top_banner_canteen_ad");
        Config.showCenterBannerCanteen = mFirebaseRemoteConfig.getBoolean("show_center_banner_canteen_ad");
        Config.showBottomBannerCanteen = mFirebaseRemoteConfig.getBoolean("show_bottom_banner_canteen_ad");

        Config.showTopBannerProfile = mFirebaseRemoteConfig.getBoolean("show_top_banner_profile_ad");
        Config.showCenterBannerProfile = mFirebaseRemoteConfig.getBoolean("show_center_banner_profile_ad");
        Config.showBottomBannerProfile = mFirebaseRemoteConfig.getBoolean("show_bottom_banner_profile_ad");

        Config.showTopBannerMyProfile = mFirebaseRemoteConfig.getBoolean("show_top_banner_myprofile_ad");
        Config.showCenterBannerMyProfile = mFirebaseRemoteConfig.getBoolean("show_center_banner_myprofile_ad");
        Config.showBottomBannerMyProfile = mFirebaseRemoteConfig.getBoolean("show_bottom_banner_myprofile_ad");

        Config.showTopBannerHoarding = mFirebaseRemoteConfig.getBoolean("show_top_banner_hoardings_ad");
        Config.showCenterBannerHoarding = mFirebaseRemoteConfig.getBoolean("show_center_banner_hoardings_ad");
        Config.showBottomBannerHoarding = mFirebaseRemoteConfig.getBoolean("show_bottom_banner_hoardings_ad");

        Config.showTopBannerEditProfile = mFirebaseRemoteConfig.getBoolean("show_top_banner_editprofile_ad");
        Config.showCenterBannerEditProfile = mFirebaseRemoteConfig.getBoolean("show_center_banner_editprofile_ad");
        Config.showBottomBannerEditProfile = mFirebaseRemoteConfig.getBoolean("show_bottom_banner_editprofile_ad");

        Config.showTopBannerFriends = mFirebaseRemoteConfig.getBoolean("show_top_banner_friends_ad");
        Config.showCenterBannerFriends = mFirebaseRemoteConfig.getBoolean("show_center_banner_friends_ad");
        Config.showBottomBannerFriends = mFirebaseRemoteConfig.getBoolean("show_bottom_banner_friends_ad");

        Config.showBottomBannerChat = mFirebaseRemoteConfig.getBoolean("show_bottom_banner_chat_ad");

        Config.shareAppMessage = mFirebaseRemoteConfig.getString("app_share_message");

        // Kept as a long, unlike the int-cast limits around it.
        Config.configSyncTimeInterval = mFirebaseRemoteConfig.getLong("config_sync_time_interval");
        Config.minimumImagesForCompleteProfile = (int) mFirebaseRemoteConfig.getLong("min_images_for_profile");
        Config.minimumAgeToUseApp = (int) mFirebaseRemoteConfig.getLong("min_age_for_profile");
        Config.showNewMatchesTime = mFirebaseRemoteConfig.getBoolean("show_new_matches_time");
        Config.showMessagesTime = mFirebaseRemoteConfig.getBoolean("show_message_time");
        Config.minTimeInDuplicateMessagesInSeconds = (int) mFirebaseRemoteConfig.getLong("min_time_in_duplicate_messages_seconds");
        Config.timeIntervalBetweenMessagesToShowTimestampInSeconds = (int) mFirebaseRemoteConfig.getLong("time_interval_between_messages_to_show_timestamps_seconds");
        Config.limitResetSeconds = (int) mFirebaseRemoteConfig.getLong("limit_reset_seconds");

        Config.deepLinkServerUrl = mFirebaseRemoteConfig.getString("deeplink_server_url");
        Config.deepLinkExpiryDurationSeconds = (int) mFirebaseRemoteConfig.getLong("deeplink_expiry_duration_seconds");
        Config.deepLinkMaxAccessCount = (int) mFirebaseRemoteConfig.getLong("deeplink_max_access_key");

    }

}
