/*
 * Shows the signed-in user's name and profile picture and links to the screens that change them.
 * onCreate binds the views, sends a user with no session to login and sets up the banner ads once.
 * onResume re-reads Common.hfUser every time the screen comes back, which is how edits made on the
 * screens it opens become visible. The click handlers only start other activities or the system
 * share action.
 */
package com.quavidor.hellofriend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

/**
 * The user's own profile hub: their name and first image, with the ways to Edit Profile, Settings
 * and sharing the app.
 */
public class MyProfileActivity extends AppCompatActivity {

    /**
     * These views are bound once in onCreate and rewritten in every onResume.
     */
    TextView usernameTextView;
    ImageView profileImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        usernameTextView = findViewById(R.id.usernameTextView);
        profileImageView = findViewById(R.id.profileImageView);

        // Returning right after finish skips the banner setup. onResume still runs for a finishing
        // activity, so it repeats the null check.
        if (Common.hfUser == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        configureBannerAds();
    }

    /**
     * Re-renders from Common.hfUser, so edits made on the screens opened from here show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Common.hfUser == null) {
            return;
        }
        usernameTextView.setText(Common.hfUser.getFullName());
        // Glide refuses to start a load for a destroyed activity, so the load is skipped once the
        // screen is closing. The first image in the list is the profile picture. The placeholder
        // shows while it loads, and the break image shows if the load fails.
        if (Common.hfUser.getImages().size() > 0 && !isFinishing() && !isDestroyed()) {
            Glide.with(this)
                    .load(Common.hfUser.getImages().get(0))
                    .apply(RequestOptions.circleCropTransform())
                    .placeholder(R.drawable.profile)
                    .error(R.drawable.image_break)
                    .into(profileImageView);
        } else {
            // A user with no images gets the default picture instead of keeping the previous one.
            profileImageView.setImageDrawable(getDrawable(R.drawable.defaultprofile));
        }
    }

    public void editProfileOnClick(View view) {
        startActivity(new Intent(this, EditProfileActivity.class));
    }

    public void settingsOnClick(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * Hands a plain-text message to whichever app the system picks to send it.
     */
    public void shareAppOnClick(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, Config.shareAppMessage);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    public void backOnClick(View view) {
        // The on-screen back button behaves exactly like the system back button.
        onBackPressed();
    }

    /**
     * Each slot gets an AdView only when the global banner switch and its own flag are both on.
     */
    private void configureBannerAds() {
        // The SDK is initialised before any AdView is created. One AdRequest is built and shared
        // by all three slots.
        MobileAds.initialize(this, Config.AD_MOB_APP_ID);
        AdRequest adRequest = new AdRequest.Builder().build();
        showBanner(findViewById(R.id.bannerAdTopLinearLayout),
                Config.showTopBannerMyProfile, Config.topBannerAdMobAdId, adRequest);
        showBanner(findViewById(R.id.bannerAdCenterLinearLayout),
                Config.showCenterBannerMyProfile, Config.centerBannerAdMobAdId, adRequest);
        showBanner(findViewById(R.id.bannerAdBottomLinearLayout),
                Config.showBottomBannerMyProfile, Config.bottomBannerAdMobAdId, adRequest);
    }

    /**
     * Each call adds a new AdView to the slot, so it must run only once per slot; here it is
     * called only from onCreate. A slot that is turned off becomes GONE and takes up no space in
     * the layout.
     */
    private void showBanner(LinearLayout bannerLinearLayout, boolean show, String adUnitId, AdRequest adRequest) {
        if (Config.showBanner && show) {
            bannerLinearLayout.setVisibility(View.VISIBLE);
            AdView adView = new AdView(this);
            adView.setAdUnitId(adUnitId);
            adView.setAdSize(AdSize.SMART_BANNER);
            bannerLinearLayout.addView(adView);
            adView.loadAd(adRequest);
        } else {
            bannerLinearLayout.setVisibility(View.GONE);
        }
    }
}
