/*
 * Drives the login screen on a freshly booted device: the two required check boxes, Google sign-in
 * through the account picker's result, the banner flag, and the terms, policy and exit links. The
 * sign-in tests feed a picker result back with receiveResult. They then read the stored user
 * document and the next started screen to check what sign-up recorded.
 */
package com.quavidor.hellofriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.quavidor.hellofriend.models.HfUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        Device.boot();
    }

    @Test
    public void eachUntickedBoxShowsItsErrorBeforeSignIn() {
        LoginActivity login = Device.open(LoginActivity.class);
        login.findViewById(R.id.signInButton).performClick();
        assertEquals(login.getString(R.string.kindly_read_and_accept_the_user_terms), Device.popupMessage());

        ((CheckBox) login.findViewById(R.id.userTermsCheckBox)).setChecked(true);
        login.findViewById(R.id.signInButton).performClick();
        assertEquals(login.getString(R.string.kindly_confirm_if_you_are_above_d_years_old, 18), Device.popupMessage());
        assertEquals(null, shadowOf(login).getNextStartedActivityForResult());
    }

    @Test
    public void googleSignInCreatesTheUserAndOpensCanteen() {
        LoginActivity login = Device.open(LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.userTermsCheckBox)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.ageLimitCheckBox)).setChecked(true);
        login.findViewById(R.id.signInButton).performClick();

        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        // The mixed-case address is looked up below in lower case, so sign-up lowercases the email
        // it uses as the document id.
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, Device.pickedAccount("Asha@Example.com", "Asha"));
        Device.settle();

        HfUser stored = Device.stored("asha@example.com");
        assertEquals("Asha", stored.getFullName());
        // The device map is keyed by the IMEI set in boot, without its padding spaces.
        assertTrue(stored.getHfDevices().containsKey("356938035643809"));
        assertEquals(12.9716, stored.getHfLocation().getLatitude(), 1e-6);
        assertEquals("CanteenActivity", Device.nextScreen());
        // Only one screen was started after sign-in, and nextScreen consumed it on the line above.
        assertNull(Device.nextScreen());
        assertTrue(Common.tokenId.length() > 0);
    }

    @Test
    public void anAccountWithoutAPhotoOnAPhoneWithoutAnImeiSignsUp() {
        // A null device id, and a result without a photoUrl extra, must still produce a user,
        // whose device is then recorded under an empty key.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        LoginActivity login = Device.open(LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.userTermsCheckBox)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.ageLimitCheckBox)).setChecked(true);
        login.findViewById(R.id.signInButton).performClick();
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("email", "meena@example.com").putExtra("displayName", "Meena"));
        Device.settle();

        HfUser stored = Device.stored("meena@example.com");
        assertEquals("Meena", stored.getFullName());
        assertTrue(stored.getHfDevices().containsKey(""));
        assertEquals("CanteenActivity", Device.nextScreen());
    }

    @Test
    public void bannerFollowsTheConfigFlags() {
        LinearLayout banner = Device.open(LoginActivity.class).findViewById(R.id.bannerAdCenterLinearLayout);
        assertEquals(View.GONE, banner.getVisibility());
        // Config.showBanner is static app-wide state, so finally resets it and later tests see the
        // default, hidden banner.
        Config.showBanner = true;
        try {
            banner = Device.open(LoginActivity.class).findViewById(R.id.bannerAdCenterLinearLayout);
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertTrue(banner.getChildAt(0) instanceof AdView);
        } finally {
            Config.showBanner = false;
        }
    }

    @Test
    public void termsPolicyAndExit() {
        LoginActivity login = Device.open(LoginActivity.class);
        login.readTermsOnClick(null);
        UserTermsActivity terms = (UserTermsActivity) Device.follow();
        WebView page = terms.findViewById(R.id.webView);
        assertEquals(Config.termsAndConditionsUrl, shadowOf(page).getLastLoadedUrl());
        // checkActivities(true) makes any startActivity that nothing resolves throw while the
        // mailto link is handled; it is switched off again before the policy link is followed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The terms page's client takes over mailto links and returns true, so the web view does
        // not load them itself.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:help@example.com"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        login.readPrivacyPolicyOnClick(null);
        Activity policy = Device.follow();
        assertEquals(Config.privacyPolicyUrl, shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());

        // Exit starts a screen that is already finishing once its setup is done.
        login.exitOnClick(null);
        Activity exit = Device.follow();
        assertTrue(exit.isFinishing());
    }
}
