/*
 * Shows the signed-in user's notices as a horizontal strip of new friends and a vertical list of
 * chats, with optional banner and interstitial ads. onCreate finds the views, builds both adapters
 * and, when Common.hfUser is set, listens to that user's Firestore document. Each snapshot is
 * compared with the shared Common.hfUser, and only a changed notice map triggers
 * fetchConversationsAndUpdateGui, which splits the map into the two lists and redraws them.
 * onResume rebuilds the lists too, and onDestroy removes the listener. The new-friends list always
 * gets a promotional notice, so its visible count is one less than its size.
 */
package com.quavidor.hellofriend;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.quavidor.hellofriend.adapters.ChatsListItemAdapter;
import com.quavidor.hellofriend.adapters.NewFriendsListItemAdapter;
import com.quavidor.hellofriend.models.HfNotice;
import com.quavidor.hellofriend.models.HfUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

public class FriendsActivity extends AppCompatActivity {

    public static final String TAG = "FriendsActivity";

    /**
     * Handle for the Firestore snapshot listener; it stays null when no user was known in
     * onCreate, and onDestroy checks for that before removing it.
     */
    ListenerRegistration listenerRegistration;

    TextView newFriendsHeadingTextView;
    TextView messagesHeadingTextView;

    CardView newFriendsCardView;
    CardView bannerAdTopCardView;
    CardView bannerAdCenterCardView;
    CardView bannerAdBottomCardView;
    LinearLayout bannerAdTopLinearLayout;
    LinearLayout bannerAdCenterLinearLayout;
    LinearLayout bannerAdBottomLinearLayout;

    /**
     * Both lists are replaced with new ArrayList objects on every rebuild and handed to the
     * adapters through updateList, so the adapters do not keep working on the lists they were
     * constructed with.
     */
    List<HfNotice> hfChatsList;
    List<HfNotice> hfNewFriendsList;

    NewFriendsListItemAdapter newFriendsListItemAdapter;
    ChatsListItemAdapter chatsListItemAdapter;

    private RecyclerView chatsRecyclerView;
    private RecyclerView newFriendsRecyclerView;

    Context context;

    private FirebaseFirestore firebaseFirestoreDb;

    ImageView showNewFriendsListImageView;
    private FirebaseAnalytics mFirebaseAnalytics;

    public AdView topAdView;
    public AdView centerAdView;
    public AdView bottomAdView;

