/*
 * Robolectric tests that drive the profile editing, own-profile and settings screens through their
 * click handlers and listeners, then check the user record in the backend. Each test starts from
 * the booted device and the user signed in by setUp, whose uuid is the key for every stored read.
 * The usual order is: act on the screen, call Device.settle(), then read Device.stored(uuid) or
 * the popup text. Navigation checks read the next started screen by name, one click at a time, so
 * each assertion matches the click just before it.
 */
package com.quavidor.hellofriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.quavidor.hellofriend.models.HfUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditingTest {

    /**
     * User signed in by setUp; its uuid keys every stored read, and its own fields hold the values
     * from sign-in, which the date-of-birth test uses as the unchanged baseline.
     */
    private HfUser me;

    @Before
    public void setUp() throws Exception {
        Device.boot();
        me = Device.signIn("ravi@example.com", "Ravi");
    }

    @Test
    public void aboutIsSavedAndTooLongAboutIsRefused() {
        EditProfileActivity edit = Device.open(EditProfileActivity.class);
        // The edit click comes before the text is typed and the save click comes after it, the
        // same order a person follows on screen.
        edit.editAboutOnClick(null);
        ((EditText) edit.findViewById(R.id.statusEditText)).setText("Chai, books and long walks");
        edit.saveEditAboutOnClick(null);
        Device.settle();
        assertEquals("Chai, books and long walks", Device.stored(me.getUuid()).getAbout());

        StringBuilder tooLong = new StringBuilder();
        // Builds a string one character past the limit, because the loop only stops once the
        // length exceeds maxCharsInAbout; with a limit of 200 it ends at 201 letters.
        while (tooLong.length() <= Config.maxCharsInAbout) {
            tooLong.append("a");
        }
        edit.editAboutOnClick(null);
        ((EditText) edit.findViewById(R.id.statusEditText)).setText(tooLong);
        edit.saveEditAboutOnClick(null);
        Device.settle();
        // The refusal is a popup with the limit filled into the message, and the stored text is
        // still the first saved value.
        assertEquals(edit.getString(R.string.max_d_chars_allowed, Config.maxCharsInAbout), Device.popupMessage());
        assertEquals("Chai, books and long walks", Device.stored(me.getUuid()).getAbout());
    }

    @Test
    public void deletedImageMovesToOldImages() {
        // Captures the image at index 1 before the delete, because delete button 1 removes that
        // slot; three images minus one leaves the two checked below.
        String second = me.getImages().get(1);
        EditProfileActivity edit = Device.open(EditProfileActivity.class);
        // The delete button itself is passed as the clicked view, so the handler works out which
        // image to remove from the view it receives.
        edit.deleteImageOnClick(edit.findViewById(R.id.imageDeleteButton1));
        Device.settle();
        HfUser stored = Device.stored(me.getUuid());
        assertEquals(2, stored.getImages().size());
        assertFalse(stored.getImages().contains(second));
        assertTrue(stored.getOldImages().contains(second));
    }

    @Test
    public void genderAndDateOfBirthBelowTheMinimumAgeIsRefused() throws Exception {
        EditProfileActivity edit = Device.open(EditProfileActivity.class);
        ((RadioButton) edit.findViewById(R.id.femaleRadioButton)).setChecked(true);
        Device.settle();
        assertEquals(HfUser.FEMALE, Device.stored(me.getUuid()).getGender());

        // The date listener is read from the private field by reflection, so onDateSet can be
        // called directly without showing a date picker.
        Field listenerField = EditProfileActivity.class.getDeclaredField("myDateListener");
        listenerField.setAccessible(true);
        DatePickerDialog.OnDateSetListener picker = (DatePickerDialog.OnDateSetListener) listenerField.get(edit);
        int year = Calendar.getInstance().get(Calendar.YEAR);

        // Months are zero-based as in Calendar, so 0 is January; a birth date 16 years back on 1
        // January is refused with the help text, and the stored date is checked without settling.
        picker.onDateSet(null, year - 16, 0, 1);
        assertEquals(edit.getString(R.string.date_of_birth_help_text), Device.popupMessage());
        assertEquals(me.getDob(), Device.stored(me.getUuid()).getDob());

        // Thirty years back, month 4 (May), day 20; the stored Date is read back through a
        // Calendar in the default time zone so each field can be compared.
        picker.onDateSet(null, year - 30, 4, 20);
        Device.settle();
        Calendar stored = Calendar.getInstance();
        stored.setTime(Device.stored(me.getUuid()).getDob());
        assertEquals(year - 30, stored.get(Calendar.YEAR));
        assertEquals(4, stored.get(Calendar.MONTH));
        assertEquals(20, stored.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void uploadedImageIsStoredAndAddedToTheProfile() throws Exception {
        EditProfileActivity edit = Device.open(EditProfileActivity.class);
        edit.addImageOnClick(null);
        ImageUploadActivity upload = (ImageUploadActivity) Device.follow();
        upload.chooseImageOnClick(null);
        // The choose click starts a GET_CONTENT activity for a result; the test keeps that intent
        // so it can answer it.
        Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        // A 4-byte file in the cache directory is returned as the picked image, so the uploaded
        // copy can be told apart by its length of 4.
        File picked = new File(upload.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Device.settle();

        HfUser stored = Device.stored(me.getUuid());
        // The profile had three images, so the upload is appended at index 3.
        assertEquals(4, stored.getImages().size());
        File uploaded = new File(Uri.parse(stored.getImages().get(3)).getPath());
        assertEquals(4, uploaded.length());
        assertTrue(uploaded.getParentFile().getName().equals("uploads"));
        assertTrue(upload.isFinishing());
        // The in-memory user in Common gets the new image too, not only the stored record.
        assertEquals(4, Common.hfUser.getImages().size());
    }

    @Test
    public void myProfileShowsTheUserAndLeadsToEditAndSettings() {
        MyProfileActivity myProfile = Device.open(MyProfileActivity.class);
        assertTrue(Device.texts(myProfile).contains("Ravi"));
        myProfile.editProfileOnClick(null);
        assertEquals("EditProfileActivity", Device.nextScreen());
        myProfile.settingsOnClick(null);
        assertEquals("SettingsActivity", Device.nextScreen());
        myProfile.shareAppOnClick(null);
        // Share sends an intent whose EXTRA_TEXT is Config.shareAppMessage.
        assertEquals(Config.shareAppMessage, shadowOf(myProfile).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void settingsMergeIntoTheStoredUser() {
        // The stored record is changed outside the screen before it opens, so the later checks
        // show the switches merge their fields into the stored user instead of writing back a
        // whole old copy.
        HfUser changedElsewhere = Device.stored(me.getUuid());
        changedElsewhere.setAbout("Written on another phone");
        Device.store(changedElsewhere);

        SettingsActivity settings = Device.open(SettingsActivity.class);
        ((Switch) settings.findViewById(R.id.snoozeMyAccountSwitch)).setChecked(true);
        Device.settle();
        ((Switch) settings.findViewById(R.id.hideMyAgeSwitch)).setChecked(true);
        Device.settle();
        ((CheckBox) settings.findViewById(R.id.interestedInMaleCheckBox)).setChecked(false);
        Device.settle();

        HfUser stored = Device.stored(me.getUuid());
        assertTrue(stored.isSnoozed());
        assertTrue(stored.isHideAge());
        assertEquals(HfUser.FEMALE, stored.getInterestedIn());
        assertEquals("Written on another phone", stored.getAbout());
        assertTrue(((TextView) settings.findViewById(R.id.versionTextView)).getText().toString().startsWith("Version"));
    }

    @Test
    public void interestedInBoxesMapToOneValue() {
        SettingsActivity settings = Device.open(SettingsActivity.class);
        CheckBox male = settings.findViewById(R.id.interestedInMaleCheckBox);
        CheckBox female = settings.findViewById(R.id.interestedInFemaleCheckBox);
        CheckBox all = settings.findViewById(R.id.interestedInAllCheckBox);

        // Unchecking female leaves only male checked, which stores MALE and keeps the all box
        // unchecked.
        female.setChecked(false);
        Device.settle();
        assertEquals(HfUser.MALE, Device.stored(me.getUuid()).getInterestedIn());
        assertTrue(male.isChecked());
        assertFalse(all.isChecked());

        // Checking the all box stores ALL and also checks the female box.
        all.setChecked(true);
        Device.settle();
        assertEquals(HfUser.ALL, Device.stored(me.getUuid()).getInterestedIn());
        assertTrue(female.isChecked());
    }

    @Test
    public void logoutAndDeactivate() {
        // Signs in through the login button first, so the null checks after logout show that a
        // real session was ended.
        Device.open(LoginActivity.class).findViewById(R.id.signInButton).performClick();
        SettingsActivity settings = Device.open(SettingsActivity.class);
        settings.deactivateMyAccountOnClick(null);
        Device.settle();
        assertFalse(Device.stored(me.getUuid()).isActive());
        assertEquals(settings.getString(R.string.deactivation_message), Device.popupMessage());
        // Clicking OK in the deactivation popup is what ends the session.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.okButton).performClick();
        Device.settle();

        assertEquals(null, Common.hfUser);
        assertEquals(null, Common.currentFirebaseUser);
        assertEquals(null, com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser());
        // The saved user key holds the text "null" rather than being removed, so a check for a
        // cleared session has to compare with that text.
        assertEquals("null", Common.sharedPreferences.getString("hf_user_key", ""));
        assertTrue(shadowOf(settings).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void settingsReadPagesAndHelp() {
        SettingsActivity settings = Device.open(SettingsActivity.class);
        settings.readTermsOnClick(null);
        assertEquals("UserTermsActivity", Device.nextScreen());
        settings.readPrivacyPolicyOnClick(null);
        assertEquals("PrivacyPolicyActivity", Device.nextScreen());
        settings.safetyTipsOnClick(null);
        // follow() is used here instead of nextScreen() because the WebView of the started screen
        // must be read.
        Activity safety = Device.follow();
        assertEquals(Config.safetyUrl, shadowOf((android.webkit.WebView) safety.findViewById(R.id.webView)).getLastLoadedUrl());
        settings.helpAndSupportOnClick(null);
        assertEquals("FeedbackActivity", Device.nextScreen());
        Device.settle();
        HfUser stored = Device.stored(me.getUuid());
        // After these pages are visited, the stored user records the latest terms and privacy
        // policy versions.
        assertEquals(Config.userTermsLatestVersion, stored.getTermsAccepted());
        assertEquals(Config.privacyPolicyLatestVersion, stored.getPrivacyPolicyVersionRead());
    }
}
