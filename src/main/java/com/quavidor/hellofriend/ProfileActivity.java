/*
 * Shows one user's profile, chosen by the uuid extra in the launching Intent, and offers chat,
 * report and share actions on it. onCreate binds the views, reads the uuid and sends an
 * authenticated Volley GET. An "OK" reply is parsed into an HfProfile, and configureUiAsProfile
 * fills the texts and loads the first image with Glide. Swipes and the arrow handlers move
 * currentImage through the image list with wrap-around, and updateImageStampRow redraws the
 * indicator row for up to six images. Sharing first writes an HfDeeplink document to Firestore and
 * opens the plain-text share intent only once that write succeeds.
 */
package com.quavidor.hellofriend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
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
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.quavidor.hellofriend.models.HfDeeplink;
import com.quavidor.hellofriend.models.HfProfile;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile arrives asynchronously, so every member that reads hfProfile has to allow for it
 * still being null.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Log tag for the debug output in the request headers.
     */
    final String TAG = "Profile";
    FloatingActionButton chatButton;
    TextView aboutTextView, usernameTextView, debugTextView, nextImageTextView, preImageTextView, shareUserProfileTextView, shareProfileTextView, reportUserTextView;
    ImageView profileImageView, nextImageView, preImageView, imageStampImageView0, imageStampImageView1, imageStampImageView2, imageStampImageView3, imageStampImageView4, imageStampImageView5;
    /**
     * Defaults to the empty string so the trim().length() checks stay safe when no extra was
     * passed. Every request, chat, report and share action is skipped while it is blank.
     */
    String uuid = "";
    LinearLayout imageCountTabLinearLayout;
    Context mContext;
    /**
     * Assigned only in configureUiAsProfile, so it stays null until a successful API reply
     * arrives.
     */
    HfProfile hfProfile;
    /**
     * Index of the displayed image. It is reset to 0 when a profile is shown and kept between 0
     * and size - 1 by the next and previous handlers.
     */
    private int currentImage;
    private FirebaseFirestore firebaseFirestoreDb;
    TextView locationNameTxt, nameAgeTxt;
    private FirebaseAnalytics mFirebaseAnalytics;
    LinearLayout bannerAdBottomLinearLayout, bannerAdCenterLinearLayout, bannerAdTopLinearLayout;
    CardView bannerAdTopCardView;
    /**
     * Each AdView is created only when its Config flags allow it; otherwise it stays null.
     */
    public AdView bottomAdView, centerAdView, topAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Kept so the anonymous Volley, Firestore and swipe callbacks can reach the activity for
        // Toasts and Glide, where "this" would be the listener.
        mContext = this;
        // Must run before the request or the ad setup, because both of them write into the view
        // fields resolved here.
        findViews();
        firebaseFirestoreDb = FirebaseFirestore.getInstance();

        // getExtras() is null when the activity was started without extras; the exception is
        // caught and uuid stays "".
        try {
            uuid = getIntent().getExtras().getString(Config.UUID_KEY, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With a blank or whitespace-only uuid no request is made, and the screen keeps its layout
        // defaults.
        if (uuid.trim().length() > 0) {
            getProfileFromApi(uuid);
        }

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Right swipe goes to the previous image and left swipe to the next, like turning pages.
        // The click handlers ignore their View argument, so null is passed.
        profileImageView.setOnTouchListener(new OnSwipeTouchListener(ProfileActivity.this) {
            public void onSwipeTop() {
                Common.debugToast("Top Swipe");
            }

            public void onSwipeRight() {
                previousImageOnClick(null);
                Common.debugToast("Right Swipe");
            }

            public void onSwipeLeft() {
                nextImageOnClick(null);
                Common.debugToast("Left Swipe");
            }

            public void onSwipeBottom() {
                Common.debugToast("Bottom Swipe");
            }

        });

        // Ad setup does not depend on the profile, so it runs while the request is still in
        // flight.
        configureBannerAds();
    }

    public void backOnClick(View view) {
        onBackPressed();
    }

    /**
     * Runs from the Volley response listener on the main thread and stores the parsed profile for
     * later image navigation.
     */
    private void configureUiAsProfile(HfProfile hfProfile) {
        this.hfProfile = hfProfile;

        // With no images the default drawable is shown; updateImageStampRow then hides the whole
        // indicator row and the arrows for a count of 0.
        if(hfProfile.getImages().size()>0) {
            currentImage=0;
            // The reply can arrive after the user has left the screen, and Glide refuses to start
            // a load for a destroyed activity, so the load is skipped in that case.
            if (!isFinishing() && !isDestroyed()) {
                Glide
                        .with(mContext)
                        .load(hfProfile.getImages().get(currentImage))
                        .placeholder(R.drawable.blank_image)
                        .error(R.drawable.image_break)
                        .into(profileImageView);
            }
        } else {
            profileImageView.setImageDrawable(mContext.getDrawable(R.drawable.defaultprofile));
        }
        updateImageStampRow(hfProfile, currentImage);


        // Age is appended only when it is at least 18 and the current user has not chosen to hide
        // ages. A missing age is stored as -1 and falls through to the title alone; a title with
        // age 25 gives "Title, 25".
        if(hfProfile.getAge()>=18 && !Common.hfUser.isHideAge())
        {
            nameAgeTxt.setText(hfProfile.getTitle()+", "+hfProfile.getAge());
        }
        else
        {
            nameAgeTxt.setText(hfProfile.getTitle());

        }
        // Any city other than "Unknown", compared case-insensitively, is shown as is. Only the
        // unknown case falls back to distance.
        if(hfProfile.getCity().compareToIgnoreCase("Unknown")!=0) {
            locationNameTxt.setText(hfProfile.getCity());
        }
        else
        {
            // The distance is shown only above 1, so 0, 1 and the -1 stored for a missing value
            // leave the label empty. A distance of 12 gives "12 " followed by the localized
            // km_away text.
            if(hfProfile.getDistance()>1 && !Common.hfUser.isHideDistance()) {
                locationNameTxt.setText( (int)(hfProfile.getDistance()) + " " + getString(R.string.km_away));
            }
            else
            {
                locationNameTxt.setText("");
            }
        }


        aboutTextView.setText(hfProfile.getAbout());
        // The share label is formatted with the profile's title, even when the label is hidden
        // below.
        shareUserProfileTextView.setText(getString(R.string.share_username_profile,hfProfile.getTitle()));
        // Both share labels appear or disappear together, depending on whether the profile allows
        // deeplink sharing.
        if(hfProfile.isDeeplinkShareable()) {
            shareProfileTextView.setVisibility(View.VISIBLE);
            shareUserProfileTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            shareUserProfileTextView.setVisibility(View.GONE);
            shareProfileTextView.setVisibility(View.GONE);
        }

        debugTextView.setVisibility(View.GONE);
    }

    /**
     * First every stamp is reset to INVISIBLE and every arrow to VISIBLE. The count switch then
     * sets the stamps at or beyond the image count to GONE, so the row shrinks to that many slots,
     * and the index switch shows only the current slot. For 3 images with current 1, stamps 0 and
     * 2 are invisible but keep their space, stamp 1 is visible, and stamps 3 to 5 are gone.
     */
    private  void updateImageStampRow(HfProfile hfProfile, int currentImage){
        int totalImagesCount = hfProfile.getImages().size();

        //Hide all six image stamps
        imageStampImageView0.setVisibility(View.INVISIBLE);
        imageStampImageView1.setVisibility(View.INVISIBLE);
        imageStampImageView2.setVisibility(View.INVISIBLE);
        imageStampImageView3.setVisibility(View.INVISIBLE);
        imageStampImageView4.setVisibility(View.INVISIBLE);
        imageStampImageView5.setVisibility(View.INVISIBLE);

        //Show top navigation left and right arrows
        nextImageView.setVisibility(View.VISIBLE);
        preImageView.setVisibility(View.VISIBLE);
        nextImageTextView.setVisibility(View.VISIBLE);
        preImageTextView.setVisibility(View.VISIBLE);

        // With 0 or 1 image there is nothing to page through, so the arrows are hidden. With more
        // than six images the whole row is hidden, because there are only six stamps, but the
        // arrows stay.
        switch(totalImagesCount){
            case 0:
                imageCountTabLinearLayout.setVisibility(View.INVISIBLE);
                //Hide all six image stamps
                imageStampImageView0.setVisibility(View.GONE);
                imageStampImageView1.setVisibility(View.GONE);
                imageStampImageView2.setVisibility(View.GONE);
                imageStampImageView3.setVisibility(View.GONE);
                imageStampImageView4.setVisibility(View.GONE);
                imageStampImageView5.setVisibility(View.GONE);

                //Hide top navigation left and right arrows
                nextImageView.setVisibility(View.INVISIBLE);
                preImageView.setVisibility(View.INVISIBLE);
                nextImageTextView.setVisibility(View.INVISIBLE);
                preImageTextView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                imageCountTabLinearLayout.setVisibility(View.VISIBLE);
                imageStampImageView1.setVisibility(View.GONE);
                imageStampImageView2.setVisibility(View.GONE);
                imageStampImageView3.setVisibility(View.GONE);
                imageStampImageView4.setVisibility(View.GONE);
                imageStampImageView5.setVisibility(View.GONE);

                //Hide top navigation left and right arrows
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
            default:
                imageCountTabLinearLayout.setVisibility(View.INVISIBLE);

        }

        // An index with no matching image, or one above 5, hides the whole row rather than leaving
        // a stamp lit for an image that does not exist.
        switch(currentImage)
        {
            case 0:
                if(0<totalImagesCount) {
                    imageStampImageView0.setVisibility(View.VISIBLE);
                }
                else
                {
                    imageCountTabLinearLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case 1:
                if(1<totalImagesCount) {
                    imageStampImageView1.setVisibility(View.VISIBLE);
                }
                else
                {
                    imageCountTabLinearLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case 2:
                if(2<totalImagesCount) {
                    imageStampImageView2.setVisibility(View.VISIBLE);
                }
                else
                {
                    imageCountTabLinearLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case 3:
                if(3<totalImagesCount) {
                    imageStampImageView3.setVisibility(View.VISIBLE);
                }
                else
                {
                    imageCountTabLinearLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case 4:
                if(4<totalImagesCount) {
                    imageStampImageView4.setVisibility(View.VISIBLE);
                }
                else
                {
                    imageCountTabLinearLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case 5:
                if(5<totalImagesCount) {
                    imageStampImageView5.setVisibility(View.VISIBLE);
                }
                else
                {
                    imageCountTabLinearLayout.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                imageCountTabLinearLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * findViewById searches the content view, so this must run after setContentView in onCreate.
     */
    private void findViews() {
        profileImageView = findViewById(R.id.profileImageView);
        usernameTextView = findViewById(R.id.usernameTextView);
        nameAgeTxt = findViewById(R.id.nameAgeTxt);
        locationNameTxt = findViewById(R.id.locationNameTxt);
        aboutTextView = findViewById(R.id.aboutTextView);
        shareUserProfileTextView = findViewById(R.id.shareUserProfileTextView);
        shareProfileTextView = findViewById(R.id.shareProfileTextView);
        reportUserTextView = findViewById(R.id.reportUserTextView);
        chatButton = findViewById(R.id.chatButton);
        debugTextView = findViewById(R.id.debugTextView);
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
        bannerAdTopLinearLayout = findViewById(R.id.bannerAdTopLinearLayout);
        bannerAdTopCardView = findViewById(R.id.bannerAdTopCardView);
        bannerAdCenterLinearLayout = findViewById(R.id.bannerAdCenterLinearLayout);
        bannerAdBottomLinearLayout = findViewById(R.id.bannerAdBottomLinearLayout);
    }

    /**
     * Each tap makes a new random deeplink uuid, so every share creates a separate Firestore
     * document. That document records the shown profile, the sharer's own uuid, the creation time
     * and an access count starting at 0.
     */
    public void shareUserProfileOnClick(View view){
        if(uuid.trim().length() > 0){
            HfDeeplink hfDeeplink = new HfDeeplink();
            hfDeeplink.setUuid(UUID.randomUUID().toString());
            hfDeeplink.setProfileUuid(uuid);
            hfDeeplink.setCreated(new Date());
            hfDeeplink.setTotalAccessedCounts(0);
            hfDeeplink.setSelfProfileUuid(Common.hfUser.getUuid());

            addDeepLinkToFireStoreDb(hfDeeplink);

        }
    }

    /**
     * A null deeplink or one with a blank uuid is ignored without feedback. The deeplink's uuid is
     * used as the document id, so set() writes the whole object under that id.
     */
    public void addDeepLinkToFireStoreDb(final HfDeeplink hfDeeplink) {
        if (hfDeeplink != null) {
            if (hfDeeplink.getUuid().trim().length() > 0) {
                firebaseFirestoreDb.collection("deeplinks").document(hfDeeplink.getUuid())
                        .set(hfDeeplink)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Common.debugToast("New DeepLink is Added.");
                                // The share intent waits for the success callback, so a shared
                                // link never refers to a document that failed to save.
                                shareTheDeepLink(hfDeeplink);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Common.debugToast( "Error adding Deeplink:"+e);
                                Toast.makeText(mContext, getResources().getString(R.string.network_error_try_again), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }
    }

    private void shareTheDeepLink(HfDeeplink hfDeeplink) {
        // The link is the configured server base followed directly by the deeplink uuid. The
        // message is the localized text naming the sharer, then ", " and the link.
        String sharingPlatformUrl = Config.deepLinkServerUrl+hfDeeplink.getUuid();
        Intent sendIntent = new Intent();

        String message = getString(R.string.username_shared_this_profile_share_your_thoughts_and_connect, Common.hfUser.getFullName());
        message=message+", "+sharingPlatformUrl;

        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("text/plain");
        // A plain-text ACTION_SEND lets the system offer the apps that can receive shared text.
        startActivity(sendIntent);

    }

    /**
     * The toast shows on every call, but the index only moves when there is more than one image.
     * It wraps from the last image to the first: with 3 images, index 2 becomes 3 and then 0.
     */
    public void nextImageOnClick(View view){
        Toast.makeText(mContext,"Next Image", Toast.LENGTH_SHORT).show();
        if(hfProfile!=null) {
            if (hfProfile.getImages().size() > 1) {
                currentImage++;
                if (currentImage >= hfProfile.getImages().size()) {
                    currentImage = 0;
                }
                Glide
                        .with(mContext)
                        .load(hfProfile.getImages().get(currentImage))
                        .placeholder(R.drawable.blank_image)
                        .error(R.drawable.image_break)
                        .into(profileImageView);
                updateImageStampRow(hfProfile, currentImage);
            }
        }
    }

    /**
     * Wraps from the first image to the last: with 3 images, index 0 becomes -1 and then 2.
     */
    public void previousImageOnClick(View view){
        Toast.makeText(mContext,"Previous Image", Toast.LENGTH_SHORT).show();
        if(hfProfile!=null) {
            if (hfProfile.getImages().size() > 1) {
                currentImage--;
                if (currentImage < 0) {
                    currentImage = hfProfile.getImages().size() - 1;
                }
                Glide
                        .with(mContext)
                        .load(hfProfile.getImages().get(currentImage))
                        .placeholder(R.drawable.blank_image)
                        .error(R.drawable.image_break)
                        .into(profileImageView);
                updateImageStampRow(hfProfile, currentImage);
            }
        }
    }

    /**
     * ChatActivity receives the id that Common.getCombinedUuid builds from both users' uuids under
     * UUID_KEY, not the profile uuid itself. Nothing happens when no user is signed in to Common.
     */
    public void chatOnClick(View view) {
        if (uuid.trim().length() > 0) {
            if (Common.hfUser != null) {
                String chatUid = Common.getCombinedUuid(uuid, Common.hfUser.getUuid().trim());
                Intent intent = new Intent(ProfileActivity.this, ChatActivity.class);
                intent.putExtra(Config.UUID_KEY, chatUid);
                startActivity(intent);
            }
        }
    }

    /**
     * The report screen gets the raw profile uuid under the same UUID_KEY.
     */
    public void reportUserOnClick(View view) {
        if (uuid.trim().length() > 0) {
            Intent intent = new Intent(ProfileActivity.this, ReportUserActivity.class);
            intent.putExtra(Config.UUID_KEY, uuid);
            startActivity(intent);
        }
    }

    /**
     * The uuid is appended as is to the configured profile endpoint.
     */
    private void getProfileFromApi(String uuid) {
        String endPointUrl= Config.profileApiUrl+uuid;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, endPointUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only a trimmed, case-sensitive "OK" in msg is parsed; any other value shows
                    // a toast and the screen stays unfilled.
                    if (response.getString("msg").trim().compareTo("OK") == 0) {
                        JSONObject jsonProfileObject = response.getJSONObject("data");
                        HfProfile profile = new HfProfile();
                        // The keys read with plain getters are required: a missing one throws
                        // JSONException, the catch below only prints it, and configureUiAsProfile
                        // is never reached.
                        profile.setUuid(jsonProfileObject.getString("uuid"));
                        profile.setTitle(jsonProfileObject.getString("title"));
                        profile.setAbout(jsonProfileObject.getString("about"));
                        profile.setLiked(jsonProfileObject.getBoolean("liked"));
                        profile.setSuperLiked(jsonProfileObject.getBoolean("superLiked"));
                        // Age and distance are optional and stored as -1 when absent;
                        // configureUiAsProfile hides both in that case.
                        if (jsonProfileObject.has("age")) {
                            profile.setAge(jsonProfileObject.getInt("age"));
                        } else {
                            profile.setAge(-1);
                        }
                        if(jsonProfileObject.has("distance")){
                            // getInt truncates a fractional JSON number, so a distance of 3.7 is
                            // stored as 3.
                            profile.setDistance(jsonProfileObject.getInt("distance"));
                        } else {
                            profile.setDistance(-1);
                        }
                        profile.setActive(jsonProfileObject.getBoolean("active"));
                        profile.setSnoozed(jsonProfileObject.getBoolean("snoozed"));

                        // Images are added in server order, and that order defines the indexes
                        // used for navigation and the stamp row.
                        JSONArray imagesArray = jsonProfileObject.getJSONArray("images");
                        for (int j = 0; j < imagesArray.length(); j++) {
                            profile.getImages().add(imagesArray.getString(j));
                        }

                        configureUiAsProfile(profile);
                    } else {
                        Toast.makeText(mContext, "Network Error, Try Again", Toast.LENGTH_SHORT).show();
                        Common.debugToast(response.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport or HTTP error the stack trace is printed and a toast is shown;
                // the screen keeps its defaults.
                error.printStackTrace();
                Toast.makeText(mContext, "Some Network Failure, Try Again", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The session token is sent with the "PmToken " prefix.
                headers.put("authorizationtoken", "PmToken " + Common.tokenId);
                headers.put("huid", Common.currentFirebaseUser.getUid());
                headers.put("random", Common.hfUser.getUuid());

                // Writes the signed-in user's uid to the debug log.
                Log.d(TAG, "UID:" + Common.currentFirebaseUser.getUid());

                headers.put("Content-Language", "en-US");
                return headers;
            }
        };
        // Access the RequestQueue through your singleton class.
        MySingleton.getInstance(ProfileActivity.this).addToRequestQueue(jsonObjectRequest);

    }



    /**
     * One AdRequest is built and used for all three banners. Each banner needs both the global
     * showBanner flag and its own position flag; otherwise its container is set to GONE so it
     * takes no space.
     */
    private void configureBannerAds(){
        // Initialize AdMob
        MobileAds.initialize(this, Config.AD_MOB_APP_ID);

        //Prepare Ad Request
        AdRequest adRequest = new AdRequest.Builder().build();

        //Configure Bottom Ad
        if(Config.showBanner && Config.showBottomBannerProfile){
            bannerAdBottomLinearLayout.setVisibility(View.VISIBLE);
            //Create Bottom AdView
            bottomAdView = new AdView(mContext);
            bottomAdView.setAdUnitId(Config.bottomBannerAdMobAdId);
            bottomAdView.setAdSize(AdSize.SMART_BANNER);
            bannerAdBottomLinearLayout.addView(bottomAdView);
            bottomAdView.loadAd(adRequest);
            // The listener is attached after loadAd, and its callbacks do nothing.
            bottomAdView.setAdListener(new AdListener(){
                public void onAdLoaded() {
                }

                public void onAdFailedToLoad(int errorCode) {
                }

                public void onAdOpened() {
                }

                public void onAdLeftApplication() {
                }

                public void onAdClosed() {
                }

                public void onAdClicked() {
                }
            });

        } else {
            bannerAdBottomLinearLayout.setVisibility(View.GONE);
        }

        //Configure Center Ad
        if(Config.showBanner && Config.showCenterBannerProfile){
            bannerAdCenterLinearLayout.setVisibility(View.VISIBLE);
            //Create Center AdView
            centerAdView = new AdView(mContext);
            centerAdView.setAdUnitId(Config.centerBannerAdMobAdId);
            centerAdView.setAdSize(AdSize.SMART_BANNER);
            bannerAdCenterLinearLayout.addView(centerAdView);
            centerAdView.loadAd(adRequest);
            // As with the bottom banner, every callback is empty.
            centerAdView.setAdListener(new AdListener(){
                public void onAdLoaded() {
                }

                public void onAdFailedToLoad(int errorCode) {
                }

                public void onAdOpened() {
                }

                public void onAdLeftApplication() {
                }

                public void onAdClosed() {
                }

                public void onAdClicked() {
                }
            });
        } else {
            bannerAdCenterLinearLayout.setVisibility(View.GONE);
        }

        //Configure Top Ad
        if(Config.showBanner && Config.showTopBannerProfile){
            // The top banner also toggles its surrounding CardView, so an empty card frame is
            // never shown when the banner is off.
            bannerAdTopCardView.setVisibility(View.VISIBLE);
            bannerAdTopLinearLayout.setVisibility(View.VISIBLE);
            //Create Top AdView
            topAdView = new AdView(mContext);
            topAdView.setAdUnitId(Config.topBannerAdMobAdId);
            topAdView.setAdSize(AdSize.SMART_BANNER);
            bannerAdTopLinearLayout.addView(topAdView);
            topAdView.loadAd(adRequest);
            // Empty callbacks, matching the other two banners.
            topAdView.setAdListener(new AdListener(){
                public void onAdLoaded() {
                }

                public void onAdFailedToLoad(int errorCode) {
                }

                public void onAdOpened() {
                }

                public void onAdLeftApplication() {
                }

                public void onAdClosed() {
                }

                public void onAdClicked() {
                }
            });
        } else {
            bannerAdTopCardView.setVisibility(View.GONE);
            bannerAdTopLinearLayout.setVisibility(View.GONE);
        }
    }

}
