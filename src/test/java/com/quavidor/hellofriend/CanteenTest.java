/*
 * Robolectric tests of the swipe screen. Each test builds other users, seeds the signed-in user's
 * card stack, opens CanteenActivity, calls its click handlers directly with a null view, and then
 * checks both the views and the documents read back through Device. Device.settle() is called
 * after any action that writes, before stored state is read. Tests that change static Config
 * values put them back in a finally block so later tests start from the same values.
 */
package com.quavidor.hellofriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.quavidor.hellofriend.models.HfChat;
import com.quavidor.hellofriend.models.HfDeeplink;
import com.quavidor.hellofriend.models.HfNotice;
import com.quavidor.hellofriend.models.HfProfile;
import com.quavidor.hellofriend.models.HfUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class CanteenTest {

    /**
     * The signed-in user, built fresh in setUp; its card stack and counters are changed before
     * openWithProfiles stores it.
     */
    private HfUser me;

    @Before
    public void setUp() throws Exception {
        Device.boot();
        me = Device.signIn("ravi@example.com", "Ravi");
    }

    /**
     * Returns the local object. Changes made to it after this call are not stored, but
     * openWithProfiles still reads them when it builds the card.
     */
    private HfUser storeMatch(String email, String name, int gender, int age) {
        HfUser user = Device.user(email, name, gender, age);
        Device.store(user);
        return user;
    }

    /**
     * Each card gets a fixed age of 25, a fixed city and a distance of 4, so the text shown on a
     * card comes from here and not from the user's own age. The signed-in user is stored and then
     * read back into Common.hfUser, so the activity starts from exactly what storage holds.
     */
    private CanteenActivity openWithProfiles(HfUser... others) {
        for (HfUser other : others) {
            HfProfile profile = new HfProfile();
            profile.setUuid(other.getUuid());
            profile.setTitle(other.getFullName());
            profile.setAge(25);
            profile.setCity("Bengaluru");
            profile.setDistance(4);
            profile.setImages(other.getImages());
            profile.setDeeplinkShareable(other.isDeeplinkShareable());
            me.getProfiles().add(profile);
        }
        Device.store(me);
        Common.hfUser = Device.stored(me.getUuid());
        return Device.open(CanteenActivity.class);
    }

    private static String text(CanteenActivity canteen, int id) {
        return ((TextView) canteen.findViewById(id)).getText().toString();
    }

    @Test
    public void likeAndSendStartsTheConversationAndShowsTheNextProfile() {
        // Two cards are needed so the test can check that the next card appears after a like.
        HfUser priya = storeMatch("priya@example.com", "Priya", HfUser.FEMALE, 25);
        HfUser meera = storeMatch("meera@example.com", "Meera", HfUser.FEMALE, 27);
        // The flag is set after storing, so only the card built from the local object sees it; the
        // last checks expect both share views to be hidden because of it.
        meera.setDeeplinkShareable(false);
        CanteenActivity canteen = openWithProfiles(priya, meera);
        assertEquals("Priya, 25", text(canteen, R.id.nameAgeTxt));
        assertEquals("Bengaluru, 4 km away", text(canteen, R.id.locationNameTxt));

        // A like only opens the message row; nothing is written until sendOnClick.
        canteen.likeOnClick(null);
        assertEquals(View.VISIBLE, canteen.findViewById(R.id.writeMessageLinearLayout).getVisibility());
        ((EditText) canteen.findViewById(R.id.messageEditText)).setText("Hello Priya");
        canteen.sendOnClick(null);
        Device.settle();

        // The chat document and the match's notice are both keyed by the combined uuid of the two
        // users.
        String chatId = Common.getCombinedUuid(me.getUuid(), priya.getUuid());
        HfChat chat = FirebaseFirestore.getInstance().collection("conversations").document(chatId).get().getResult().toObject(HfChat.class);
        assertEquals("Hello Priya", chat.getHfMessages().get(0).getContent());
        HfNotice notice = Device.stored(priya.getUuid()).getHfNoticeMap().get(chatId);
        // Type 0 is the new-friend notice, and it carries the sender's name.
        assertEquals(0, notice.getType());
        assertEquals("Ravi", notice.getUsername());
        HfUser stored = Device.stored(me.getUuid());
        assertTrue(stored.getScreeneds().contains(priya.getUuid()));
        // One like and one send together count as a single like used.
        assertEquals(1, stored.getTotalLikesUsed());
        // The second card shows 25, not 27, because openWithProfiles gives every card age 25.
        assertEquals("Meera, 25", text(canteen, R.id.nameAgeTxt));
        assertEquals(View.GONE, canteen.findViewById(R.id.shareUserProfileTextView).getVisibility());
        assertEquals(View.GONE, canteen.findViewById(R.id.shareProfileTextView).getVisibility());
    }

    @Test
    public void likeShowsTheCentreBannerByCanteensOwnFlag() {
        // The profile screen's flag is turned off so that only the swipe screen's own flag can
        // make the banner appear.
        Config.showBanner = true;
        Config.showCenterBannerCanteen = true;
        Config.showCenterBannerProfile = false;
        try {
            CanteenActivity canteen = openWithProfiles(storeMatch("priya@example.com", "Priya", HfUser.FEMALE, 25),
                    storeMatch("meera@example.com", "Meera", HfUser.FEMALE, 27));
            canteen.likeOnClick(null);
            ((EditText) canteen.findViewById(R.id.messageEditText)).setText("Hello Priya");
            canteen.sendOnClick(null);
            Device.settle();
            // After the first like and send, the centre banner is still hidden. It appears on the
            // second like, with an AdView as its first child.
            assertEquals(View.GONE, canteen.findViewById(R.id.bannerAdCenterCardView).getVisibility());
            canteen.likeOnClick(null);
            assertEquals(View.VISIBLE, canteen.findViewById(R.id.bannerAdCenterCardView).getVisibility());
            assertTrue(((android.view.ViewGroup) canteen.findViewById(R.id.bannerAdCenterLinearLayout)).getChildAt(0)
                    instanceof com.google.android.gms.ads.AdView);
        } finally {
            Config.showBanner = false;
            Config.showCenterBannerCanteen = false;
        }
    }

    @Test
    public void passScreensTheProfileAndEndsAllCaughtUp() {
        HfUser priya = storeMatch("priya@example.com", "Priya", HfUser.FEMALE, 25);
        CanteenActivity canteen = openWithProfiles(priya);
        canteen.dislikeOnClick(null);
        Device.settle();
        HfUser stored = Device.stored(me.getUuid());
        assertTrue(stored.getScreeneds().contains(priya.getUuid()));
        assertTrue(stored.getProfiles().isEmpty());
        assertEquals(View.VISIBLE, canteen.findViewById(R.id.allCaughtUpLinearLayout).getVisibility());
    }

    @Test
    public void likeLimitShowsTheTimeLeft() {
        // One more than the normal maximum puts the user over the limit.
        me.setTotalLikesUsed(Config.normalMaxLikes + 1);
        CanteenActivity canteen = openWithProfiles(storeMatch("priya@example.com", "Priya", HfUser.FEMALE, 25));
        canteen.likeOnClick(null);
        String message = Device.popupMessage();
        assertNotNull(message);
        // The countdown is accepted at either 12:00:00 or 11:59:59, so the test still passes if a
        // second passes between the like and the check.
        assertTrue(message, message.contains("12:00:00") || message.contains("11:59:59"));
        assertEquals(View.GONE, canteen.findViewById(R.id.writeMessageLinearLayout).getVisibility());
    }

    @Test
    public void refreshBringsOnlyMatchingUsers() {
        // Each stored candidate except the first fails exactly one filter: wrong age, wrong
        // gender, already screened, already chatting, too far, snoozed or inactive. Only the first
        // candidate may come back.
        me.setInterestedIn(HfUser.FEMALE);
        me.getScreeneds().add("seen@example.com");
        me.getConversationUuids().add(Common.getCombinedUuid(me.getUuid(), "chatting@example.com"));
        CanteenActivity canteen = openWithProfiles();
        assertEquals(View.VISIBLE, canteen.findViewById(R.id.allCaughtUpLinearLayout).getVisibility());
        storeMatch("priya@example.com", "Priya", HfUser.FEMALE, 25);
        storeMatch("old@example.com", "Old", HfUser.FEMALE, 80);
        storeMatch("arjun@example.com", "Arjun", HfUser.MALE, 25);
        storeMatch("seen@example.com", "Seen", HfUser.FEMALE, 25);
        storeMatch("chatting@example.com", "Chatting", HfUser.FEMALE, 25);
        HfUser far = Device.user("far@example.com", "Far", HfUser.FEMALE, 25);
        // Only the latitude is moved, so distance is the only reason this user is left out.
        far.getHfLocation().setLatitude(17.3850);
        Device.store(far);
        HfUser snoozed = Device.user("snoozed@example.com", "Snoozed", HfUser.FEMALE, 25);
        snoozed.setSnoozed(true);
        Device.store(snoozed);
        HfUser inactive = Device.user("inactive@example.com", "Inactive", HfUser.FEMALE, 25);
        inactive.setActive(false);
        Device.store(inactive);

        canteen.refreshOnClick(null);
        Device.settle();

        java.util.List<HfProfile> profiles = Device.stored(me.getUuid()).getProfiles();
        assertEquals(1, profiles.size());
        assertEquals("priya@example.com", profiles.get(0).getUuid());
        assertEquals(View.VISIBLE, canteen.findViewById(R.id.profileLinearLayout).getVisibility());
        assertEquals("Priya, 25", text(canteen, R.id.nameAgeTxt));

        // A second refresh still leaves one card, so a user who is already in the stack is not
        // added again.
        canteen.refreshOnClick(null);
        Device.settle();
        assertEquals(1, Device.stored(me.getUuid()).getProfiles().size());
    }

    @Test
    public void imagesStepWithNextPreviousAndSwipes() {
        CanteenActivity canteen = openWithProfiles(storeMatch("priya@example.com", "Priya", HfUser.FEMALE, 25));
        // Stamps 0 to 2 mark the current image. Next moves 0 to 1, and previous twice goes 1 to 0
        // and then wraps to 2.
        assertEquals(View.VISIBLE, canteen.findViewById(R.id.imageStampImageView0).getVisibility());
        canteen.nextImageOnClick(null);
        assertEquals(View.VISIBLE, canteen.findViewById(R.id.imageStampImageView1).getVisibility());
        assertEquals(View.INVISIBLE, canteen.findViewById(R.id.imageStampImageView0).getVisibility());
        canteen.previousImageOnClick(null);
        canteen.previousImageOnClick(null);
        assertEquals(View.VISIBLE, canteen.findViewById(R.id.imageStampImageView2).getVisibility());

        View photo = canteen.findViewById(R.id.profileImageView);
        long now = android.os.SystemClock.uptimeMillis();
        // The drag moves x from 300 to 50 and y by 4 in 40 ms, so dx = -250 is a left swipe. It
        // moves from image 2 to image 0, the same wrap as next.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 200, 102, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 50, 104, 0));
        assertEquals(View.VISIBLE, canteen.findViewById(R.id.imageStampImageView0).getVisibility());
    }

    @Test
    public void promotionProfileIsLikedWithoutTheLimitOrAMessage() {
        // The user is over the like limit, yet liking the promotion card shows no popup, screens
        // the card and empties the stack.
        me.setTotalLikesUsed(Config.normalMaxLikes + 1);
        CanteenActivity canteen = openWithProfiles(storeMatch("promo@example.com", "Try Gold", HfUser.OTHER, 30));
        Common.hfUser.getProfiles().get(0).setPromotion(true);
        // The flag is set on the shared user after the screen has opened, so the stack is redrawn
        // by hand to show the promotion card.
        canteen.refreshProfilesStack();
        assertEquals("Try Gold", text(canteen, R.id.nameAgeTxt));
        assertEquals(View.GONE, canteen.findViewById(R.id.reportUserTextView).getVisibility());

        canteen.likeOnClick(null);
        Device.settle();
        assertEquals(null, Device.popupMessage());
        assertTrue(Device.stored(me.getUuid()).getScreeneds().contains("promo@example.com"));
        assertEquals(View.VISIBLE, canteen.findViewById(R.id.allCaughtUpLinearLayout).getVisibility());
    }

    @Test
    public void majorUpdateBlocksTheCardAndNoNetworkShowsItsView() {
        long latest = Config.latestGpVersion;
        // Raising the latest version to 8 makes the screen demand an update. The update button
        // then opens the store page for this package, and a like only shows the update popup.
        Config.latestGpVersion = 8;
        try {
            CanteenActivity canteen = openWithProfiles(storeMatch("priya@example.com", "Priya", HfUser.FEMALE, 25));
            assertEquals(View.VISIBLE, canteen.findViewById(R.id.updateAppButton).getVisibility());
            canteen.likeOnClick(null);
            assertEquals(canteen.getString(R.string.kindly_update_your_app_now), Device.popupMessage());
            canteen.updateYourAppOnClick(null);
            assertEquals("market://details?id=com.quavidor.hellofriend", shadowOf(canteen).getNextStartedActivity().getDataString());
        } finally {
            Config.latestGpVersion = latest;
        }
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a newly opened screen shows its internet-error view instead of
        // the cards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CanteenActivity offline = Device.open(CanteenActivity.class);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.internetErrorLinearLayout).getVisibility());
    }

    @Test
    public void refillWithAForgedTokenIsRefused() {
        CanteenActivity canteen = openWithProfiles();
        storeMatch("priya@example.com", "Priya", HfUser.FEMALE, 25);
        // A refill request sent with this token is refused: the stack stays empty and the
        // network-error toast appears.
        Common.tokenId = "forged";
        canteen.refreshOnClick(null);
        Device.settle();
        assertTrue(Device.stored(me.getUuid()).getProfiles().isEmpty());
        assertEquals("Network Error, Try again!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareProfileStoresTheLinkAndSharesIt() {
        HfUser priya = storeMatch("priya@example.com", "Priya", HfUser.FEMALE, 25);
        CanteenActivity canteen = openWithProfiles(priya);
        canteen.shareUserProfileOnClick(null);
        Device.settle();
        Intent share = shadowOf(canteen).getNextStartedActivity();
        String message = share.getStringExtra(Intent.EXTRA_TEXT);
        // The link id is the text after the last '/', and the deeplink document stored under that
        // id names both the shared profile and the user who shared it.
        String linkId = message.substring(message.lastIndexOf('/') + 1);
        HfDeeplink link = FirebaseFirestore.getInstance().collection("deeplinks").document(linkId).get().getResult().toObject(HfDeeplink.class);
        assertEquals(priya.getUuid(), link.getProfileUuid());
        assertEquals(me.getUuid(), link.getSelfProfileUuid());
        assertTrue(message.startsWith("Ravi shared this profile"));
        assertTrue(message.endsWith(", " + Config.deepLinkServerUrl + linkId));
    }

    @Test
    public void incompleteProfileLeadsToEditProfile() {
        // A missing date of birth counts as an incomplete profile, so the like is blocked and OK
        // leads to Edit Profile.
        me.setDob(null);
        CanteenActivity canteen = openWithProfiles(storeMatch("priya@example.com", "Priya", HfUser.FEMALE, 25));
        canteen.likeOnClick(null);
        assertEquals(canteen.getString(R.string.kindly_complete_your_profile_first), Device.popupMessage());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.okButton).performClick();
        assertEquals("EditProfileActivity", Device.nextScreen());
    }

    @Test
    public void snoozedUserSeesTheSnoozedViewUntilBreakingIt() {
        // A snoozed user sees the snoozed view; breaking the snooze clears the stored flag and
        // brings the cards back.
        me.setSnoozed(true);
        CanteenActivity canteen = openWithProfiles(storeMatch("priya@example.com", "Priya", HfUser.FEMALE, 25));
        assertEquals(View.VISIBLE, canteen.findViewById(R.id.snoozedStatusLinearLayout).getVisibility());
        canteen.breakSnoozeOnClick(null);
        Device.settle();
        assertFalse(Device.stored(me.getUuid()).isSnoozed());
        assertEquals(View.VISIBLE, canteen.findViewById(R.id.profileLinearLayout).getVisibility());
    }

    @Test
    public void newMessageSeenByTheListenerPostsANotification() {
        openWithProfiles();
        // A message stored for the signed-in user while the screen is open leads to exactly one
        // posted notification.
        Device.receiveMessage(me.getUuid(), "x", "priya@example.com", "Hi Ravi");
        Device.settle();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void debugScreenAndBackAtTheRoot() {
        CanteenActivity canteen = openWithProfiles();
        canteen.debugOnClick(null);
        DebugActivity debug = (DebugActivity) Device.follow();
        String info = ((TextView) debug.findViewById(R.id.infoTextView)).getText().toString();
        assertTrue(info.contains(Common.currentFirebaseUser.getUid()));
        // The debug text includes the Firebase uid and the token in the form 'PmToken <token>'.
        // Sharing sends the same text with surrounding whitespace trimmed.
        assertTrue(info.contains("'PmToken " + Common.tokenId + "'"));
        debug.shareOnClick(null);
        assertEquals(info.trim(), shadowOf(debug).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // Back on the swipe screen opens ExitActivity, which closes the whole task.
        canteen.onBackPressed();
        assertEquals("ExitActivity", Device.nextScreen());
    }
}
