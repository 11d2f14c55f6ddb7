/*
 * Sets up the device for each Robolectric test and drives the app's screens for the test classes.
 * boot resets the static state shared through Common, Firestore and FirebaseAuth. It then grants
 * permissions and sets the phone identity and a GPS fix before any screen opens. settle is the
 * common wait point: boot, open and follow call it, so main-looper work and queued Volley requests
 * have run before a test reads Firestore or the view tree. The other helpers build, store and read
 * user documents keyed by uuid, and report what the app started or showed; the tests call boot
 * first, in their setup.
 */
package com.quavidor.hellofriend;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.quavidor.backend.BackendServer;
import com.quavidor.hellofriend.models.HfLocation;
import com.quavidor.hellofriend.models.HfMessage;
import com.quavidor.hellofriend.models.HfNotice;
import com.quavidor.hellofriend.models.HfUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The device's part of a run on Robolectric: permissions, the phone's identity, a GPS fix, the
 * backend stand-in, and following the screens the app opens.
 */
public class Device {

    /**
     * Created on the first boot and kept in a static field, so later tests in the same JVM reuse
     * it; boot still calls configureApp on it every time.
     */
    public static BackendServer backend;
    /**
     * The queue the counting listener was attached to; settle compares against it by identity, so
     * each queue instance gets the listener only once.
     */
    private static RequestQueue watchedQueue;
    /**
     * Counts requests queued on the watched queue but not yet finished; settle waits for it to
     * reach zero.
     */
    private static final AtomicInteger requestsInFlight = new AtomicInteger();

