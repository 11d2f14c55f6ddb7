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
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;

import com.quavidor.hellofriend.models.HfLocation;
import com.quavidor.hellofriend.models.HfUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Device.boot();
    }

    @Test
    public void noOneSignedInGoesToLoginWithTheDeviceAndLocationSaved() {
        Device.open(WelcomeActivity.class);
        assertEquals("LoginActivity", Device.nextScreen());
        assertEquals(12.9716, Common.hfLocation.getLatitude(), 1e-6);
        assertTrue(Common.sharedPreferences.getString("hf_device_key", "").contains("356938035643809"));
    }

    @Test
    public void signedInUserIsUpdatedAndOpensCanteenWithABoundedLocationHistory() {
        HfUser me = Device.signIn("ravi@example.com", "Ravi");
        for (int i = 0; i < Config.LOCATION_HISTORY_MAX; i++) {
            HfLocation old = new HfLocation();
            old.setLatitude(i);
            me.getHfLocations().add(old);
        }
        Device.store(me);
        Common.hfLocation = null;

        Device.open(WelcomeActivity.class);
        HfUser stored = Device.stored(me.getUuid());
        assertTrue(stored.getHfDevices().get("356938035643809").isEnabled());
        assertEquals(Config.LOCATION_HISTORY_MAX, stored.getHfLocations().size());
        assertEquals(1, stored.getHfLocations().get(0).getLatitude(), 1e-6);
        assertEquals(12.9716, stored.getHfLocations().get(Config.LOCATION_HISTORY_MAX - 1).getLatitude(), 1e-6);
        assertEquals("CanteenActivity", Device.nextScreen());
    }

    @Test
    public void gpsOffShowsTheDialogAndCancelAsksForPermissions() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Device.open(WelcomeActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.settle();
        assertEquals("PermissionsRequestActivity", Device.nextScreen());
        assertNull(Device.nextScreen());
    }

    @Test
    public void refusedPermissionOpensThePermissionsScreen() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity welcome = Device.open(WelcomeActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ShadowActivity.PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        PermissionsRequestActivity permissions = (PermissionsRequestActivity) Device.follow();
        permissions.tryAgainOnClick(null);
        assertEquals("WelcomeActivity", Device.nextScreen());
    }
}
