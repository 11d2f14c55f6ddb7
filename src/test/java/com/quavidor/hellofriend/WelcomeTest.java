/*
 * Robolectric tests of the welcome screen, which gathers permissions, the GPS location and the
 * device, then picks the next screen. Each test boots the device and changes one thing first: the
 * signed-in user, the GPS provider, a permission, the device id or the last known location.
 * Results are read from the next started screen, Common, shared preferences or the stored user.
 */
package com.quavidor.hellofriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.support.v7.app.AlertDialog;

import com.quavidor.hellofriend.models.HfLocation;
import com.quavidor.hellofriend.models.HfUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /**
     * Application returned by Device.boot(), used to reach system services and permission shadows.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Device.boot();
    }

    @Test
    public void noOneSignedInGoesToLoginWithTheDeviceAndLocationSaved() {
        Device.open(WelcomeActivity.class);
        assertEquals("LoginActivity", Device.nextScreen());
        // The latitude comes from the GPS fix set when the device boots.
        assertEquals(12.9716, Common.hfLocation.getLatitude(), 1e-6);
        assertTrue(Common.sharedPreferences.getString("hf_device_key", "").contains("356938035643809"));
    }

    @Test
    public void signedInUserIsUpdatedAndOpensCanteenWithABoundedLocationHistory() {
        HfUser me = Device.signIn("ravi@example.com", "Ravi");
        // Fills the history to LOCATION_HISTORY_MAX with latitudes 0 up to MAX-1; after the visit
        // the entry with latitude 0 is gone, 1 comes first and the new fix is last, so the size
        // stays MAX.
        for (int i = 0; i < Config.LOCATION_HISTORY_MAX; i++) {
            HfLocation old = new HfLocation();
            old.setLatitude(i);
            me.getHfLocations().add(old);
        }
        Device.store(me);
        // Cleared so the welcome screen has to take a fresh location.
        Common.hfLocation = null;

        Device.open(WelcomeActivity.class);
        HfUser stored = Device.stored(me.getUuid());
        // The current device is stored under its IMEI and enabled.
        assertTrue(stored.getHfDevices().get("356938035643809").isEnabled());
        assertEquals(Config.LOCATION_HISTORY_MAX, stored.getHfLocations().size());
        assertEquals(1, stored.getHfLocations().get(0).getLatitude(), 1e-6);
        assertEquals(12.9716, stored.getHfLocations().get(Config.LOCATION_HISTORY_MAX - 1).getLatitude(), 1e-6);
        assertEquals("CanteenActivity", Device.nextScreen());
    }

    @Test
    public void gpsOffShowsTheDialogAndCancelAsksForPermissions() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off a dialog is shown, and its negative button opens the permissions screen and
        // nothing else.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Device.open(WelcomeActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.settle();
        assertEquals("PermissionsRequestActivity", Device.nextScreen());
        assertNull(Device.nextScreen());
    }

    @Test
    public void firstLaunchAsksOnceForAllThreeAndARefusalOpensThePermissionsScreen() {
        // All three permissions are asked for in one request, and no screen opens until it is
        // answered.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity welcome = Device.open(WelcomeActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
        assertEquals(3, asked.requestedPermissions.length);
        assertNull(Device.nextScreen());
        int denied = PackageManager.PERMISSION_DENIED;
        welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{denied, denied, denied});
        PermissionsRequestActivity permissions = (PermissionsRequestActivity) Device.follow();
        // Try again returns to the welcome screen.
        permissions.tryAgainOnClick(null);
        assertEquals("WelcomeActivity", Device.nextScreen());
    }

    @Test
    public void aPhoneWithoutAnImeiGoesOnOnceItsLastPermissionIsGranted() {
        HfUser me = Device.signIn("ravi@example.com", "Ravi");
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        WelcomeActivity welcome = Device.open(WelcomeActivity.class);
        assertNull(Device.nextScreen());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A null device id still moves on once the last permission is granted, and an enabled
        // device entry is stored.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        ShadowActivity.PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
        welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Device.settle();
        assertEquals("CanteenActivity", Device.nextScreen());
        assertNull(Device.nextScreen());
        assertTrue(Device.stored(me.getUuid()).getHfDevices().get("").isEnabled());
    }

    @Test
    public void theFirstGpsFixMovesOnAndTheScreenStopsListeningWhenItCloses() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With no last known location the screen waits; the first fix opens login, and destroying
        // the screen removes its location listener.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertNull(Device.nextScreen());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        shadowOf(locationManager).simulateLocation(fix);
        Device.settle();
        assertEquals("LoginActivity", Device.nextScreen());
        welcome.destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}