    /** Clears the process-wide state that lives on between tests, and points the app at the backend. */
    public static Application boot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseFirestore.getInstance().clear();
        FirebaseAuth.getInstance().signOut();
        // The Common fields are cleared so a test starts signed out; tokenId goes back to an empty
        // string, not null.
        Common.hfUser = null;
        Common.currentFirebaseUser = null;
        Common.hfLocation = null;
        Common.tokenId = "";
        Common.bannedMessages.clear();
        if (backend == null) {
            backend = new BackendServer();
        }
        backend.configureApp();
        // These runtime permissions are granted on the shadow application before any screen is
        // built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // LoginTest expects this id to be stored without the surrounding spaces, so the padded
        // value checks that sign-up trims it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(" 356938035643809 ");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("310150123456789");
        // GPS is enabled and given a last known fix, so a last-known-location lookup on the GPS
        // provider returns these coordinates; user() places profiles at the same point.
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Drains whatever the reset and configureApp queued before the caller continues.
        settle();
        return app;
    }

    /** Runs the main thread until it is idle and every backend request has been answered. */
    public static void settle() {
        // Looked up on every call and compared by identity, so a queue the singleton hands out
        // later also gets the counting listener.
        RequestQueue queue = MySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        if (queue != watchedQueue) {
            watchedQueue = queue;
            queue.addRequestEventListener((request, event) -> {
                // Only queued and finished events change the count; other event kinds leave it as
                // it is.
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    requestsInFlight.incrementAndGet();
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    requestsInFlight.decrementAndGet();
                }
            });
        }
        // Wall-clock deadline of 10 seconds; when it passes, the method returns without throwing,
        // and any request still unanswered shows up in the test's own assertions.
        long deadline = System.currentTimeMillis() + 10000;
        do {
            // Idling runs posted work, including Volley's response delivery on the main looper,
            // and that work can queue further requests; so both conditions are checked again on
            // every pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (requestsInFlight.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            // Gives Volley's background dispatcher threads 5 ms to progress before the next pass.
            SystemClock.sleep(5);
        } while (System.currentTimeMillis() < deadline);
    }

    /** Opens the next screen the app started, or null when it started none. */
    public static Activity follow() {
        // getNextStartedActivity removes the intent it returns, so each started screen is followed
        // at most once and nextScreen will not see it again.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A started intent with no explicit component cannot be built into an activity, so it
        // counts as no screen.
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            // Resolves the component's class name, e.g.
            // com.quavidor.hellofriend.UserTermsActivity; asSubclass throws ClassCastException if
            // that class is not an Activity.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Builds the screen with the intent the app started and drives it through setup, so
            // its onCreate sees the same extras the app passed.
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts the screen shows, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Starts at the decor view, so text from the whole window is gathered, not only from the
        // content layout.
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view is skipped together with its whole subtree, even when its
        // children are themselves visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses such as Button and EditText count as TextViews too; any of them with empty
        // text is left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Each child's subtree is finished before its next sibling, which gives a depth-first
            // list in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The message of the popup the app showed last, or null. */
    public static String popupMessage() {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A popup that was dismissed counts as none, so the message of an earlier popup is not
        // returned.
        if (popup == null || !popup.isShowing()) {
            return null;
        }
        // Precondition: the popup's content holds a TextView with the id messageTextView.
        return ((TextView) popup.getContentView().findViewById(R.id.messageTextView)).getText().toString();
    }

    /** What Google's account picker hands back when the user picks this account. */
    public static Intent pickedAccount(String email, String name) {
        return new Intent().putExtra("email", email).putExtra("displayName", name)
                .putExtra("photoUrl", photo(name));
    }

    /** Signs the account in and stores its user document as a complete, signed-in profile. */
    public static HfUser signIn(String email, String name) {
        // The account is read from the extras pickedAccount builds, and its id token then becomes
        // a Google credential for FirebaseAuth.
        GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(pickedAccount(email, name)).getResult();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null));
        Common.currentFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // getIdToken(true) asks for a refreshed token, and Common.tokenId is filled with it before
        // the profile is built.
        Common.tokenId = Common.currentFirebaseUser.getIdToken(true).getResult().getToken();
        // Gender and age are fixed, so every signed-in test user is male and 30.
        HfUser user = user(email, name, HfUser.MALE, 30);
        // Common.hfLocation takes the profile's location, which user() puts on the GPS fix from
        // boot.
        Common.hfLocation = user.getHfLocation();
        store(user);
        // Reads the stored document back rather than returning user, so Common.hfUser holds the
        // copy produced by Firestore's object mapping.
        Common.hfUser = FirebaseFirestore.getInstance().collection("users").document(user.getUuid()).get().getResult().toObject(HfUser.class);
        return Common.hfUser;
    }

    /** A complete profile near the device's GPS fix. */
    public static HfUser user(String email, String name, int gender, int age) {
        // uuid and email are both the address as passed, so the Firestore document id is the email
        // with its case unchanged.
        HfUser user = new HfUser();
        user.setUuid(email);
        user.setEmail(email);
        user.setFullName(name);
        user.setGender(gender);
        user.setAbout("Hi, I am " + name);
        // The birth date is age years plus 10 more days back, so the birthday has just passed and
        // a year count gives exactly age: for 25 the profile reads 25, not 24.
        java.util.Calendar dob = java.util.Calendar.getInstance();
        dob.add(java.util.Calendar.YEAR, -age);
        dob.add(java.util.Calendar.DAY_OF_YEAR, -10);
        user.setDob(dob.getTime());
        // Adds three photos named after the user with 0, 1 and 2 appended, e.g. Priya0 to Priya2.
        for (int i = 0; i < 3; i++) {
            user.getImages().add(photo(name + i));
        }
        // Same coordinates as the GPS fix set in boot, so these users sit at zero distance from
        // the device.
        HfLocation location = new HfLocation();
        location.setLatitude(12.9716);
        location.setLongitude(77.5946);
        location.setCity("Bengaluru");
        user.setHfLocation(location);
        return user;
    }

    /** A photo's address on this device, so that no image is fetched from outside. */
    public static String photo(String name) {
        return "file:///data/photos/" + name + ".jpg";
    }

    /**
     * set writes the whole user under its uuid and replaces any earlier document, so callers must
     * pass the full object, not only the fields they changed.
     */
    public static void store(HfUser user) {
        FirebaseFirestore.getInstance().collection("users").document(user.getUuid()).set(user);
    }

    /**
     * Document ids are uuids, which user() sets to the email; for a document that does not exist,
     * toObject returns null.
     */
    public static HfUser stored(String id) {
        return FirebaseFirestore.getInstance().collection("users").document(id).get().getResult().toObject(HfUser.class);
    }

    /**
     * Builds the screen with the given intent, sets it up and settles, so its first requests have
     * been answered, within settle's deadline, when it returns.
     */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    public static <T extends Activity> T open(Class<T> screen) {
        // The default intent names the screen class explicitly and carries no extras.
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The class name of the next screen the app started, or null. */
    public static String nextScreen() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // getShortClassName gives .CanteenActivity for a class in the app package, and removing
        // the dots yields CanteenActivity; like follow, this removes the intent, so a second call
        // returns the next start or null.
        return next == null || next.getComponent() == null ? null : next.getComponent().getShortClassName().replace(".", "");
    }

    /** Stores a new message from the author in the user's notices, as the author's phone would. */
    public static void receiveMessage(String userId, String conversationId, String author, String content) {
        // The user must already be stored; otherwise stored returns null and the notice-map lookup
        // fails.
        HfUser online = stored(userId);
        HfMessage message = new HfMessage();
        message.setContent(content);
        message.setAuthorUuid(author);
        message.setSentTime(new java.util.Date());
        // The notice carries only the message and its date; its type is not set here.
        HfNotice notice = new HfNotice();
        notice.setHfMessage(message);
        notice.setDate(message.getSentTime());
        // Keyed by conversation id, so it replaces any notice already held for that conversation
        // before the whole user is written back.
        online.getHfNoticeMap().put(conversationId, notice);
        store(online);
    }
}
