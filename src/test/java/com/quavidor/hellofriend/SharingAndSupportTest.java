/*
 * Robolectric tests for feedback, user reports, shared profile links and the background message
 * service, each starting from a freshly booted device. Screens are opened through Device and
 * driven through their click handlers, and results are read straight from Firestore collections or
 * from shadows of toasts, notifications, alarms and started services. Two helpers build and store
 * deep-link documents so each link case differs in only one field: its age, its access count or
 * whether the profile may be shared.
 */
package com.quavidor.hellofriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.quavidor.hellofriend.models.HfComplain;
import com.quavidor.hellofriend.models.HfDeeplink;
import com.quavidor.hellofriend.models.HfDevice;
import com.quavidor.hellofriend.models.HfFeedback;
import com.quavidor.hellofriend.models.HfUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharingAndSupportTest {

    @Before
    public void setUp() throws Exception {
        Device.boot();
    }

    /**
     * Returns every document in a collection; getResult() is read without waiting, so callers
     * settle first.
     */
    private static List<DocumentSnapshot> all(String collection) {
        return FirebaseFirestore.getInstance().collection(collection).get().getResult().getDocuments();
    }

    @Test
    public void feedbackNeedsSevenWordsThenIsSavedWithTheDevice() {
        HfUser me = Device.signIn("ravi@example.com", "Ravi");
        // A device is added to the user's device map under its IMEI, so the saved feedback can
        // carry it.
        HfDevice phone = new HfDevice();
        phone.setImei("356938035643809");
        phone.setModel("Pixel");
        me.getHfDevices().put(phone.getImei(), phone);
        FeedbackActivity feedback = Device.open(FeedbackActivity.class);

        ((EditText) feedback.findViewById(R.id.editText)).setText("Too short to help");
        feedback.sendOnClick(null);
        Device.settle();
        assertEquals(feedback.getString(R.string.please_write_at_least_seven_words), ShadowToast.getTextOfLatestToast());
        assertTrue(all("feedbacks").isEmpty());

        ((EditText) feedback.findViewById(R.id.editText)).setText("The chat screen could show when my friend was last online");
        feedback.sendOnClick(null);
        Device.settle();
        HfFeedback stored = all("feedbacks").get(0).toObject(HfFeedback.class);
        assertEquals("The chat screen could show when my friend was last online", stored.getFeedback());
        assertEquals("ravi@example.com", stored.getUuid());
        assertEquals("Pixel", stored.getHfDevice().getModel());
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.okayLinearLayout).getVisibility());
    }

    /**
     * Finds the option button whose label matches the text by scanning the touchable views of the
     * options layout, each cast to Button; returns null when no label matches.
     */
    private static Button option(ReportUserActivity report, String text) {
        for (View view : report.findViewById(R.id.reportUserOptionsLinearLayout).getTouchables()) {
            if (((Button) view).getText().toString().equals(text)) {
                return (Button) view;
            }
        }
        return null;
    }

    @Test
    public void reportUserWithAPresetOrAFreeTextReason() {
        Device.signIn("ravi@example.com", "Ravi");
        // The reported user's id is passed in the "UUID" extra.
        ReportUserActivity report = Device.open(ReportUserActivity.class, new Intent().putExtra("UUID", "priya@example.com"));
        report.reportUserOnClick(option(report, "Fake profile"));
        Device.settle();
        assertEquals(View.VISIBLE, report.findViewById(R.id.userReportedLinearLayout).getVisibility());
        HfComplain first = all("complains").get(0).toObject(HfComplain.class);
        assertEquals("Fake profile", first.getFeedback());
        assertEquals("ravi@example.com", first.getByUuid());
        assertEquals("priya@example.com", first.getForUuid());

        report = Device.open(ReportUserActivity.class, new Intent().putExtra("UUID", "priya@example.com"));
        // The others option only reveals the free-text area; nothing is saved yet.
        report.reportUserOnClick(option(report, report.getString(R.string.others)));
        assertEquals(View.VISIBLE, report.findViewById(R.id.otherReportUserLinearLayout).getVisibility());
        ((EditText) report.findViewById(R.id.otherReasonEditText)).setText("Asked me for money");
        // A view labelled with report_user is passed as the clicked view, and the saved feedback
        // is the typed reason after the prefix "others:".
        TextView submit = new TextView(report);
        submit.setText(R.string.report_user);
        report.reportUserOnClick(submit);
        Device.settle();
        assertEquals(2, all("complains").size());
        // Reads index 1, so this relies on the second complaint being listed after the first.
        assertEquals("others:Asked me for money", all("complains").get(1).toObject(HfComplain.class).getFeedback());
    }

    @Test
    public void reportWithoutAUserIdIsRefused() {
        // With no "UUID" extra the report is refused with the network error toast and nothing is
        // saved.
        ReportUserActivity report = Device.open(ReportUserActivity.class);
        report.reportUserOnClick(option(report, "Fake profile"));
        Device.settle();
        assertEquals(report.getString(R.string.network_error_try_again), ShadowToast.getTextOfLatestToast());
        assertTrue(all("complains").isEmpty());
    }

    private HoardingActivity openLink(HfDeeplink link) {
        // Stores the link document under its uuid, then opens the screen with a VIEW intent whose
        // data is the link server URL followed by that uuid.
        FirebaseFirestore.getInstance().collection("deeplinks").document(link.getUuid()).set(link);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.deepLinkServerUrl + link.getUuid()));
        return Device.open(HoardingActivity.class, view);
    }

    private static HfDeeplink link(String profile, long ageSeconds) {
        HfDeeplink link = new HfDeeplink();
        // The uuid depends only on the profile and the age, so the same arguments rebuild the same
        // id; the access-count check re-reads the document that way.
        link.setUuid("link-" + profile.hashCode() + "-" + ageSeconds);
        link.setProfileUuid(profile);
        link.setSelfProfileUuid("ravi@example.com");
        // Created ageSeconds in the past; 60 gives a link one minute old.
        link.setCreated(new Date(System.currentTimeMillis() - ageSeconds * 1000));
        return link;
    }

    @Test
    public void sharedLinkShowsTheProfileToASignedOutVisitor() {
        Device.store(Device.user("priya@example.com", "Priya", HfUser.FEMALE, 25));
        HoardingActivity hoarding = openLink(link("priya@example.com", 60));
        assertEquals("Priya", ((TextView) hoarding.findViewById(R.id.usernameTextView)).getText().toString());
        // One open raises the stored access count from 0 to 1.
        assertEquals(1, FirebaseFirestore.getInstance().collection("deeplinks").document(link("priya@example.com", 60).getUuid())
                .get().getResult().toObject(HfDeeplink.class).getTotalAccessedCounts());

        // Sign-in from the shared profile goes to login and remembers the shared profile's uuid in
        // Common, with no Firebase user yet.
        hoarding.googleSignInOnClick(null);
        assertEquals("LoginActivity", Device.nextScreen());
        assertEquals("priya@example.com", Common.sharedUuidThroughDeeplink);
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void expiredUsedUpOrUnsharedLinksDoNotShowTheName() {
        HfUser priya = Device.user("priya@example.com", "Priya", HfUser.FEMALE, 25);
        Device.store(priya);
        // A link older than the expiry by 60 seconds shows an empty name.
        HoardingActivity expired = openLink(link(priya.getUuid(), Config.deepLinkExpiryDurationSeconds + 60));
        assertEquals("", ((TextView) expired.findViewById(R.id.usernameTextView)).getText().toString());

        HfDeeplink usedUp = link(priya.getUuid(), 30);
        // A link already at the maximum access count shows an empty name.
        usedUp.setTotalAccessedCounts(Config.deepLinkMaxAccessCount);
        assertEquals("", ((TextView) openLink(usedUp).findViewById(R.id.usernameTextView)).getText().toString());

        // A profile that may not be shared shows the generic invitation text instead of the name.
        priya.setDeeplinkShareable(false);
        Device.store(priya);
        HoardingActivity unshared = openLink(link(priya.getUuid(), 10));
        assertEquals(unshared.getString(R.string.chat_n_meet_new_people), ((TextView) unshared.findViewById(R.id.usernameTextView)).getText().toString());
    }

    @Test
    public void bootAndAlarmStartTheServiceThatNotifiesNewMessages() throws Exception {
        HfUser me = Device.signIn("ravi@example.com", "Ravi");
        Application app = RuntimeEnvironment.getApplication();
        // The boot broadcast starts MyIntentService; the test keeps that intent to run the service
        // later.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.settle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyIntentService.class.getName(), service.getComponent().getClassName());

        // Opening the main screen schedules an alarm, and firing its PendingIntent starts the same
        // service again.
        Device.open(CanteenActivity.class);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        Device.settle();
        assertEquals(MyIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Common.hfUser is reloaded from the store so the service sees the current record.
        Common.hfUser = Device.stored(me.getUuid());

        Device.receiveMessage(me.getUuid(), "chat", "priya@example.com", "Hi Ravi");
        // The service is built with the boot intent and onHandleIntent is called directly on the
        // test thread.
        Robolectric.buildService(MyIntentService.class, service).create().get().onHandleIntent(service);
        Device.settle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One incoming chat message gives one notification and adds a "chat" entry to the user's
        // notice map.
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(Common.hfUser.getHfNoticeMap().containsKey("chat"));
    }
}
