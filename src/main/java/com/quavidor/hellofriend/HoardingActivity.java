package com.quavidor.hellofriend;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quavidor.hellofriend.models.HfProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Landing screen for profile deeplinks; shows the linked profile and asks the visitor to sign in.
 */
public class HoardingActivity extends AppCompatActivity {

    final String TAG = "Hoarding";
    //  Firebase Analytics
    private FirebaseAnalytics mFirebaseAnalytics;
    private InterstitialAd mInterstitialAd;

    TextView messageTextView;
    TextView usernameTextView;
    ImageView profileImageView;

    public LinearLayout bannerAdsTopLinearLayout;
    public LinearLayout bannerAdsCenterLinearLayout;
    public LinearLayout bannerAdsBottomLinearLayout;

    public CardView bannerAdsTopCardView;
    public CardView bannerAdsCenterCardView;
    public CardView bannerAdsBottomCardView;

    // Advertisement
    public AdView topAdView;
    public AdView centerAdView;
    public AdView bottomAdView;

    Context mContext;
    HfProfile hfProfile;

    // It will change if deeplink is pointing to new user
    String deeplinkUuid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hoarding);

        // Assign Context
        mContext = this;
        // Cleared at start so sign-in passes no UUID until a lookup has succeeded.
        hfProfile = null;

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Binding Layout Views
        profileImageView = findViewById(R.id.profileImageView);
        usernameTextView = findViewById(R.id.usernameTextView);
        messageTextView = findViewById(R.id.messageTextView);

        // Layout Ads
        bannerAdsBottomLinearLayout = findViewById(R.id.bannerAdBottomLinearLayout);
        bannerAdsCenterLinearLayout = findViewById(R.id.bannerAdCenterLinearLayout);
        bannerAdsTopLinearLayout = findViewById(R.id.bannerAdTopLinearLayout);

        // Layout Card Ads
        bannerAdsTopCardView = findViewById(R.id.bannerAdTopCardView);
        bannerAdsCenterCardView = findViewById(R.id.bannerAdCenterCardView);
        bannerAdsBottomCardView = findViewById(R.id.bannerAdBottomCardView);


        // The last path segment of the deeplink is the deeplink's own UUID
        String uri = this.getIntent().getData().toString();
        String[] parts = uri.split(Pattern.quote("/"));
        if (parts.length > 0) {
            Common.debugToast(parts[parts.length - 1]);
            // Java's split drops trailing empty strings, so a link ending in "/" still yields the
            // last non-empty segment. For example, ".../p/abc123/" gives "abc123", six characters,
            // which is long enough to trigger the lookup.
            deeplinkUuid = parts[parts.length - 1].trim();
            // Ignore segments too short to be a UUID
            if (deeplinkUuid.length() > 5) {
                // For segments of five characters or fewer, no request is made and no analytics
                // event is logged. The screen keeps its layout defaults and hfProfile stays null.
                getProfileFromApi(deeplinkUuid);
                // Log into Firebase analytics
                Bundle bundle = new Bundle();
                // The event is logged for every lookup attempt, whether or not the profile loads.
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "deeplink");
                bundle.putString("user_uuid", deeplinkUuid);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            }
        }


        // Initialise Banner Ads
        configureBannerAds();

        // Initialise Interstial Ad
        configureInterstialAd();
    }

    /**
     * Triggered when Visitor clicks on Google Sign In Button.
     *
     * @param view
     */
    public void googleSignInOnClick(View view) {
        // show ads
        displayInterstitialAd();

        // Move to Login Activity
        if (hfProfile != null) {
            // Pass the profile UUID on to the login flow.
            Common.sharedUuidThroughDeeplink = hfProfile.getUuid();
        }
        // The interstitial, if any, is shown before login starts. Common.sharedUuidThroughDeeplink
        // is set only when a profile was loaded; otherwise it is left untouched.
        startActivity(new Intent(this, LoginActivity.class));

        // Finishing removes this screen from the back stack, so pressing back from login does not
        // return here.
        finish();
    }

    /**
     * Triggered when uri/deeplink is processed and hfProfile is to be displayed.
     *
     * @param hfProfile
     */
    public void configureUiAsProfile(HfProfile hfProfile) {
        // Store the profile
        this.hfProfile = hfProfile;

        // show UUID Profile
        if (hfProfile == null || !hfProfile.isDeeplinkShareable()) {
            // skip setting image and username.
            profileImageView.setImageDrawable(getDrawable(R.drawable.defaultprofile));
            // The same text is used when the lookup returned nothing usable and when the owner
            // disallowed deeplink sharing. The profile is still stored in hfProfile either way.
            usernameTextView.setText(this.getString(R.string.chat_n_meet_new_people));
        } else {
            // hfProfile is populated
            // process images and show the first image in array
            if (hfProfile.getImages().size() > 0 && !this.isFinishing() && !this.isDestroyed()) {
                Glide.with(mContext)
                        .load(hfProfile.getImages().get(0))
                        .placeholder(R.drawable.defaultprofile)
                        .error(R.drawable.image_break)
                        .into(profileImageView);
            }
            // Show title as username
            usernameTextView.setText(hfProfile.getTitle());
        }
    }


    // Look up the profile for the deeplink UUID and display it
    private void getProfileFromApi(String uuid) {
        // Make the API call

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, Config.lookupUrl, null,
                        new Response.Listener<JSONObject>() {

                            // Volley delivers this callback on the main thread, so the UI can be
                            // updated directly.
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    //Process os success response
                                    if (response.getString("msg").trim().compareTo("OK") == 0) {
                                        JSONObject jsonProfile = response.getJSONObject("data");
                                        // Proceed with HfProfile Constructor
                                        HfProfile hfProfile = new HfProfile();
                                        // uuid, title, about, liked, superLiked, active, snoozed
                                        // and images are required. A missing one throws
                                        // JSONException, which is only printed. No profile is
                                        // stored and the screen keeps its defaults.
                                        hfProfile.setUuid(jsonProfile.getString("uuid"));
                                        hfProfile.setTitle(jsonProfile.getString("title"));
                                        hfProfile.setAbout(jsonProfile.getString("about"));
                                        hfProfile.setLiked(jsonProfile.getBoolean("liked"));
                                        hfProfile.setSuperLiked(jsonProfile.getBoolean("superLiked"));
                                        // Set their age if available
                                        if (jsonProfile.has("age")) {
                                            hfProfile.setAge(jsonProfile.getInt("age"));
                                        } else {
                                            // -1 marks an age the server did not send.
                                            hfProfile.setAge(-1);
                                        }
                                        // Set the distance if available
                                        if (jsonProfile.has("distance")) {
                                            hfProfile.setDistance(jsonProfile.getInt("distance"));
                                        } else {
                                            // -1 marks a distance the server did not send.
                                            hfProfile.setDistance(-1);
                                        }

                                        // Process deeplinkShareable, defaulting to false when missing
                                        if (jsonProfile.has("deeplinkShareable")) {
                                            hfProfile.setDeeplinkShareable(jsonProfile.getBoolean("deeplinkShareable"));
                                        } else {
                                            // A missing flag counts as not shareable, so the
                                            // screen falls back to the generic image and text.
                                            hfProfile.setDeeplinkShareable(false);
                                        }

                                        // Process isActive?
                                        hfProfile.setActive(jsonProfile.getBoolean("active"));
                                        // Process isSnoozed?
                                        hfProfile.setSnoozed(jsonProfile.getBoolean("snoozed"));
                                        // Process images
                                        JSONArray jimgs = jsonProfile.getJSONArray("images");
                                        // Images are appended in server order, so index 0 is the
                                        // one displayed.
                                        for (int i = 0; i < jimgs.length(); i++) {
                                            hfProfile.getImages()
                                                    .add(jimgs.getString(i));
                                        }
                                        // Get hfProfle and send it to configureUiAsProfile
                                        configureUiAsProfile(hfProfile);
                                    } else {
                                        Common.quickToast("Network Error, Try again!!");
                                        Common.debugToast(response.toString());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            // Failures only notify the user. The screen keeps its defaults and
                            // hfProfile stays null.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                Common.quickToast("Network Error, Try again!!");
                            }
                        }
                ) {
                    /**
                     * Passing some request headers
                     */
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        // The UUID travels in the "random" header, not in the URL, so the GET URL
                        // is the same for every profile.
                        params.put("random", uuid);
                        params.put("Content-Language", "en-US");
                        return params;
                    }
                };
        MySingleton.getInstance(this).addToRequestQueue(jsObjRequest);
    }

    /**
     * Initialises the top, center and bottom banner ads.
     */
    private void configureBannerAds() {
        // Initialize AdMob SDK
        MobileAds.initialize(this, Config.AD_MOB_APP_ID);
        // Build the AdRequest shared by all banners
        AdRequest adRequest = new AdRequest.Builder().build();

        // Check if We have to show Banner
        if (Config.showBanner) {
            // Each banner position is switched on or off independently. A disabled position hides
            // both its layout and its card.
            if (Config.showBottomBannerHoarding) {
                // Assign AdView Layout Bottom
                bannerAdsBottomLinearLayout.setVisibility(View.VISIBLE);
                bannerAdsBottomCardView.setVisibility(View.VISIBLE);
                // One AdRequest is built above and reused for all three banners.
                bottomAdView = new AdView(mContext);
                bottomAdView.setAdUnitId(Config.bottomBannerAdMobAdId);
                bottomAdView.setAdSize(AdSize.SMART_BANNER);
                bannerAdsBottomLinearLayout.addView(bottomAdView);

                // Add adRequest to AdView
                bottomAdView.loadAd(adRequest);
                bottomAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.
                    }

                    @Override
                    public void onAdOpened() {
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Code to be executed when the user has left the app.
                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when when the user is about to return
                        // to the app after tapping on an ad.
                    }

                    @Override
                    public void onAdClicked() {

                    }
                });
            } else {
                bannerAdsBottomLinearLayout.setVisibility(View.GONE);
                bannerAdsBottomCardView.setVisibility(View.GONE);
            }

            if (Config.showCenterBannerHoarding) {
                // Assign AdView Layout Center
                bannerAdsCenterLinearLayout.setVisibility(View.VISIBLE);
                bannerAdsCenterCardView.setVisibility(View.VISIBLE);
                centerAdView = new AdView(mContext);
                centerAdView.setAdUnitId(Config.centerBannerAdMobAdId);
                centerAdView.setAdSize(AdSize.SMART_BANNER);
                bannerAdsCenterLinearLayout.addView(centerAdView);
                // Add adRequest to AdView
                centerAdView.loadAd(adRequest);
                centerAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.
                    }

                    @Override
                    public void onAdOpened() {
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Code to be executed when the user has left the app.
                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when when the user is about to return
                        // to the app after tapping on an ad.
                    }

                    @Override
                    public void onAdClicked() {

                    }
                });
            } else {
                bannerAdsCenterLinearLayout.setVisibility(View.GONE);
                bannerAdsCenterCardView.setVisibility(View.GONE);
            }

            if (Config.showTopBannerHoarding) {
                // AdView TOP
                topAdView = new AdView(mContext);
                topAdView.setAdUnitId(Config.topBannerAdMobAdId);
                topAdView.setAdSize(AdSize.SMART_BANNER);
                bannerAdsTopLinearLayout.addView(topAdView);

                // Add adRequest to AdView
                topAdView.loadAd(adRequest);
                topAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.
                    }

                    @Override
                    public void onAdOpened() {
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Code to be executed when the user has left the app.
                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when when the user is about to return
                        // to the app after tapping on an ad.
                    }

                    @Override
                    public void onAdClicked() {

                    }
                });
            } else {
                bannerAdsTopLinearLayout.setVisibility(View.GONE);
                bannerAdsTopCardView.setVisibility(View.GONE);
            }
        } else {
            // With banners off entirely, all six containers are hidden and no AdView fields are
            // created, so topAdView, centerAdView and bottomAdView stay null.
            bannerAdsTopLinearLayout.setVisibility(View.GONE);
            bannerAdsCenterLinearLayout.setVisibility(View.GONE);
            bannerAdsBottomLinearLayout.setVisibility(View.GONE);

            bannerAdsCenterCardView.setVisibility(View.GONE);
            bannerAdsBottomCardView.setVisibility(View.GONE);
            bannerAdsTopCardView.setVisibility(View.GONE);
        }
    }

    // Show Interstitial Ad:
    private void displayInterstitialAd() {
        // Returning here also keeps the usage counter unchanged. It guards mInterstitialAd too,
        // which is only created when showInterstitial is true.
        if (!Config.showInterstitial) {
            return;
        }
        //Get Shared Preferences object
        SharedPreferences sharedPreferences = this.getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // The count persists across launches in private preferences. It is written back with
        // commit() before this method returns, so the new value is stored before sign-in starts
        // and this screen finishes.
        long interstitialFreeUsage = sharedPreferences.getLong("interstitial_free_usage", 0);
        interstitialFreeUsage++;

        // Show the ad only after a slightly randomised number of free uses
        int randomOffset = Common.getRandomIntInRange(0, 2);

        // The interstitial shows only once the stored press count passes the configured free usage
        // plus a random offset from Common.getRandomIntInRange(0, 2). For example, with
        // Config.interstitialFreeUsage at 3 and an offset of 1, the ad is due once the count
        // exceeds 4, which is the fifth press since the last reset.
        if (Config.interstitialFreeUsage + randomOffset < interstitialFreeUsage) {
            Bundle bundle = new Bundle();
            // Show full screen ad
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                // Reset the counter...
                interstitialFreeUsage = 0;
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "interstitital_hit");
            } else {
                // don't reset
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "interstitital_miss");
                Log.d(TAG, "The interstitial wasn't loaded yet.");
            }
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        }
        //Store the usage state
        sharedPreferences.edit().putLong("interstitial_free_usage", interstitialFreeUsage).commit();
    }

    /**
     * Creates and preloads the interstitial only when interstitials are enabled. Otherwise
     * mInterstitialAd stays null, and displayInterstitialAd returns before touching it.
     */
    private void configureInterstialAd() {
        // Only configure when interstitials are enabled
        if (Config.showInterstitial) {
            // Configure Interstitial Ad
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(Config.interstitialAdMobAdId);
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when the ad is displayed.
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }

                // An interstitial can be shown only once per load, so a new one is requested as
                // soon as it closes. This keeps the next press from hitting a miss.
                @Override
                public void onAdClosed() {
                    // Load the next interstitial.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdClicked() {

                }
            });
        }
    }
}