    /**
     * Only created when Config.showInterstitial is true; displayInterstitialAd returns before
     * touching it when that flag is false.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        overridePendingTransition(R.anim.enter, R.anim.exit);

        context =this;

        // Must run before the adapters and layout managers are attached below, since the
        // RecyclerView fields are null until findViews assigns them.
        findViews();
        listenerRegistration = null;
        hfChatsList = new ArrayList<>();
        // The new-friends list begins with the promotional notice here as well, so the first frame
        // matches what fetchConversationsAndUpdateGui later builds.
        hfNewFriendsList = new ArrayList<>();

        // Adding the promotional event in lieu of real new friends
        hfNewFriendsList.add(Common.getPromotionHfNotice());

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        firebaseFirestoreDb = FirebaseFirestore.getInstance();

        // Starts loading the interstitial early so an ad can be ready by the time
        // displayInterstitialAd asks for it.
        configureInterstialAd();

        chatsListItemAdapter = new ChatsListItemAdapter(hfChatsList, context);
        newFriendsListItemAdapter = new NewFriendsListItemAdapter(hfNewFriendsList, context);

        newFriendsRecyclerView.removeAllViews();
        // The new-friends strip scrolls sideways, while the chats list below uses the default
        // vertical layout.
        newFriendsRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        newFriendsRecyclerView.setAdapter(newFriendsListItemAdapter);

        chatsRecyclerView.removeAllViews();
        chatsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        chatsRecyclerView.setAdapter(chatsListItemAdapter);

        configureBannerAds();

        // Without a user there is no document to watch; the lists are still filled from onResume,
        // holding only the promotional notice.
        if(Common.hfUser!=null) {
            // Listens on users/<uuid>; Firestore sends the current document first and then one
            // event per change, all delivered to this anonymous listener.
            this.listenerRegistration = firebaseFirestoreDb.collection("users").document(Common.hfUser.getUuid()).addSnapshotListener(
                    new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException exception) {
                            // A failed listen arrives with a null snapshot and an exception; such
                            // events are passed over here.
                            if (snapshot != null) {
                                // toObject yields null when the document does not exist, so a
                                // deleted user document changes nothing.
                                HfUser hfUserFromListener = snapshot.toObject(HfUser.class);
                                if (hfUserFromListener != null) {
                                    Common.debugToast("Updates Found in Listener");
                                    updateMessagesAndNewFriendsListIfUpdatesFound(hfUserFromListener);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Decides whether a snapshot differs from Common.hfUser in a way the lists show: a different
     * number of senders, a sender missing from the old map, or a different author, content or sent
     * time in a sender's message. For example, old keys {A, B} and new keys {A, C} have equal
     * sizes, but C is not in the old map, so the user is replaced and the lists are redrawn. It
     * relies on Common.hfUser being non-null, as it was when the listener was registered.
     */
    private void updateMessagesAndNewFriendsListIfUpdatesFound(HfUser hfUserFromListener) {
        if(hfUserFromListener.getHfNoticeMap().keySet().size() != Common.hfUser.getHfNoticeMap().keySet().size()){
            Common.hfUser = hfUserFromListener;
            fetchConversationsAndUpdateGui();
        }
        else{
            // With equal sizes, a single new key is enough to detect a swapped sender, because one
            // key added means one key removed.
            Iterator<String> it = hfUserFromListener.getHfNoticeMap().keySet().iterator();
            boolean found = false;
            while(it.hasNext()){
                String senderUuid = it.next();
                if(!Common.hfUser.getHfNoticeMap().keySet().contains(senderUuid)){
                    Common.hfUser = hfUserFromListener;
                    fetchConversationsAndUpdateGui();
                    found =true;
                    break;
                }
                else{
                    // Compares the three message fields one sender at a time; the first difference
                    // stops the loop so the lists are rebuilt only once per snapshot.
                    if((!hfUserFromListener.getHfNoticeMap().get(senderUuid).getHfMessage().getAuthorUuid().equals(Common.hfUser.getHfNoticeMap().get(senderUuid).getHfMessage().getAuthorUuid())) ||
                            (!hfUserFromListener.getHfNoticeMap().get(senderUuid).getHfMessage().getContent().equals(Common.hfUser.getHfNoticeMap().get(senderUuid).getHfMessage().getContent())) ||
                            (hfUserFromListener.getHfNoticeMap().get(senderUuid).getHfMessage().getSentTime().compareTo(Common.hfUser.getHfNoticeMap().get(senderUuid).getHfMessage().getSentTime()) != 0)){
                        Common.hfUser = hfUserFromListener;
                        fetchConversationsAndUpdateGui();
                        found =true;
                        break;
                    }
                }


            }
            // No visible change was found, yet the snapshot is still stored so later comparisons
            // and rebuilds use the newest copy, without a redraw.
            if(!found) {
                Common.hfUser = hfUserFromListener;
            }
        }
    }

    /**
     * Rebuilds both lists from Common.hfUser's notice map by type, then sorts and pushes each list
     * to its adapter and headings.
     */
    private void fetchConversationsAndUpdateGui() {

        hfChatsList = new ArrayList<>();
        hfNewFriendsList = new ArrayList<>();

        // Adding promotional new conversation to the list of new conversations
        hfNewFriendsList.add(Common.getPromotionHfNotice());


        // A null user or an empty map leaves the chats list empty and the new-friends list holding
        // only the promotional notice.
        if(Common.hfUser!=null && Common.hfUser.getHfNoticeMap().keySet().size() > 0){

            Iterator<String> it = Common.hfUser.getHfNoticeMap().keySet().iterator();
            while(it.hasNext()){
                String senderUuid = it.next();
                HfNotice hfNotice = Common.hfUser.getHfNoticeMap().get(senderUuid);
                // Type 0 marks a new friend; everything else is a chat
                if(hfNotice.getType() == 0){
                    hfNewFriendsList.add(hfNotice);
                }
                else{
                    hfChatsList.add(hfNotice);
                }
            }
        }

        // Both refresh methods read the fields just reassigned above, so they must run after the
        // loop.
        refreshChatsListView();
        refreshNewFriendsListView();
    }

    @Override
    public void onResume(){
        super.onResume();
        fetchConversationsAndUpdateGui();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(listenerRegistration!=null){
            listenerRegistration.remove();
        }
    }

