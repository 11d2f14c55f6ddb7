/*
 * Runs the main profile-browsing screen for a signed-in user. On creation it checks that a
 * Firebase user and the cached HfUser both exist, sending the user to login if either is missing.
 * It then refreshes the ID token, reverse-geocodes and saves the cached location, and listens to
 * the user's Firestore document. The shared state is Common.hfUser's queue of profiles:
 * showNextProfile and refreshProfilesStack display element 0. The like, dislike and send flows
 * finish by recording that profile as screened, removing it locally, writing the user back and
 * showing the next one only after that write succeeds. Sending a message first creates or extends
 * a conversation document and writes a notice into the other user's document. Banner and
 * interstitial ads, a repeating alarm broadcast and a local notification for changed notices round
 * out the screen.
 */
package com.quavidor.hellofriend;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.quavidor.hellofriend.models.HfChat;
import com.quavidor.hellofriend.models.HfDeeplink;
import com.quavidor.hellofriend.models.HfMessage;
import com.quavidor.hellofriend.models.HfNotice;
import com.quavidor.hellofriend.models.HfProfile;
import com.quavidor.hellofriend.models.HfUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding all browsing UI; it keeps only the displayed profile and image index itself and
 * reads and replaces the rest through the static fields of Common.
 */
public class CanteenActivity extends AppCompatActivity {
    public static final String TAG = "Canteen";
    /**
     * The same channel id is passed to the channel and to the builder in addNotification, so every
     * notification from this screen lands in one channel.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "HelloFriendNotificationChannel";
    /**
     * Fixed id for every notify call, so a newer new-message notification replaces the previous
     * one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 101;
    public static final String CHANNEL_NAME = "HelloFriend Notifications";
    FloatingActionButton likeButton;
    FloatingActionButton dislikeButton;
    TextView usernameTextView;
    TextView nameAgeTxt;
    TextView locationNameTxt;
    TextView aboutTextView;
    TextView shareUserProfileTextView;
    TextView shareProfileTextView;
    TextView reportUserTextView;
    LinearLayout profileLinearLayout;
    LinearLayout snoozedStatusLinearLayout;
    LinearLayout allCaughtUpLinearLayout;
    LinearLayout incompleteProfileLinearLayout;
    LinearLayout internetErrorLinearLayout;
    public LinearLayout bannerAdsTopLinearLayout;
    public LinearLayout bannerAdsCenterLinearLayout;
    public LinearLayout bannerAdsBottomLinearLayout;
    public CardView bannerAdsTopCardView;
    public CardView bannerAdsCenterCardView;
    public ImageView profileImageView;
    ImageView nextImageView;
    TextView nextImageTextView;
    TextView preImageTextView;
    ImageView preImageView;
    public AdView topAdView;
    public AdView centerAdView;
    public AdView bottomAdView;
    public TextView debugTextView;
    public Button updateAppButton;
    LinearLayout writeMessageLinearLayout;
    EditText messageEditText;
    LinearLayout imageCountTabLinearLayout;
    ImageView imageStampImageView0;
    ImageView imageStampImageView1;
    ImageView imageStampImageView2;
    ImageView imageStampImageView3;
    ImageView imageStampImageView4;
    ImageView imageStampImageView5;
    /**
     * Profile on screen; when set it is the object at index 0 of Common.hfUser's profile list, and
     * null when nothing is shown. Message, share, report and checkout flows all read it.
     */
    private HfProfile currentProfile;
    /**
     * Index into currentProfile's image list. showNextProfile sets it to -1 so the following
     * nextImageOnClick lands on 0; refreshProfilesStack sets 0 directly.
     */
    private int currentImage;
    /**
     * Created only in configureInterstialAd, and only when Config.showInterstitial is true;
     * displayInterstitialAd returns before touching it in the opposite case.
     */
    private InterstitialAd mInterstitialAd;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseFirestore firebaseFirestoreDb;
    /**
     * Handle to the Firestore snapshot listener on the user's document; released in onDestroy so
     * callbacks stop reaching this activity's views.
     */
    ListenerRegistration listenerRegistration;
    /**
     * The activity itself, used for Glide, toasts, string lookups and ad views.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be inflated before findViews, because every findViewById call there
        // returns null without it.
        setContentView(R.layout.activity_canteen);

        mContext = this;

        // Binds all view fields; every later step in onCreate, including the ad setup, uses these
        // references.
        findViews();


        currentProfile = null;
        // The update button appears whenever Config.latestGpVersion exceeds 6, e.g. 7 or 8. The
        // blocking popup in checkMajorNewUpdate needs the same value to also be even.
        if (6L < Config.latestGpVersion) {
            updateAppButton.setEnabled(true);
            updateAppButton.setVisibility(View.VISIBLE);
        } else {
            updateAppButton.setEnabled(false);
            updateAppButton.setVisibility(View.GONE);
        }


        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Ads are set up before the login check, so they load even on the path that immediately
        // leaves for LoginActivity.
        configureBannerAds();
        configureInterstialAd();

        debugTextView.setVisibility(View.GONE);

        // Single Firestore handle used by the listener and by every read and write in this class.
        firebaseFirestoreDb = FirebaseFirestore.getInstance();


        if (Common.currentFirebaseUser == null) {
            Common.debugToast("Fb User Null");
        }
        if (Common.hfUser == null) {
            Common.debugToast("HfUser null");
        }
        // Both users present: getUserIdToken refreshes the token asynchronously and later calls
        // postGettingUserIdToken to choose which panel to show.
        if (Common.currentFirebaseUser != null && Common.hfUser != null) {
            Common.debugToast("geting fb user id token");
            getUserIdToken();
        } else {
            Common.debugToast("FbUser and HfUser are null");
            Common.tokenId = "";
            Common.currentFirebaseUser = null;
            Common.hfUser = null;
            Intent intent = new Intent(CanteenActivity.this,
                    LoginActivity.class);
            startActivity(intent);
            finish();
        }


        // Runs only when a location is cached; the lookup asks for a single address so only the
        // first result is used.
        if (Common.hfLocation != null) {
            String city;

            Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
            List<Address> addresses = null;
            try {
                // Synchronous reverse geocoding on the calling thread; an IOException skips the
                // city update but the location is still saved below.
                addresses = geocoder.getFromLocation(
                        Common.hfLocation.getLatitude(),
                        Common.hfLocation.getLongitude(),
                        1);
                if (addresses != null && addresses.size() > 0) {
                    System.out.println(addresses.get(0).getLocality());
                    city = addresses.get(0).getLocality();
                    // A null or blank locality keeps the city already stored in the location, so a
                    // poor lookup never erases a known city.
                    if (city != null && city.trim().length() > 0) {
                        Common.hfLocation.setCity(city);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The whole location object is written to preferences as JSON. commit() writes
            // synchronously, so the value is on disk before onCreate continues.
            Gson gson = new Gson();
            String hfLocationStr = gson.toJson(Common.hfLocation);
            Common.editor.putString(Config.HF_LOCATION_KEY, hfLocationStr);
            Common.editor.commit();

        }

        /*
        SETTING FIRESTORE LISTENER
         */
        if (Common.hfUser != null) {
            // Listens to users/<uuid>, the same document id that updateUserInFireStore writes.
            // Every remote change, including this device's own writes, arrives here.
            listenerRegistration = firebaseFirestoreDb.collection("users").document(Common.hfUser.getUuid())
                    .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                            if (snapshot != null) {
                                HfUser onlineHfUser = snapshot.toObject(HfUser.class);
                                if (onlineHfUser != null) {
                                    Common.debugToast("Updates Found in Listener");
                                    // A change in the number of queued profiles, e.g. after
                                    // refillProfiles, replaces the user and redraws the profile
                                    // area from the new queue.
                                    if (Common.hfUser.getProfiles().size() != onlineHfUser.getProfiles().size()) {
                                        //update hf User
                                        Common.hfUser = onlineHfUser;
                                        configureUiAsPerUserInfo();
                                    } else {
                                        // handleUpdatedUserInfo compares the incoming notices
                                        // against the current Common.hfUser, so it must run before
                                        // the assignment on the next line replaces it.
                                        handleUpdatedUserInfo(onlineHfUser);
                                        Common.hfUser = onlineHfUser;
                                    }
                                }
                            }
                        }
                    });
        }


        /*
        Fill Profiles if needed
         */
        if (Common.hfUser != null && Common.hfUser.getProfiles().size() <= 0 &&
                Common.hfUser.getDob() != null &&
                Common.hfUser.getImages().size() >= Config.minimumImagesForCompleteProfile) {
            // Refill runs only when the queue is empty and the profile is complete. Complete means
            // a date of birth and at least Config.minimumImagesForCompleteProfile images, the
            // inverse of checkIfProfileInComplete.
            refillProfiles();
        }


        // Called on every creation; the identical PendingIntent makes AlarmManager replace the
        // earlier alarm rather than add another.
        scheduleAlarm();


        // Horizontal swipes on the photo page through images: right goes to the previous image,
        // left to the next. Vertical swipes only raise debug toasts.
        profileImageView.setOnTouchListener(new OnSwipeTouchListener(CanteenActivity.this) {
            public void onSwipeRight() {
                previousImageOnClick(null);
                Common.debugToast("Right Swipe");
            }

            public void onSwipeLeft() {
                nextImageOnClick(null);
                Common.debugToast("Left Swipe");
            }

            public void onSwipeTop() {
                Common.debugToast("Top Swipe");
            }

            public void onSwipeBottom() {
                Common.debugToast("Bottom Swipe");
            }
        });

    }

    /**
     * Returns true, and switches to the incomplete-profile panel with a popup, when the user lacks
     * a date of birth or has fewer images than the configured minimum. It returns false when the
     * profile is complete or hfUser is null. Action handlers return early on true.
     */
    private boolean checkIfProfileInComplete() {
        if (Common.hfUser != null) {
            if (Common.hfUser.getDob() == null ||
                    Common.hfUser.getImages().size() < Config.minimumImagesForCompleteProfile) {
                profileLinearLayout.setVisibility(View.INVISIBLE);
                snoozedStatusLinearLayout.setVisibility(View.INVISIBLE);
                internetErrorLinearLayout.setVisibility(View.INVISIBLE);
                incompleteProfileLinearLayout.setVisibility(View.VISIBLE);
                allCaughtUpLinearLayout.setVisibility(View.INVISIBLE);

                // getInstance is called first with this activity; the static show method relies on
                // that setup.
                MyPopUp.getInstance(CanteenActivity.this);
                MyPopUp.showInCompleteProfilePopUp(
                        mContext.getString(R.string.kindly_complete_your_profile_first)
                );

                return true;
            } else {
                incompleteProfileLinearLayout.setVisibility(View.INVISIBLE);
            }
        }
        return false;
    }

    /**
     * Returns true and shows an update popup only when Config.latestGpVersion is above 6 and even.
     * For example 8 blocks the calling action, while 7 or 6 let it proceed.
     */
    private boolean checkMajorNewUpdate() {
        if (6L < Config.latestGpVersion && Config.latestGpVersion % 2 == 0) {
            MyPopUp.getInstance(CanteenActivity.this);
            MyPopUp.showError(
                    mContext.getString(R.string.kindly_update_your_app_now)
            );
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // When this activity is the task's root, back opens ExitActivity rather than closing; this
        // activity is not finished here.
        if (isTaskRoot()) {
            //app has been called from home screen

            Intent intent = new Intent(CanteenActivity.this, ExitActivity.class);
            startActivity(intent);

        } else {

            //launched from other activity, so go back to that activity. (like normal back behavior)
            super.onBackPressed();
        }
    }

    /**
     * Sets a repeating broadcast to BootBroadcastReceiver. Request code 12345 plus
     * FLAG_UPDATE_CURRENT make repeated calls reuse one PendingIntent, whose extras are refreshed.
     */
    public void scheduleAlarm() {

        // Construct an intent that will execute the AlarmReceiver
        Intent intent = new Intent(getApplicationContext(), BootBroadcastReceiver.class);

        // Create a PendingIntent to be triggered when the alarm goes off
        final PendingIntent pIntent = PendingIntent.getBroadcast(this, 12345,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Setup periodic alarm every half hour from this point onwards
        long firstMillis = System.currentTimeMillis(); // first run of alarm is immediate

            // AlarmManager's half-hour constant. Inexact repeating lets the system shift and batch
            // the triggers.
            long intervalMillis = AlarmManager.INTERVAL_HALF_HOUR;

            AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP counts from wall-clock time and may wake the device; the first trigger is
            // due immediately because firstMillis is now.
            alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis, intervalMillis, pIntent);
    }

    /**
     * Opens this app's store listing through the market scheme, which needs an installed store app
     * to handle it.
     */
    public void updateYourAppOnClick(View view) {
        final String appPackageName = getApplicationContext().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            // With no store app present, the market intent throws ActivityNotFoundException, so
            // the same package id is opened as a web page in a browser.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    public void onDestroy() {
        // Removing the registration ends the snapshot listener, whose callbacks touch this
        // activity's views and Common.hfUser.
        super.onDestroy();
        if (listenerRegistration != null) {
            listenerRegistration.remove();
        }
    }

    /**
     * Builds a new share record for the displayed profile. It gets a random uuid, a zero access
     * count and the sharing user's uuid, and addDeepLinkToFireStoreDb stores it.
     */
    public void shareUserProfileOnClick(View view) {

        if (checkMajorNewUpdate()) {
            return;
        }

        if (checkIfProfileInComplete()) {
            return;
        }

        // With no profile on screen the tap is ignored; the update and profile guards above can
        // still have shown their popups.
        if (currentProfile != null) {
            final HfDeeplink deeplink = new HfDeeplink();
            deeplink.setUuid(UUID.randomUUID().toString());
            deeplink.setProfileUuid(currentProfile.getUuid());
            deeplink.setCreated(new Date());
            deeplink.setTotalAccessedCounts(0);
            deeplink.setSelfProfileUuid(Common.hfUser.getUuid());
            addDeepLinkToFireStoreDb(deeplink);
        }
    }

    public void helloFriendOnClick(View view) {
        if (checkMajorNewUpdate()) {
            return;
        }

        if (checkIfProfileInComplete()) {
        }

    }

    /**
     * Composes the share text as the localized sentence with the user's full name, then ", " and
     * the link. The link is Config.deepLinkServerUrl followed directly by the record's uuid.
     */
    private void shareTheDeepLink(HfDeeplink deeplink) {

        String url = Config.deepLinkServerUrl + deeplink.getUuid();
        Intent sendIntent = new Intent();

        String fullName = Common.hfUser.getFullName();
        String message = getString(R.string.username_shared_this_profile_share_your_thoughts_and_connect, fullName) + ", " + url;


        // A plain ACTION_SEND text intent lets the system offer any app that accepts shared text.
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("text/plain");


        startActivity(sendIntent);
    }

    /**
     * Writes the record to deeplinks/<uuid> and shares only after the write succeeds, so a shared
     * link always has its record. Null or blank-uuid records are skipped silently.
     */
    public void addDeepLinkToFireStoreDb(final HfDeeplink hfDeeplink) {
        if (hfDeeplink != null && hfDeeplink.getUuid().trim().length() > 0) {
            // set() writes the document under the record's own uuid; a failed write shows the
            // network error toast and nothing is shared.
            firebaseFirestoreDb.collection("deeplinks").document(hfDeeplink.getUuid())
                    .set(hfDeeplink)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Common.debugToast("New DeepLink is Added.");
                            shareTheDeepLink(hfDeeplink);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Common.debugToast("Error adding Deeplink:" + e);
                            Toast.makeText(mContext, getResources().getString(R.string.network_error_try_again), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }


    /**
     * Advances to the next image with wrap-around and refreshes the dot row. It is also the
     * initial loader when currentImage starts at -1.
     */
    public void nextImageOnClick(View view) {

        if (currentProfile == null) {
            return;
        }
        // Wrap example with 3 images: index 2 becomes 3, which is not below the size, so it resets
        // to 0. With 0 images the index also resets to 0.
        currentImage++;
        if (currentImage >= currentProfile.getImages().size()) {
            currentImage = 0;
        }

        if (currentProfile.getImages().size() > 0) {
            // Glide rejects loads into a finishing or destroyed activity, so the load is skipped
            // once the screen is closing.
            if (!CanteenActivity.this.isFinishing() && !CanteenActivity.this.isDestroyed()) {
                Glide.with(mContext)
                        .load(currentProfile.getImages().get(currentImage))
                        .placeholder(R.drawable.blank_image)
                        .error(R.drawable.image_break)
                        .into(profileImageView);
            }

        } else {
            // A profile without images shows the bundled default picture; the dot row then hides
            // itself because the size is 0.
            profileImageView.setImageDrawable(getDrawable(R.drawable.defaultprofile));
        }
        updateImageStampRow(currentProfile, currentImage);
    }

    /**
     * Steps back one image with wrap-around. It does nothing when the queue is empty or the
     * profile has one image or none.
     */
    public void previousImageOnClick(View view) {

        if (Common.hfUser.getProfiles().size() <= 0) {
            return;
        }

        if (currentProfile == null || currentProfile.getImages().size() <= 1) {
            return;
        }


        // Wrap example with 4 images: index 0 becomes -1, and the check below moves it to the last
        // index, 3.
        currentImage--;


        if (currentImage < 0) {
            currentImage = currentProfile.getImages().size() - 1;
        }

        if (!CanteenActivity.this.isFinishing() && !CanteenActivity.this.isDestroyed()) {
            Glide.with(mContext)
                    .load(currentProfile.getImages().get(currentImage))
                    .placeholder(R.drawable.blank_image)
                    .error(R.drawable.image_break)
                    .into(profileImageView);
        }
        updateImageStampRow(currentProfile, currentImage);
    }

    /**
     * Chooses the screen state after token verification. A valid token with no cached HfUser
     * fetches it by email. Otherwise the checks run in a fixed order: no network, snoozed,
     * profiles queued, else all caught up.
     */
    private void postGettingUserIdToken(boolean isTokenValid) {
        if (isTokenValid) {

            if (Common.hfUser == null) {
                if (Common.currentFirebaseUser != null) {
                    getUserFromFireStoreByEmail(Common.currentFirebaseUser.getEmail());
                }
            } else {

                /*
                1. IF INTERNET ERROR
                2. IF SNOOZED THEN SHOW SNOOZED SCREEN
                3. IF PROFILE EXISTS THEN SHOW_PROFILE ELSE ALL CAUGHT UP
                 */
                if (!isNetworkAvailable()) {
                    // Internet error takes priority; snoozed or queue state is not shown offline.
                    profileLinearLayout.setVisibility(View.INVISIBLE);
                    snoozedStatusLinearLayout.setVisibility(View.INVISIBLE);
                    internetErrorLinearLayout.setVisibility(View.VISIBLE);
                    allCaughtUpLinearLayout.setVisibility(View.INVISIBLE);
                    incompleteProfileLinearLayout.setVisibility(View.INVISIBLE);
                    dislikeButton.hide();
                } else if (Common.hfUser.isSnoozed()) {
                    profileLinearLayout.setVisibility(View.INVISIBLE);
                    snoozedStatusLinearLayout.setVisibility(View.VISIBLE);
                    internetErrorLinearLayout.setVisibility(View.INVISIBLE);
                    allCaughtUpLinearLayout.setVisibility(View.INVISIBLE);
                    incompleteProfileLinearLayout.setVisibility(View.INVISIBLE);
                    dislikeButton.hide();
                } else if (Common.hfUser.getProfiles().size() > 0) {
                    profileLinearLayout.setVisibility(View.VISIBLE);
                    snoozedStatusLinearLayout.setVisibility(View.INVISIBLE);
                    internetErrorLinearLayout.setVisibility(View.INVISIBLE);
                    allCaughtUpLinearLayout.setVisibility(View.INVISIBLE);
                    incompleteProfileLinearLayout.setVisibility(View.INVISIBLE);

                    // The profile panel is made visible here; refreshProfilesStack fills it from
                    // the head of the queue.
                    refreshProfilesStack();
                } else {
                    profileLinearLayout.setVisibility(View.INVISIBLE);
                    snoozedStatusLinearLayout.setVisibility(View.INVISIBLE);
                    internetErrorLinearLayout.setVisibility(View.INVISIBLE);
                    incompleteProfileLinearLayout.setVisibility(View.INVISIBLE);
                    allCaughtUpLinearLayout.setVisibility(View.VISIBLE);
                    dislikeButton.hide();
                }


            }
        } else {
            // An invalid token clears both cached users and returns to login, finishing this
            // activity so back does not return here.
            Common.hfUser = null;
            Common.currentFirebaseUser = null;


            Common.debugToast("HfUser n Fb User Null, moving to Login***");

            Intent intent = new Intent(CanteenActivity.this,
                    LoginActivity.class);
            startActivity(intent);
            finish();

        }
    }

    /**
     * Reports only whether an active network claims to be connected; it does not prove the server
     * can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Requests the user's ID token with forceRefresh true, which always goes to the server instead
     * of using a cached token. Success stores it in Common.tokenId, later sent as a header by
     * refillProfiles.
     */
    private void getUserIdToken() {
        Common.quickToast("Verifying User Details on Server");
        Common.currentFirebaseUser.getIdToken(true)
                .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(GetTokenResult result) {
                        Common.tokenId = result.getToken();
                        Common.debugToast("fb id token:" + Common.tokenId);
                        postGettingUserIdToken(true);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // Handle error
                        Common.tokenId = "";
                        // Failure clears the stored token so onResume's non-empty check also
                        // treats the session as invalid.
                        Common.debugToast("some error in getting fb id token");
                        postGettingUserIdToken(false);
                    }
                });

    }

    /**
     * Clears the snoozed flag locally and saves the whole user with updateUserInFireStoreAsync,
     * which does not advance the queue. It then applies the same network, queue or caught-up
     * choice as postGettingUserIdToken.
     */
    public void breakSnoozeOnClick(View view) {
        if (checkMajorNewUpdate()) {
            return;
        }

        if (Common.hfUser != null) {
            // The flag is changed on the shared object first, so the panels below already see the
            // user as active even if the write later fails.
            Common.hfUser.setSnoozed(false);
            updateUserInFireStoreAsync(Common.hfUser);

            snoozedStatusLinearLayout.setVisibility(View.INVISIBLE);

            if (!isNetworkAvailable()) {
                profileLinearLayout.setVisibility(View.INVISIBLE);
                snoozedStatusLinearLayout.setVisibility(View.INVISIBLE);
                internetErrorLinearLayout.setVisibility(View.VISIBLE);
                allCaughtUpLinearLayout.setVisibility(View.INVISIBLE);
                dislikeButton.hide();
            } else if (Common.hfUser.getProfiles().size() > 0) {
                profileLinearLayout.setVisibility(View.VISIBLE);
                snoozedStatusLinearLayout.setVisibility(View.INVISIBLE);
                internetErrorLinearLayout.setVisibility(View.INVISIBLE);
                allCaughtUpLinearLayout.setVisibility(View.INVISIBLE);
                refreshProfilesStack();
            } else {
                profileLinearLayout.setVisibility(View.INVISIBLE);
                snoozedStatusLinearLayout.setVisibility(View.INVISIBLE);
                internetErrorLinearLayout.setVisibility(View.INVISIBLE);
                allCaughtUpLinearLayout.setVisibility(View.VISIBLE);
                dislikeButton.hide();
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // A non-blank stored token is taken as valid without calling the server; a blank one sends
        // the user to login through postGettingUserIdToken(false).
        if (Common.tokenId.trim().length() > 0) {
            postGettingUserIdToken(true);
        } else {
            postGettingUserIdToken(false);
        }
    }


    /**
     * Shows the head of the queue after the update and profile-completeness guards. When the queue
     * is empty it clears currentProfile and shows the caught-up view.
     */
    public void showNextProfile() {

        if (checkMajorNewUpdate()) {
            return;
        }

        if (checkIfProfileInComplete()) {
            return;
        }


        if (Common.hfUser.getProfiles().size() > 0) {
            // The queue is not changed here; a profile leaves the queue only through
            // updateSelfInfoInFireStoreAfterCheckingOutProfile.
            currentProfile = Common.hfUser.getProfiles().get(0);


            // Key for the conversation between the user and this profile, built by
            // Common.getCombinedUuid. It is also the conversation document id and the notice map
            // key used in sendOnClick.
            String combinedUuid = Common.getCombinedUuid(Common.hfUser.getUuid(), currentProfile.getUuid());

            // A profile the user already has a notice or conversation with is checked out at once.
            // That write's success calls showNextProfile again, so such profiles are skipped one
            // write at a time.
            if (Common.hfUser.getHfNoticeMap().keySet().contains(combinedUuid) ||
                    Common.hfUser.getConversationUuids().contains(combinedUuid)) {
                updateSelfInfoInFireStoreAfterCheckingOutProfile();
                return;
            }


            // Starting at -1 makes nextImageOnClick increment to 0, load the first image and
            // refresh the dot row.
            currentImage = -1;
            nextImageOnClick(null);

            String profileName = currentProfile.getTitle();
            // Age is appended only when it is at least 18 and the viewing user's own hideAge flag
            // is off, e.g. "Title, 24". Promotions use the bare title below.
            if (currentProfile.getAge() >= 18 && !Common.hfUser.isHideAge())
                profileName += ", " + currentProfile.getAge();

            writeMessageLinearLayout.setVisibility(View.GONE);
            messageEditText.setText("");
            likeButton.show();
            dislikeButton.show();


            shareUserProfileTextView.setText(getString(R.string.share_username_profile, currentProfile.getTitle()));
            // Both share labels follow the profile's isDeeplinkShareable flag, so unshareable
            // profiles hide the whole share option.
            int shareVisibility = currentProfile.isDeeplinkShareable() ? View.VISIBLE : View.GONE;
            shareUserProfileTextView.setVisibility(shareVisibility);
            shareProfileTextView.setVisibility(shareVisibility);


            aboutTextView.setText(currentProfile.getAbout());


            // Promotion profiles show only their title and hide the report action and location
            // line.
            if (currentProfile.isPromotion()) {
                nameAgeTxt.setText(currentProfile.getTitle());
                reportUserTextView.setVisibility(View.GONE);
                locationNameTxt.setVisibility(View.INVISIBLE);
            } else {
                nameAgeTxt.setText(profileName);
                locationNameTxt.setVisibility(View.VISIBLE);
                reportUserTextView.setVisibility(View.VISIBLE);

                // Location examples with distance hidden off: city "Oslo" and distance 12.7 gives
                // "Oslo, 12" plus the km_away string, since the int cast truncates. A distance of
                // 1 or less gives just "Oslo". City "unknown" with distance 3.2 gives "3" plus
                // km_away.
                String location = "";
                if (currentProfile.getCity().trim().length() > 0 &&
                        currentProfile.getCity().trim().compareToIgnoreCase("unknown") != 0) {
                    location = currentProfile.getCity();


                    // The viewer's hideDistance flag controls whether distance is shown,
                    // regardless of which profile is displayed.
                    if (currentProfile.getDistance() > 1 && !Common.hfUser.isHideDistance()) {
                        location += ", " + (int) currentProfile.getDistance() + " "
                                + getResources().getString(R.string.km_away);
                    }

                } else if (currentProfile.getDistance() > 1 && !Common.hfUser.isHideDistance()) {
                    // Blank or "unknown" city, compared ignoring case, falls back to distance
                    // only. If distance is also 1 or less, the line is empty.
                    location = (int) currentProfile.getDistance() + " "
                            + getResources().getString(R.string.km_away);
                }
                locationNameTxt.setText(location);
            }
        } else {
            currentProfile = null;
            showAllCaughtUpView();
        }
    }

    /**
     * Removes the first queued profile whose uuid equals the given one. It does nothing when no
     * user or no profiles exist or nothing matches.
     */
    private void removeProfileFromHfUser(String profileUuid) {

        if (Common.hfUser != null && Common.hfUser.getProfiles().size() > 0) {
        } else {
            return;
        }

        // Compared with compareTo, so the match is exact and case-sensitive.
        for (int i = 0; i < Common.hfUser.getProfiles().size(); i++) {
            if (Common.hfUser.getProfiles().get(i).getUuid().compareTo(profileUuid) == 0) {
                String profileName = Common.hfUser.getProfiles().get(i).getTitle().trim();
                Common.hfUser.getProfiles().remove(i);
                Common.debugToast(profileName + " is checked out.");
                // The break stops iteration right after remove(i), so later indices are never read
                // after the list has shifted.
                break;
            }
        }
    }

    /**
     * Button handler for asking the server for new profiles, after the same two guards as other
     * actions.
     */
    public void refreshOnClick(View view) {
        if (checkMajorNewUpdate()) {
            return;
        }

        if (checkIfProfileInComplete()) {
            return;
        }
        refillProfiles();
    }

    /**
     * Sends an authenticated GET to Config.refillUrl through the shared Volley queue. The response
     * only produces toasts; new profiles reach the screen when the snapshot listener sees the
     * profile count of the user document change.
     */
    private void refillProfiles() {

        JsonObjectRequest newProfileRequest = new JsonObjectRequest(Request.Method.GET, Config.refillUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Common.debugToast(response.getString("msg") + "\n" + response.getString("data"));
                            // Any msg other than exactly "OK" after trimming is reported as a
                            // network error. A missing msg or data field throws JSONException,
                            // which is only printed.
                            if (response.getString("msg").trim().compareTo("OK") == 0) {
                                Common.quickToast("New matches are searched");
                            } else {
                                Common.quickToast("Network Error, Try Again!!");
                                Common.debugToast(response.toString());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                Common.debugToast("Network Error, Volley:" + error.toString());
                Common.quickToast("Network Error, Try again!!");
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls getHeaders when it sends the request, so the token and uids are
                // read from Common at send time, not when refillProfiles is called.
                HashMap<String, String> headers = new HashMap<String, String>();
                // Token header value is the literal prefix "PmToken " followed by the Firebase ID
                // token from getUserIdToken. The next two headers carry the Firebase uid and the
                // HfUser uuid.
                headers.put("authorizationtoken", "PmToken " + Common.tokenId);
                headers.put("huid", Common.currentFirebaseUser.getUid());
                headers.put("random", Common.hfUser.getUuid());
                Log.d(CanteenActivity.TAG, "TokenId length:" + (Common.tokenId == null ? 0 : Common.tokenId.length()));
                Log.d(CanteenActivity.TAG, "UID:" + Common.currentFirebaseUser.getUid());

                headers.put("Content-Language", "en-US");
                return headers;
            }

        };


        // MySingleton supplies the request queue; the request runs asynchronously and both
        // listeners run later.
        MySingleton.getInstance(this).addToRequestQueue(newProfileRequest);

    }

    /**
     * Shows only the caught-up panel, closes the message box and hides dislike. Like and the
     * incomplete-profile panel are left unchanged.
     */
    private void showAllCaughtUpView() {
        Common.debugToast("All Caught Up, Try Later");
        profileLinearLayout.setVisibility(View.INVISIBLE);
        snoozedStatusLinearLayout.setVisibility(View.INVISIBLE);
        internetErrorLinearLayout.setVisibility(View.INVISIBLE);
        allCaughtUpLinearLayout.setVisibility(View.VISIBLE);
        writeMessageLinearLayout.setVisibility(View.GONE);
        dislikeButton.hide();
    }

    /**
     * Looks up the user document whose email field equals the Firebase user's email; only the
     * first match is used.
     */
    private void getUserFromFireStoreByEmail(String email) {
        firebaseFirestoreDb.collection("users")
                .whereEqualTo("email", email)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            QuerySnapshot snapshot = task.getResult();

                            // The document id is copied into the object's uuid, since the listener
                            // and every write address users/<uuid> by that value.
                            if (snapshot.getDocuments().size() > 0) {
                                HfUser fbUser = snapshot.getDocuments().get(0).toObject(HfUser.class);
                                fbUser.setUuid(snapshot.getDocuments().get(0).getId());
                                updateCurrentHfUserInfoAsync(fbUser);
                                configureUiAsPerUserInfo();
                            } else {
                                Log.d(TAG, "No such document");
                                // No match and a failed query both pass null, which leaves
                                // Common.hfUser and the saved JSON unchanged.
                                updateCurrentHfUserInfoAsync(null);
                            }
                        } else {
                            Log.d(TAG, "get failed with ", task.getException());
                            updateCurrentHfUserInfoAsync(null);
                        }
                    }
                });
    }

    /**
     * The interstitial may be shown before the report screen opens; the report screen receives the
     * profile uuid under Config.UUID_KEY.
     */
    public void reportUserOnClick(View view) {
        displayInterstitialAd();

        Common.debugToast("Report User");
        if (currentProfile != null) {
            Intent reportUserActivityIntent = new Intent(CanteenActivity.this,
                    ReportUserActivity.class);
            reportUserActivityIntent.putExtra(Config.UUID_KEY, currentProfile.getUuid());
            startActivity(reportUserActivityIntent);
        }
    }

    /**
     * Replaces the shared user and saves it as JSON under Config.HF_USER_KEY with a synchronous
     * commit. A null argument changes nothing.
     */
    private void updateCurrentHfUserInfoAsync(HfUser mhfUser) {
        if (mhfUser != null) {
            Common.hfUser = mhfUser;
            Gson gson = new Gson();
            String hfUserStr = gson.toJson(Common.hfUser);
            Common.editor.putString(Config.HF_USER_KEY, hfUserStr);
            Common.editor.commit();
            Common.debugToast("User Info Fetched from DB");
        }
    }

    /**
     * Redraws from the current queue: profile panel plus refreshProfilesStack when profiles
     * remain, otherwise the caught-up view. A null user changes nothing.
     */
    private void configureUiAsPerUserInfo() {
        if (Common.hfUser != null) {
            if (Common.hfUser.getProfiles().size() > 0) {
                //show profile section
                profileLinearLayout.setVisibility(View.VISIBLE);
                snoozedStatusLinearLayout.setVisibility(View.INVISIBLE);
                internetErrorLinearLayout.setVisibility(View.INVISIBLE);
                allCaughtUpLinearLayout.setVisibility(View.INVISIBLE);
                refreshProfilesStack();
            } else {
                //show all caughtup view
                Common.debugToast("No More Profiles");
                showAllCaughtUpView();
            }
        }
    }

    /**
     * First-message path: writes the new chat to conversations/<combined uuid>. Only after success
     * does it fetch the other user and add a notice for them.
     */
    public void addConversationToFireStoreDb(final HfChat hfChat) {
        if (hfChat != null && hfChat.getUuid().trim().length() > 0) {
            firebaseFirestoreDb.collection("conversations").document(hfChat.getUuid())
                    .set(hfChat)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Common.debugToast("New Conversation is Added.");

                            // currentProfile is read when the write completes, so the notice goes
                            // to whichever profile is on screen at that moment.
                            getUserFromFireStoreByIdAndUpdateConversationMessage(currentProfile.getUuid(), hfChat);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Common.debugToast("Error adding document:" + e);
                            Toast.makeText(mContext, getResources().getString(R.string.network_error_try_again), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Loads the other user's document and adds a type-0 notice carrying the chat's last message,
     * keyed by the chat uuid. Saving it then checks the profile out. Chats without messages stop
     * here.
     */
    private void getUserFromFireStoreByIdAndUpdateConversationMessage(String puuid, final HfChat hfChat) {

        // With no messages there is nothing to put in a notice, so neither the other user nor the
        // checkout is updated.
        if (hfChat.getHfMessages().size() <= 0) {
            return;
        }

        firebaseFirestoreDb.collection("users").document(puuid).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        Common.debugToast("Profile User Info Fetched");
                        HfUser profileUser = documentSnapshot.toObject(HfUser.class);
                        if (profileUser == null) {
                            updateSelfInfoInFireStoreAfterCheckingOutProfile();
                            return;
                        }

                        HfNotice hfNotice = new HfNotice();
                        hfNotice.setUuid(UUID.randomUUID().toString());
                        // The last message is the newest one, since sendOnClick appends new
                        // messages at the end.
                        hfNotice.setHfMessage(hfChat.getHfMessages().get(hfChat.getHfMessages().size() - 1));
                        hfNotice.setType(0);
                        hfNotice.setConversationUuid(hfChat.getUuid());

                        if (Common.hfUser.getImages().size() > 0) {
                            hfNotice.setIconUrl(Common.hfUser.getImages().get(0));
                        }

                        hfNotice.setUsername(Common.hfUser.getFullName());
                        hfNotice.setDate(new Date());
                        // The key is the chat uuid, the same combined uuid the other user's own
                        // screen uses to detect an existing conversation.
                        profileUser.getHfNoticeMap().put(hfChat.getUuid(), hfNotice);


                        // Overwrites the other user's whole document with the fetched copy plus
                        // the new notice; on success
                        // updateSelfInfoInFireStoreAfterCheckingOutProfile runs.
                        updateProfileUserInFireStore(profileUser);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Common.debugToast("Some Error Occured, Try AGain");
                    }
                });
    }

    /**
     * Existing-conversation path: on the other user's document it refreshes or creates the notice
     * for this chat and records the chat uuid in their conversation list, then saves and checks
     * out.
     */
    private void getUserFromFireStoreByIdAndUpdateExistingConversationMessage(String puuid, final HfChat hfChat) {
        if (hfChat.getHfMessages().size() <= 0) {
            return;
        }

        firebaseFirestoreDb.collection("users").document(puuid).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        Common.debugToast("Profile User Info Fetched");
                        HfUser profileUser = documentSnapshot.toObject(HfUser.class);
                        if (profileUser == null) {
                            updateSelfInfoInFireStoreAfterCheckingOutProfile();
                            return;
                        }

                        //update the old hfNotice with new message
                        if (profileUser.getHfNoticeMap().keySet().contains(hfChat.getUuid())) {
                            // Reusing the entry keeps its uuid while the date, message, sender
                            // name and icon are replaced with current values.
                            profileUser.getHfNoticeMap().get(hfChat.getUuid()).setDate(new Date());
                            profileUser.getHfNoticeMap().get(hfChat.getUuid()).setHfMessage(hfChat.getHfMessages().get(hfChat.getHfMessages().size() - 1));
                            profileUser.getHfNoticeMap().get(hfChat.getUuid()).setUsername(Common.hfUser.getFullName());

                            if (Common.hfUser.getImages().size() > 0) {
                                profileUser.getHfNoticeMap().get(hfChat.getUuid()).setIconUrl(Common.hfUser.getImages().get(0));
                            }
                            // Type 1 marks a reply in an existing notice, while type 0 below marks
                            // a freshly created notice.
                            profileUser.getHfNoticeMap().get(hfChat.getUuid()).setType(1);
                            profileUser.getHfNoticeMap().get(hfChat.getUuid()).setConversationUuid(hfChat.getUuid());

                        } else {
                            //create a new entry in HfNotice
                            HfNotice hfNotice = new HfNotice();
                            hfNotice.setUuid(UUID.randomUUID().toString());
                            hfNotice.setHfMessage(hfChat.getHfMessages().get(hfChat.getHfMessages().size() - 1));
                            // Created when the other user has no entry for this chat, e.g. after
                            // their notice was removed.
                            hfNotice.setType(0);
                            hfNotice.setConversationUuid(hfChat.getUuid());

                            if (Common.hfUser.getImages().size() > 0) {
                                hfNotice.setIconUrl(Common.hfUser.getImages().get(0));
                            }

                            hfNotice.setUsername(Common.hfUser.getFullName());
                            hfNotice.setDate(new Date());
                            profileUser.getHfNoticeMap().put(hfChat.getUuid(), hfNotice);
                        }
                        // Added only when absent, so repeated messages never duplicate the chat
                        // uuid in their list.
                        if (!profileUser.getConversationUuids().contains(hfChat.getUuid())) {
                            profileUser.getConversationUuids().add(hfChat.getUuid());
                        }
                        // Saving the other user leads to the self checkout only after the write
                        // succeeds.
                        updateProfileUserInFireStore(profileUser);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Common.debugToast("Some Error Occured, Try AGain");
                    }
                });
    }

    /**
     * Writes another user's full document with set(), replacing all fields with this device's
     * copy. Success continues the chain with the self checkout; failure only toasts and leaves the
     * profile on screen.
     */
    private void updateProfileUserInFireStore(final HfUser profileUser) {
        if (profileUser != null) {
            firebaseFirestoreDb.collection("users")
                    .document(profileUser.getUuid())
                    .set(profileUser)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                // This success is the point where a message flow moves from the
                                // other user's document to the current user's own.
                                Common.quickToast("Info Updated");
                                //Now send move to next Profile
                                updateSelfInfoInFireStoreAfterCheckingOutProfile();
                            } else {
                                Common.quickToast("Network Error, Try again!!");
                            }
                        }
                    });
        }
    }

    /**
     * Finishes dealing with the displayed profile and does nothing when none is shown. It adds the
     * uuid to screeneds once, drops the profile from the local queue and writes the user, which
     * shows the next profile when the write succeeds.
     */
    private void updateSelfInfoInFireStoreAfterCheckingOutProfile() {
        if (currentProfile != null) {
            // The contains check keeps each profile uuid in screeneds only once, even after
            // repeated checkouts.
            if (!Common.hfUser.getScreeneds().contains(currentProfile.getUuid())) {
                Common.hfUser.getScreeneds().add(currentProfile.getUuid());
            }
            // Removal is local and immediate; if the write below fails, the queue is already
            // shorter but the screen still shows the old profile.
            removeProfileFromHfUser(currentProfile.getUuid());

            // Also saves any earlier local changes to Common.hfUser, such as the incremented likes
            // counter or notice edits from sendOnClick.
            updateUserInFireStore(Common.hfUser);
        }
    }

    /**
     * Same full-document write as updateUserInFireStore but without advancing to the next profile;
     * breakSnoozeOnClick uses it.
     */
    private void updateUserInFireStoreAsync(final HfUser userUpdated) {

        if (userUpdated != null) {
            firebaseFirestoreDb.collection("users")
                    .document(userUpdated.getUuid())
                    .set(userUpdated)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                // Only a toast follows success; the snapshot listener will still
                                // receive the written document.
                                Common.quickToast("Info Updated");

                            } else {
                                Common.quickToast("Network Error, Try again!!");
                            }
                        }
                    });
        }
    }

    /**
     * Writes the user's own document and, only on success, shows the next profile. That makes it
     * the final step of every checkout chain.
     */
    private void updateUserInFireStore(final HfUser userUpdated) {

        if (userUpdated != null) {
            firebaseFirestoreDb.collection("users")
                    .document(userUpdated.getUuid())
                    .set(userUpdated)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Advancing waits for the write, so a failed save leaves the current
                            // profile on screen for the user to retry.
                            if (task.isSuccessful()) {
                                Common.quickToast("Info Updated");
                                //Now send move to next Profile
                                moveToNextProfileAfterDbUpdate();


                            } else {
                                Common.quickToast("Network Error, Try again!!");
                            }
                        }
                    });
        }
    }

    /**
     * Sends the message typed after a like. An empty box sends the HfChat.LIKED marker instead of
     * text. It then either opens a new conversation or appends to the existing one; either path
     * ends in checkout.
     */
    public void sendOnClick(View view) {


        if (checkMajorNewUpdate()) {
            return;
        }

        if (checkIfProfileInComplete()) {
            return;
        }

        // The ad counter advances on every send, including sends stopped below by the length
        // limit.
        displayInterstitialAd();

        likeButton.show();
        dislikeButton.show();
        // The message box and center banner close before validation; the over-length branch
        // reopens the box.
        writeMessageLinearLayout.setVisibility(View.GONE);
        bannerAdsCenterCardView.setVisibility(View.GONE);
        bannerAdsCenterLinearLayout.setVisibility(View.GONE);


        HfMessage hfMessage = new HfMessage();
        // Surrounding whitespace is removed first, so a box holding only spaces counts as empty
        // and becomes a plain like.
        String message = messageEditText.getText().toString().trim();
        hfMessage.setUuid(UUID.randomUUID().toString());
        if (message.length() > 0) {
            // Text flagged by Common.sensorMessage is replaced with the result of
            // Common.processMessage before the length check, so the limit applies to the processed
            // text.
            if (Common.sensorMessage(message)) {
                message = Common.processMessage(message);
            }


            // Example with a limit of 200: a 250-character message is cut to its first 200
            // characters and put back in the box. Nothing is sent until the user taps send again.
            if (message.length() > Config.maxCharsInMessage) {
                Common.debugToast(getString(R.string.max_d_chars_allowed, Config.maxCharsInMessage));
                message = message.substring(0, Config.maxCharsInMessage);
                messageEditText.setText(message);
                // The message box comes back with the cut text, so the like is not lost.
                writeMessageLinearLayout.setVisibility(View.VISIBLE);
                likeButton.hide();
                dislikeButton.hide();
                return;

            }

        } else {
            // The marker string lets a like without text go through the same conversation and
            // notice path as a typed message.
            message = HfChat.LIKED;
        }

        hfMessage.setContent(message);

        // New messages start unread, undelivered and unsent with status "CREATED". Only the sent
        // time is set here.
        hfMessage.setRead(false);
        hfMessage.setDelivered(false);
        hfMessage.setSent(false);
        hfMessage.setAuthorUuid(Common.hfUser.getUuid());
        hfMessage.setStatus("CREATED");
        hfMessage.setDeliveredTime(null);
        hfMessage.setLiked(false);
        hfMessage.setLikedTime(null);
        hfMessage.setSentTime(new Date());
        hfMessage.setReadTime(null);

        // One key identifies both the conversation document and the user's own notice entry for
        // this pair.
        String combinedUuid = Common.getCombinedUuid(Common.hfUser.getUuid(), currentProfile.getUuid());

        // No own notice under this key means a new chat is built and written. An existing notice
        // means the message is appended to the stored conversation.
        if (currentProfile == null || currentProfile.getUuid().trim().length() <= 0 ||
                Common.hfUser.getHfNoticeMap().keySet().contains(combinedUuid) == false) {


            // The chat uses the combined uuid as its id. The current user is first person and the
            // profile second, each with their first image or Config.sampleProfileImageUrl.
            HfChat hfChat = new HfChat();
            hfChat.setUuid(combinedUuid);

            hfChat.setFirstPersonUuid(Common.hfUser.getUuid());
            hfChat.setSecondPersonUuid(currentProfile.getUuid());

            ArrayList<HfMessage> hfMessages = new ArrayList<>();
            hfMessages.add(hfMessage);

            if (Common.hfUser.getImages().size() > 0) {
                hfChat.setFirstPersonImageUrl(Common.hfUser.getImages().get(0));
            } else {
                hfChat.setFirstPersonImageUrl(Config.sampleProfileImageUrl);
            }
            hfChat.setFirstPersonUsername(Common.hfUser.getFullName());

            if (currentProfile != null) {
                if (currentProfile.getImages().size() > 0) {
                    hfChat.setSecondPersonImageUrl(currentProfile.getImages().get(0));
                } else {
                    hfChat.setSecondPersonImageUrl(Config.sampleProfileImageUrl);
                }
                hfChat.setSecondPersonUsername(currentProfile.getTitle());
            }

            hfChat.setMessages(hfMessages);

            // The write, the other user's notice and the self checkout follow in sequence through
            // the success callbacks.
            addConversationToFireStoreDb(hfChat);
        } else {
            /*
            UPDATE HFNOTICE WITH NEW MESSAGE
             */


            //update the old hfNotice with new message
            Common.hfUser.getHfNoticeMap().get(combinedUuid).setUsername(currentProfile.getTitle());
            // The user's own notice is edited only in memory; it reaches Firestore when the
            // checkout later writes Common.hfUser.
            Common.hfUser.getHfNoticeMap().get(combinedUuid).setType(1);
            Common.hfUser.getHfNoticeMap().get(combinedUuid).setHfMessage(hfMessage);
            Common.hfUser.getHfNoticeMap().get(combinedUuid).setConversationUuid(combinedUuid);
            Common.hfUser.getHfNoticeMap().get(combinedUuid).setDate(new Date());

            if (currentProfile.getImages().size() > 0) {
                Common.hfUser.getHfNoticeMap().get(combinedUuid).setIconUrl(currentProfile.getImages().get(0));
            }
            // The conversation uuid is added only if missing, keeping the own list free of
            // duplicates.
            if (!Common.hfUser.getConversationUuids().contains(combinedUuid)) {
                Common.hfUser.getConversationUuids().add(combinedUuid);
            }
            // Reads the stored chat, appends the message and writes it back before updating the
            // other user's notice.
            getConversationAndAddMessageToConversationInFireStoreDb(combinedUuid, hfMessage);


        }
    }

    /**
     * Read-modify-write on conversations/<uuid>: the message is appended to the stored list and
     * the whole chat is written again. A blank uuid does nothing.
     */
    private void getConversationAndAddMessageToConversationInFireStoreDb(String mUuid, final HfMessage hfMessage) {
        if (mUuid.trim().length() > 0) {
            firebaseFirestoreDb.collection("conversations").document(mUuid.trim()).get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            // The append goes to the list read from the server, so the new message
                            // ends up last, where the notice code expects the newest one.
                            HfChat hfChat = documentSnapshot.toObject(HfChat.class);
                            hfChat.getHfMessages().add(hfMessage);
                            updateHfConversationInFirstoreDb(hfChat);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Common.debugToast("Error adding document:" + e);
                            Toast.makeText(mContext, getResources().getString(R.string.network_error_try_again), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Overwrites the conversation document with the extended chat. Success passes the chat on to
     * refresh the other user's notice.
     */
    private void updateHfConversationInFirstoreDb(final HfChat hfChat) {
        if (hfChat != null) {
            firebaseFirestoreDb.collection("conversations").document(hfChat.getUuid())
                    .set(hfChat)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Common.debugToast("Existing Chat Updated in Db");

                            // As in addConversationToFireStoreDb, the target is the profile on
                            // screen when the write finishes.
                            getUserFromFireStoreByIdAndUpdateExistingConversationMessage(currentProfile.getUuid(), hfChat);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Common.debugToast("Error adding document:" + e);
                            Toast.makeText(mContext, getResources().getString(R.string.network_error_try_again), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }


    /**
     * Step after a successful self write; showNextProfile repeats the update and profile guards
     * before showing the new head of the queue.
     */
    private void moveToNextProfileAfterDbUpdate() {

        showNextProfile();

    }

    /**
     * Like handler. A promotion is logged to analytics and checked out at once. A normal profile,
     * if the like quota allows, uses one like and opens the message box; sendOnClick then does the
     * sending and checkout.
     */
    public void likeOnClick(View view) {
        if (checkMajorNewUpdate()) {
            return;
        }

        if (checkIfProfileInComplete()) {
            return;
        }

        Common.debugToast("Like CLicked");

        if (Common.hfUser != null && Common.hfUser.getProfiles().size() > 0) {
        } else {
            return;
        }


        // The queue head is read here rather than currentProfile; the two match once a profile is
        // displayed.
        HfProfile profile = Common.hfUser.getProfiles().get(0);

        if (profile.isPromotion() == false) {
            // The quota applies to normal profiles only. When isLikesAvailable is false, a popup
            // shows the time to reset, formatted by Common.convertSecondsToDigitalClockString.
            if (Common.hfUser.isLikesAvailable() == false) {

                String timeLeftStr = Common.convertSecondsToDigitalClockString(Common.hfUser.getTimeLeftInLikeLimitReset());
                Common.debugToast("Limit Exhausted:" + timeLeftStr);
                MyPopUp.getInstance(CanteenActivity.this);
                MyPopUp.showError(
                        mContext.getString(R.string.daily_limit_exhausted_limit_renewed_after_s_time, timeLeftStr)
                );
                return;
            }
        }

        // Promotion likes cost nothing; they log an analytics VIEW_ITEM event with the promo and
        // user uuids and advance without a message.
        if (profile.isPromotion() == true) {

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "promo_like");
            bundle.putString("promo_uuid", profile.getUuid());
            bundle.putString("user_uuid", Common.hfUser.getUuid());
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

            updateSelfInfoInFireStoreAfterCheckingOutProfile();
        } else {
            // The counter changes only in memory and is saved by the checkout write that follows
            // sending.
            Common.hfUser.setTotalLikesUsed(Common.hfUser.getTotalLikesUsed() + 1);

            // The message box replaces both action buttons until the user sends, and the
            // empty-text case still counts as a like.
            writeMessageLinearLayout.setVisibility(View.VISIBLE);
            likeButton.hide();
            dislikeButton.hide();
            messageEditText.requestFocus();

            // The center banner shows only when banners and the center slot are both enabled;
            // sendOnClick hides it again.
            if (Config.showBanner && Config.showCenterBannerCanteen) {

                bannerAdsCenterCardView.setVisibility(View.VISIBLE);
                bannerAdsCenterLinearLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Dislike handler. It shows the interstitial and applies the same quota gate as like, so a
     * dislike also uses one like. It then checks out the profile directly with no message.
     */
    public void dislikeOnClick(View view) {
        if (checkMajorNewUpdate()) {
            return;
        }

        if (checkIfProfileInComplete()) {
            return;
        }

        displayInterstitialAd();
        Common.debugToast("Disliked:" + currentProfile.getUuid());

        if (Common.hfUser != null && Common.hfUser.getProfiles().size() > 0) {

            HfProfile profile = Common.hfUser.getProfiles().get(0);

            // When the quota is used up the dislike is refused with the reset-time popup, exactly
            // as for likes.
            if (profile.isPromotion() == false) {
                if (Common.hfUser.isLikesAvailable() == false) {
                    String timeLeftStr = Common.convertSecondsToDigitalClockString(Common.hfUser.getTimeLeftInLikeLimitReset());
                    Common.debugToast("Limit Exhausted:" + timeLeftStr);
                    MyPopUp.getInstance(CanteenActivity.this);
                    MyPopUp.showError(
                            mContext.getString(R.string.daily_limit_exhausted_limit_renewed_after_s_time, timeLeftStr)
                    );

                    return;
                }
            }

            if (profile.isPromotion() == true) {

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "promo_dislike");
                bundle.putString("promo_uuid", profile.getUuid());
                bundle.putString("user_uuid", Common.hfUser.getUuid());
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            } else {

                // Normal dislikes increase the same totalLikesUsed counter as likes; the checkout
                // write below saves it.
                Common.hfUser.setTotalLikesUsed(Common.hfUser.getTotalLikesUsed() + 1);
            }
        }

        // Reached for promotions and normal profiles alike; it records the profile as screened,
        // removes it and advances after the save.
        updateSelfInfoInFireStoreAfterCheckingOutProfile();

    }

    /**
     * Opens the user's own profile screen after the update guard and a possible interstitial. It
     * skips the completeness guard so an incomplete profile can still be edited.
     */
    public void myProfileOnClick(View view) {

        if (checkMajorNewUpdate()) {
            return;
        }

        displayInterstitialAd();
        Intent intent = new Intent(CanteenActivity.this,
                MyProfileActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the friends list after both guards and a possible interstitial.
     */
    public void friendsOnClick(View view) {
        if (checkMajorNewUpdate()) {
            return;
        }

        if (checkIfProfileInComplete()) {
            return;
        }
        displayInterstitialAd();
        Intent intent = new Intent(CanteenActivity.this,
                FriendsActivity.class);
        startActivity(intent);
    }

    /**
     * Redraws the profile panel from the queue head without the update and completeness guards and
     * without skipping known conversations. The configure and status paths use it after the queue
     * changes.
     */
    public void refreshProfilesStack() {
        Common.quickToast("Profiles Refreshed");
        // An empty queue or no user switches to the caught-up view and clears currentProfile, so
        // image and share handlers return early.
        if (Common.hfUser != null && Common.hfUser.getProfiles().size() > 0) {
        } else {
            showAllCaughtUpView();
            currentProfile = null;
            return;
        }

        // Takes the same head element as showNextProfile; see there for the name and location
        // rules repeated below.
        currentProfile = Common.hfUser.getProfiles().get(0);


        String profileName = currentProfile.getTitle();
        if (currentProfile.getAge() >= 18 && !Common.hfUser.isHideAge())
            profileName += ", " + currentProfile.getAge();

        writeMessageLinearLayout.setVisibility(View.GONE);
        messageEditText.setText("");
        likeButton.show();
        dislikeButton.show();


        shareUserProfileTextView.setText(getString(R.string.share_username_profile, currentProfile.getTitle()));

        aboutTextView.setText(currentProfile.getAbout());


        if (currentProfile.isPromotion()) {
            nameAgeTxt.setText(currentProfile.getTitle());
            reportUserTextView.setVisibility(View.GONE);
            locationNameTxt.setVisibility(View.INVISIBLE);
        } else {
            nameAgeTxt.setText(profileName);
            locationNameTxt.setVisibility(View.VISIBLE);
            reportUserTextView.setVisibility(View.VISIBLE);

            String location = "";
            if (currentProfile.getCity().trim().length() > 0 &&
                    currentProfile.getCity().trim().compareToIgnoreCase("unknown") != 0) {
                location = currentProfile.getCity();


                if (currentProfile.getDistance() > 1 && !Common.hfUser.isHideDistance()) {
                    location += ", " + (int) currentProfile.getDistance() + " "
                            + getResources().getString(R.string.km_away);
                }

            } else if (currentProfile.getDistance() > 1 && !Common.hfUser.isHideDistance()) {
                location = (int) currentProfile.getDistance() + " "
                        + getResources().getString(R.string.km_away);
            }
            locationNameTxt.setText(location);

        }


        // Starts directly at image 0, where showNextProfile starts at -1 and uses
        // nextImageOnClick.
        currentImage = 0;
        if (currentProfile.getImages().size() > 0) {
            if (!CanteenActivity.this.isFinishing() && !CanteenActivity.this.isDestroyed()) {
                Glide.with(mContext)
                        .load(currentProfile.getImages().get(currentImage))
                        .placeholder(R.drawable.blank_image)
                        .error(R.drawable.image_break)
                        .into(profileImageView);
            }

        } else {
            profileImageView.setImageDrawable(getDrawable(R.drawable.defaultprofile));
        }


        // Share visibility follows the same isDeeplinkShareable rule as in showNextProfile.
        if (currentProfile.isDeeplinkShareable()) {
            shareUserProfileTextView.setVisibility(View.VISIBLE);
            shareProfileTextView.setVisibility(View.VISIBLE);
        } else {
            shareProfileTextView.setVisibility(View.GONE);
            shareUserProfileTextView.setVisibility(View.GONE);
        }

        updateImageStampRow(currentProfile, currentImage);
    }

    /**
     * Draws the image-position row of six dots. Slots below the image count stay INVISIBLE,
     * keeping their space, and slots beyond it are GONE. Only the current index's dot becomes
     * VISIBLE. Arrows are hidden for one image or none.
     */
    private void updateImageStampRow(HfProfile mHfProfile, int mCurrentImage) {

        int size = mHfProfile.getImages().size();
        // Every call starts from all dots hidden and arrows shown, so no state from the previous
        // profile remains.
        imageStampImageView0.setVisibility(View.INVISIBLE);
        imageStampImageView1.setVisibility(View.INVISIBLE);
        imageStampImageView2.setVisibility(View.INVISIBLE);
        imageStampImageView3.setVisibility(View.INVISIBLE);
        imageStampImageView4.setVisibility(View.INVISIBLE);
        imageStampImageView5.setVisibility(View.INVISIBLE);
        nextImageView.setVisibility(View.VISIBLE);
        preImageView.setVisibility(View.VISIBLE);
        nextImageTextView.setVisibility(View.VISIBLE);
        preImageTextView.setVisibility(View.VISIBLE);


        // Example with 3 images and index 1: dots 3 to 5 become GONE, dots 0 and 2 stay INVISIBLE
        // and dot 1 is shown.
        switch (size) {
            case 0:
                imageCountTabLinearLayout.setVisibility(View.INVISIBLE);
                imageStampImageView0.setVisibility(View.GONE);
                imageStampImageView1.setVisibility(View.GONE);
                imageStampImageView2.setVisibility(View.GONE);
                imageStampImageView3.setVisibility(View.GONE);
                imageStampImageView4.setVisibility(View.GONE);
                imageStampImageView5.setVisibility(View.GONE);
                nextImageView.setVisibility(View.INVISIBLE);
                preImageView.setVisibility(View.INVISIBLE);
                nextImageTextView.setVisibility(View.INVISIBLE);
                preImageTextView.setVisibility(View.INVISIBLE);

                break;
            // A single image keeps the row visible with one dot but hides both arrows and their
            // labels, since paging has nowhere to go.
            case 1:
                imageCountTabLinearLayout.setVisibility(View.VISIBLE);
                imageStampImageView1.setVisibility(View.GONE);
                imageStampImageView2.setVisibility(View.GONE);
                imageStampImageView3.setVisibility(View.GONE);
                imageStampImageView4.setVisibility(View.GONE);
                imageStampImageView5.setVisibility(View.GONE);
                nextImageView.setVisibility(View.INVISIBLE);
                preImageView.setVisibility(View.INVISIBLE);
                nextImageTextView.setVisibility(View.INVISIBLE);
                preImageTextView.setVisibility(View.INVISIBLE);

                break;
            case 2:
                imageCountTabLinearLayout.setVisibility(View.VISIBLE);
                imageStampImageView2.setVisibility(View.GONE);
                imageStampImageView3.setVisibility(View.GONE);
                imageStampImageView4.setVisibility(View.GONE);
                imageStampImageView5.setVisibility(View.GONE);
                break;
            case 3:
                imageCountTabLinearLayout.setVisibility(View.VISIBLE);
                imageStampImageView3.setVisibility(View.GONE);
                imageStampImageView4.setVisibility(View.GONE);
                imageStampImageView5.setVisibility(View.GONE);
                break;
            case 4:
                imageCountTabLinearLayout.setVisibility(View.VISIBLE);
                imageStampImageView4.setVisibility(View.GONE);
                imageStampImageView5.setVisibility(View.GONE);
                break;
            case 5:
                imageCountTabLinearLayout.setVisibility(View.VISIBLE);
                imageStampImageView5.setVisibility(View.GONE);
                break;
            case 6:
                imageCountTabLinearLayout.setVisibility(View.VISIBLE);
                break;
            // More than six images exceeds the dot slots, so the whole row is hidden; paging still
            // works through the arrows.
            default:
                imageCountTabLinearLayout.setVisibility(View.INVISIBLE);
                break;
        }
        // An index outside the image range, e.g. 0 with no images, hides the row and skips the dot
        // selection.
        if (mCurrentImage < 0 || mCurrentImage >= size) {
            imageCountTabLinearLayout.setVisibility(View.INVISIBLE);
            return;
        }

        // Indices 6 and above have no dot; in that case the row is already hidden by the default
        // case above.
        switch (mCurrentImage) {
            case 0:
                imageStampImageView0.setVisibility(View.VISIBLE);
                break;
            case 1:
                imageStampImageView1.setVisibility(View.VISIBLE);
                break;
            case 2:
                imageStampImageView2.setVisibility(View.VISIBLE);
                break;
            case 3:
                imageStampImageView3.setVisibility(View.VISIBLE);
                break;
            case 4:
                imageStampImageView4.setVisibility(View.VISIBLE);
                break;
            case 5:
                imageStampImageView5.setVisibility(View.VISIBLE);
                break;
        }


    }

    /**
     * Initializes the ads SDK with Config.AD_MOB_APP_ID and fills up to three banner slots, each
     * controlled by Config.showBanner and its own per-slot flag. Disabled slots have their
     * containers set to GONE.
     */
    private void configureBannerAds() {
        MobileAds.initialize(this, Config.AD_MOB_APP_ID);
        // One request object is reused for every banner loaded in this call.
        AdRequest adRequest = new AdRequest.Builder().build();
        if (Config.showBanner) {

            //select adunit, show as per adunit
            if (Config.showTopBannerCanteen) {
                bannerAdsTopCardView.setVisibility(View.VISIBLE);
                bannerAdsTopLinearLayout.setVisibility(View.VISIBLE);

                // Each banner view is created in code with its configured unit id and SMART_BANNER
                // size, then added to its container before the load starts.
                topAdView = new AdView(mContext);
                topAdView.setAdUnitId(Config.topBannerAdMobAdId);
                topAdView.setAdSize(AdSize.SMART_BANNER);
                bannerAdsTopLinearLayout.addView(topAdView);
                topAdView.loadAd(adRequest);
                topAdView.setAdListener(new AdListener() {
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
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Code to be executed when the user has left the app.
                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when the user is about to return
                        // to the app after tapping on an ad.
                    }
                });
            } else {
                // Hiding both the inner layout and its card removes the top slot from the layout
                // entirely.
                bannerAdsTopLinearLayout.setVisibility(View.GONE);
                bannerAdsTopCardView.setVisibility(View.GONE);
            }

            if (Config.showCenterBannerCanteen) {
                bannerAdsCenterCardView.setVisibility(View.VISIBLE);
                bannerAdsCenterLinearLayout.setVisibility(View.VISIBLE);

                centerAdView = new AdView(mContext);
                centerAdView.setAdUnitId(Config.centerBannerAdMobAdId);
                centerAdView.setAdSize(AdSize.SMART_BANNER);
                bannerAdsCenterLinearLayout.addView(centerAdView);
                centerAdView.loadAd(adRequest);
                centerAdView.setAdListener(new AdListener() {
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
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Code to be executed when the user has left the app.
                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when the user is about to return
                        // to the app after tapping on an ad.
                    }
                });
            } else {
                bannerAdsCenterLinearLayout.setVisibility(View.GONE);
                bannerAdsCenterCardView.setVisibility(View.GONE);
            }

            if (Config.showBottomBannerCanteen) {
                bannerAdsBottomLinearLayout.setVisibility(View.VISIBLE);

                bottomAdView = new AdView(mContext);
                bottomAdView.setAdUnitId(Config.bottomBannerAdMobAdId);
                bottomAdView.setAdSize(AdSize.SMART_BANNER);
                bannerAdsBottomLinearLayout.addView(bottomAdView);
                bottomAdView.loadAd(adRequest);
                bottomAdView.setAdListener(new AdListener() {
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
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Code to be executed when the user has left the app.
                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when the user is about to return
                        // to the app after tapping on an ad.
                    }
                });
            } else {
                bannerAdsBottomLinearLayout.setVisibility(View.GONE);
            }

        } else {
            bannerAdsTopLinearLayout.setVisibility(View.GONE);
            bannerAdsTopCardView.setVisibility(View.GONE);
            bannerAdsCenterLinearLayout.setVisibility(View.GONE);
            bannerAdsCenterCardView.setVisibility(View.GONE);
            bannerAdsBottomLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows an interstitial on some calls based on a counter kept in preferences. It does nothing
     * when interstitials are disabled, which is also when mInterstitialAd was never created.
     */
    private void displayInterstitialAd() {
        if (!Config.showInterstitial) {
            return;
        }

        SharedPreferences pref = getSharedPreferences(Config.SHARED_PREF_NAME,
                Context.MODE_PRIVATE);
        // The count survives restarts because it lives in the shared preferences file under
        // "interstitial_free_usage", starting at 0.
        long interstitialFreeUsage = pref.getLong("interstitial_free_usage", 0);

        interstitialFreeUsage++;

        // Threshold example: if Config.interstitialFreeUsage were 5 and the random offset were 1,
        // the ad is tried once the counter reaches 7. The offset varies the spacing between ads.
        if (Config.interstitialFreeUsage + Common.getRandomIntInRange(0, 2) < interstitialFreeUsage) {

            Bundle bundle = new Bundle();
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                // The counter resets only when an ad is shown. A miss keeps counting, so the next
                // call tries again; both outcomes are logged to analytics.
                interstitialFreeUsage = 0;
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "interstitital_hit");
            } else {
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "interstitital_miss");
                Log.d(TAG, "The interstitial wasn't loaded yet.");
            }
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        }

        Common.debugToast("INTERSTITIAL_FREE_USAGE_COUNT:" + interstitialFreeUsage + "/" + Config.interstitialFreeUsage);

        // Saved with a synchronous commit on every call, including calls below the threshold.
        pref.edit().putLong("interstitial_free_usage", interstitialFreeUsage).commit();
    }

    /**
     * Creates and preloads the single interstitial when enabled, so displayInterstitialAd can find
     * it loaded later.
     */
    private void configureInterstialAd() {
        if (!Config.showInterstitial) {
            return;
        }
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Config.interstitialAdMobAdId);
        // Loading starts at creation; isLoaded stays false until the request completes.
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
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            // An interstitial is shown only once, so closing it starts loading the next one for a
            // later show.
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    public void setProgressVisible(boolean visible) {
    }

    /**
     * Opens DebugActivity directly with no guards.
     */
    public void debugOnClick(View view) {
        startActivity(new Intent(CanteenActivity.this, DebugActivity.class));
    }

    /**
     * Binds view fields from activity_canteen. It must run after setContentView and before any
     * method that reads these fields, which onCreate guarantees.
     */
    private void findViews() {
        updateAppButton = findViewById(R.id.updateAppButton);


        profileImageView = findViewById(R.id.profileImageView);
        usernameTextView = findViewById(R.id.usernameTextView);
        nameAgeTxt = findViewById(R.id.nameAgeTxt);
        locationNameTxt = findViewById(R.id.locationNameTxt);
        aboutTextView = findViewById(R.id.aboutTextView);
        shareUserProfileTextView = findViewById(R.id.shareUserProfileTextView);
        shareProfileTextView = findViewById(R.id.shareProfileTextView);
        reportUserTextView = findViewById(R.id.reportUserTextView);
        profileLinearLayout = findViewById(R.id.profileLinearLayout);
        bannerAdsTopLinearLayout = findViewById(R.id.bannerAdTopLinearLayout);
        bannerAdsCenterLinearLayout = findViewById(R.id.bannerAdCenterLinearLayout);
        bannerAdsBottomLinearLayout = findViewById(R.id.bannerAdBottomLinearLayout);
        snoozedStatusLinearLayout = findViewById(R.id.snoozedStatusLinearLayout);
        allCaughtUpLinearLayout = findViewById(R.id.allCaughtUpLinearLayout);
        incompleteProfileLinearLayout = findViewById(R.id.incompleteProfileLinearLayout);
        internetErrorLinearLayout = findViewById(R.id.internetErrorLinearLayout);
        bannerAdsTopCardView = findViewById(R.id.bannerAdTopCardView);
        bannerAdsCenterCardView = findViewById(R.id.bannerAdCenterCardView);

        debugTextView = findViewById(R.id.debugTextView);

        profileImageView = findViewById(R.id.profileImageView);
        likeButton = findViewById(R.id.likeButton);
        dislikeButton = findViewById(R.id.dislikeButton);
        writeMessageLinearLayout = findViewById(R.id.writeMessageLinearLayout);
        messageEditText = findViewById(R.id.messageEditText);

        nextImageView = findViewById(R.id.nextImageView);
        nextImageTextView = findViewById(R.id.nextImageTextView);
        preImageTextView = findViewById(R.id.preImageTextView);
        preImageView = findViewById(R.id.preImageView);

        imageCountTabLinearLayout = findViewById(R.id.imageCountTabLinearLayout);
        imageStampImageView0 = findViewById(R.id.imageStampImageView0);
        imageStampImageView1 = findViewById(R.id.imageStampImageView1);
        imageStampImageView2 = findViewById(R.id.imageStampImageView2);
        imageStampImageView3 = findViewById(R.id.imageStampImageView3);
        imageStampImageView4 = findViewById(R.id.imageStampImageView4);
        imageStampImageView5 = findViewById(R.id.imageStampImageView5);

    }

    /**
     * Decides whether a snapshot brings new or changed notices and raises a local notification if
     * so. Every path ends with Common.hfUser replaced by the online copy, so it must be called
     * before that replacement.
     */
    private void handleUpdatedUserInfo(HfUser onlineHfUser) {
        // A different count of notice keys, whether more or fewer, counts as a change.
        if (onlineHfUser.getHfNoticeMap().keySet().size() != Common.hfUser.getHfNoticeMap().keySet().size()) {
            Common.hfUser = onlineHfUser;
            addNotification(getString(R.string.new_message), getString(R.string.you_have_a_new_message));
        } else {
            // With equal counts, it checks each online key: a key missing locally, or a different
            // message text, author or sent time, triggers one notification and returns.
            for (String key : onlineHfUser.getHfNoticeMap().keySet()) {
                if (!Common.hfUser.getHfNoticeMap().keySet().contains(key)) {
                    Common.hfUser = onlineHfUser;
                    addNotification(getApplicationContext().getString(R.string.new_message), getApplicationContext().getString(R.string.you_have_a_new_message));
                    return;
                }

                // Contents are compared with compareTo, so any character difference counts as a
                // new message.
                if (onlineHfUser.getHfNoticeMap().get(key).getHfMessage().getContent()
                        .compareTo(Common.hfUser.getHfNoticeMap().get(key).getHfMessage().getContent()) != 0) {
                    Common.hfUser = onlineHfUser;
                    addNotification(getApplicationContext().getString(R.string.new_message), getApplicationContext().getString(R.string.you_have_a_new_message));
                    return;
                }

                if (onlineHfUser.getHfNoticeMap().get(key).getHfMessage().getAuthorUuid()
                        .compareTo(Common.hfUser.getHfNoticeMap().get(key).getHfMessage().getAuthorUuid()) != 0) {
                    Common.hfUser = onlineHfUser;
                    addNotification(getApplicationContext().getString(R.string.new_message), getApplicationContext().getString(R.string.you_have_a_new_message));
                    return;
                }

                if (onlineHfUser.getHfNoticeMap().get(key).getHfMessage().getSentTime()
                        .compareTo(Common.hfUser.getHfNoticeMap().get(key).getHfMessage().getSentTime()) != 0) {
                    Common.hfUser = onlineHfUser;
                    addNotification(getApplicationContext().getString(R.string.new_message), getApplicationContext().getString(R.string.you_have_a_new_message));
                    return;
                }
            }
            // No difference found: the online copy still replaces the local user so later
            // comparisons use fresh data, without a notification.
            Common.hfUser = onlineHfUser;
        }

    }

    /**
     * Posts or replaces a notification under NOTIFICATION_ID that opens FriendsActivity when
     * tapped. On Android O and later the channel is created first, which the system requires
     * before a notification can post there.
     */
    public void addNotification(String title, String content) {

        // Lights, vibration, lock-screen visibility and importance are channel properties from O
        // onward, so they are set on the channel rather than the builder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHANNEL_NAME, importance);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setVibrationPattern(new long[]{500, 500, 500, 500, 500});
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not reset its existing behaviour
            // settings, so calling this on every notification is harmless.
            notificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(content);
            mBuilder.setAutoCancel(true);
            mBuilder.setSmallIcon(R.drawable.hello_friend_icon_color);

            // The extra carries NOTIFICATION_ID under Config.NOTIFICATION_ID_KEY.
            // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent for every
            // notification.
            Intent resultIntent = new Intent(getApplicationContext(), FriendsActivity.class);
            resultIntent.putExtra(Config.NOTIFICATION_ID_KEY, NOTIFICATION_ID);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);

            Notification notification = mBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // Reusing NOTIFICATION_ID replaces any earlier notification from this screen;
            // auto-cancel removes it when tapped.
            notificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            // Before O there are no channels, so the builder is created without a channel id and
            // priority and sound are set on it directly.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.hello_friend_icon_color)
                            .setContentTitle(title)
                            .setAutoCancel(true)
                            .setContentText(content);
            mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            Intent resultIntent = new Intent(getApplicationContext(), FriendsActivity.class);
            resultIntent.putExtra(Config.NOTIFICATION_ID_KEY, NOTIFICATION_ID);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = mBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }

}