    /**
     * Sorts by HfNotice's natural ordering before handing the list to the adapter, so rows appear
     * in that order.
     */
    private void refreshChatsListView(){

        Collections.sort(hfChatsList);
        chatsListItemAdapter.updateList(hfChatsList);

        // Handling the messages heading text
        if(hfChatsList.size()>0){
            // The heading carries a count only when there is at least one chat; otherwise the
            // plain heading is used.
            messagesHeadingTextView.setText(getString(R.string.messages_with_count, hfChatsList.size()));
        }
        else{
            messagesHeadingTextView.setText(getString(R.string.messages));
        }

    }

    /**
     * The promotional notice is always counted in the size, so a size of 1 means no real new
     * friends and gets the plain heading. A size of 3 shows a count of 2 through size() - 1.
     */
    private void refreshNewFriendsListView(){
        Collections.sort(hfNewFriendsList);
        newFriendsListItemAdapter.updateList(hfNewFriendsList);

        // Handling text and the list container display
        if(hfNewFriendsList.size() == 1){
            newFriendsCardView.setVisibility(View.VISIBLE);
            newFriendsHeadingTextView.setVisibility(View.VISIBLE);
            newFriendsRecyclerView.setVisibility(View.VISIBLE);
            newFriendsHeadingTextView.setText(getString(R.string.new_friends));
            // Each refresh resets the arrow to up and shows the strip, undoing any collapse made
            // through showNewFriendsList.
            showNewFriendsListImageView.setImageDrawable(getDrawable(R.drawable.ic_up));
            newFriendsRecyclerView.setVisibility(View.VISIBLE);
        }
        else if(hfNewFriendsList.size() > 1){
            newFriendsCardView.setVisibility(View.VISIBLE);
            newFriendsHeadingTextView.setVisibility(View.VISIBLE);
            newFriendsRecyclerView.setVisibility(View.VISIBLE);
            newFriendsHeadingTextView.setText(getString(R.string.new_friends_with_count, hfNewFriendsList.size() - 1));
            showNewFriendsListImageView.setImageDrawable(getDrawable(R.drawable.ic_up));
            newFriendsRecyclerView.setVisibility(View.VISIBLE);
        }
        else{
            newFriendsCardView.setVisibility(View.GONE);
            newFriendsHeadingTextView.setVisibility(View.GONE);
            newFriendsRecyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * Click handler with a View parameter for use from the layout; it toggles the strip and flips
     * the arrow. isShown is also false when a parent is hidden, in which case this branch shows
     * the list.
     */
    public void showNewFriendsList(View view){
        if(newFriendsRecyclerView.isShown()){
            showNewFriendsListImageView.setImageDrawable(getDrawable(R.drawable.ic_down));
            newFriendsRecyclerView.setVisibility(View.GONE);
        }
        else{
            showNewFriendsListImageView.setImageDrawable(getDrawable(R.drawable.ic_up));
            newFriendsRecyclerView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Binds every view field used elsewhere in this class; showNewFriendsList and the refresh
     * methods depend on these being non-null.
     */
    private void findViews(){
        chatsRecyclerView = findViewById(R.id.chatsRecyclerView);
        newFriendsRecyclerView = findViewById(R.id.newFriendsRecyclerView);
        showNewFriendsListImageView = findViewById(R.id.showNewFriendsListImageView);
        bannerAdTopLinearLayout = findViewById(R.id.bannerAdTopLinearLayout);
        bannerAdTopCardView = findViewById(R.id.bannerAdTopCardView);
        bannerAdCenterLinearLayout = findViewById(R.id.bannerAdCenterLinearLayout);
        bannerAdCenterCardView = findViewById(R.id.bannerAdCenterCardView);
        bannerAdBottomLinearLayout = findViewById(R.id.bannerAdBottomLinearLayout);
        bannerAdBottomCardView = findViewById(R.id.bannerAdBottomCardView);
        newFriendsHeadingTextView = findViewById(R.id.newFriendsHeadingTextView);
        messagesHeadingTextView = findViewById(R.id.messagesHeadingTextView);
        newFriendsCardView = findViewById(R.id.newFriendsCardView);

    }

    /**
     * Both buttons leave the screen the same way, through onBackPressed and its exit animation.
     */
    public void matchMakerOnClick(View view){
        onBackPressed();
    }

     public void backOnClick(View view){
        onBackPressed();
     }

     @Override
     public void onBackPressed(){
         super.onBackPressed();
         overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
     }

    /**
     * Initialises the ads SDK and builds one AdRequest that all three banners share. Each banner
     * is created only when Config.showBanner and its own position flag are both true; otherwise
     * its card and container are set to GONE so they take no space.
     */
    private void configureBannerAds(){

        MobileAds.initialize(FriendsActivity.this, Config.AD_MOB_APP_ID);
        final AdRequest adRequest = new AdRequest.Builder().build();

        // The AdView is made in code, given its unit id and size, and added to its container
        // before loadAd is called.
        if(Config.showBanner && Config.showBottomBannerFriends){
            bannerAdBottomCardView.setVisibility(View.VISIBLE);
            bannerAdBottomLinearLayout.setVisibility(View.VISIBLE);

            bottomAdView = new AdView(context);

            bottomAdView.setAdUnitId(Config.bottomBannerAdMobAdId);
            bottomAdView.setAdSize(AdSize.SMART_BANNER);
            bannerAdBottomLinearLayout.addView(bottomAdView);
            bottomAdView.loadAd(adRequest);

            bottomAdView.setAdListener(new AdListener(){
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
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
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
            });
        }
        else{
            bannerAdBottomLinearLayout.setVisibility(View.GONE);
            bannerAdBottomCardView.setVisibility(View.GONE);
        }

        // Same steps as the bottom banner, using the center unit id and container.
        if(Config.showBanner && Config.showCenterBannerFriends){
            bannerAdCenterCardView.setVisibility(View.VISIBLE);
            bannerAdCenterLinearLayout.setVisibility(View.VISIBLE);

            centerAdView = new AdView(context);

            centerAdView.setAdUnitId(Config.centerBannerAdMobAdId);
            centerAdView.setAdSize(AdSize.SMART_BANNER);
            bannerAdCenterLinearLayout.addView(centerAdView);
            centerAdView.loadAd(adRequest);

            centerAdView.setAdListener(new AdListener(){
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
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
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
            });
        }
        else{
            bannerAdCenterCardView.setVisibility(View.GONE);
            bannerAdCenterLinearLayout.setVisibility(View.GONE);
        }

        // Same steps again for the top banner and its unit id.
        if(Config.showBanner && Config.showTopBannerFriends){
            bannerAdTopCardView.setVisibility(View.VISIBLE);
            bannerAdTopLinearLayout.setVisibility(View.VISIBLE);

            topAdView = new AdView(context);

            topAdView.setAdUnitId(Config.topBannerAdMobAdId);
            topAdView.setAdSize(AdSize.SMART_BANNER);
            bannerAdTopLinearLayout.addView(topAdView);
            topAdView.loadAd(adRequest);

            topAdView.setAdListener(new AdListener(){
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
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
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
            });
        }
        else{
            bannerAdTopCardView.setVisibility(View.GONE);
            bannerAdTopLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Counts calls in shared preferences and shows the interstitial once the count passes
     * Config.interstitialFreeUsage plus a random value from Common.getRandomIntInRange(0,2). For
     * example, with a limit of 3, a random value of 1 and a stored count of 4, the count becomes
     * 5, and 5 > 4 triggers an attempt. A shown ad resets the count to 0; an ad not yet loaded is
     * logged as a miss and the count keeps growing, so the next call tries again.
     */
    public void displayInterstitialAd(){

        if(!Config.showInterstitial){
            return;
        }

        final String INTERSTITIA_HIT = "interstitital_hit";
        final String INTERSTITIA_MISS = "interstitital_miss";

        SharedPreferences sharedPrefs = getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // A missing key starts the count at 0, so the first call counts as 1.
        long freeUsage = sharedPrefs.getLong("interstitial_free_usage", 0);
        freeUsage++;

        Bundle params = null;
        // The random part is drawn anew on each call, so the threshold shifts between attempts.
        if (Config.interstitialFreeUsage + Common.getRandomIntInRange(0,2) < freeUsage) {
            params = new Bundle();
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, INTERSTITIA_HIT);
                freeUsage = 0;
            } else {
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, INTERSTITIA_MISS);
                Log.d(TAG, "The interstitial wasn't loaded yet.");
            }
            // One analytics event is logged per attempt, with the hit or miss name as its item
            // name.
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
        }

        // The count is written on every call, including the reset to 0; commit writes
        // synchronously.
        sharedPrefs.edit().putLong("interstitial_free_usage", freeUsage).commit();
    }

    /**
     * Loads the first interstitial and reloads a fresh one each time a shown ad is closed, so
     * later calls to displayInterstitialAd can find a loaded ad.
     */
    private void configureInterstialAd(){
        if (Config.showInterstitial) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(Config.interstitialAdMobAdId);
            AdRequest nAdRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(nAdRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    AdRequest nAdRequest = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(nAdRequest);
                }

                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                }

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

            });
        }
    }
}
