/*
 * Runs the launch screen. It records the screen size, obtains the phone-state, fine-location and
 * storage-write permissions, and checks that GPS is on. It then collects device details and a
 * location before sending the user on. Device, location, Firebase user and app user are kept in
 * static fields of Common and saved as Gson JSON through Common.editor. Once a location exists, a
 * signed-in Firebase user leads to a Firestore read of the users document keyed by the lower-cased
 * email, which is then updated or created, followed by a forced ID token fetch. A token opens
 * CanteenActivity; no token or no sign-in opens LoginActivity.
 */
package com.quavidor.hellofriend;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.quavidor.hellofriend.models.HfDevice;
import com.quavidor.hellofriend.models.HfLocation;
import com.quavidor.hellofriend.models.HfUser;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class WelcomeActivity extends AppCompatActivity {

    private static final String TAG = "Welcome";
    private FirebaseAuth mAuth;
    /**
     * Request codes tell onRequestPermissionsResult which request it is answering, so the four
     * values must stay distinct.
     */
    private final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    private final int PHONE_STATE_PERMISSION_REQUEST_CODE = 2;
    private final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 3;
    private final int ALL_PERMISSIONS_REQUEST_CODE = 4;
    /**
     * Set to this in onCreate before any permission check runs; the check methods read it, so they
     * cannot be called before that point.
     */
    Context context;
    public TextView debugInfoTextView, debugTextView, infoTextView;
    public Button exitButton;
    public ProgressBar progressBar;
    public ImageView iconImageView;

    private FirebaseFirestore firebaseFirestoreDb;
    /**
     * Stays null unless fetchAndUpdateUserLocation ran; onDestroy relies on that null to skip
     * removing updates.
     */
    private LocationListener locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        context = this;
        findViews();

        // Stores the display size in pixels in Common's static fields, where it is shared rather
        // than kept per screen.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Common.screenWidth = metrics.widthPixels;
        Common.screenHeight = metrics.heightPixels;

        firebaseFirestoreDb = FirebaseFirestore.getInstance();

        // Starts with the debug views removed from layout, the exit button hidden and the spinner
        // off; initApp hides the exit button again and clears the info text when a location is
        // already known.
        debugInfoTextView.setVisibility(View.GONE);
        debugTextView.setVisibility(View.GONE);
        exitButton.setVisibility(View.INVISIBLE);
        infoTextView.setText("");
        showProgressBar(false);

        // Ask for everything at once only when nothing is granted, otherwise for the first missing one
        if (!checkPhoneStatePermission() && !checkLocationPermission() && !checkExternalStorageWritePermission()) {
            requestAllThreePermissions();
        } else if (!checkPhoneStatePermission()) {
            requestPhoneStatePermission();
        } else if (!checkLocationPermission()) {
            // Example: with phone state granted but location and storage denied, the first two
            // tests fail and only the location request, code 1, is sent from here.
            requestLocationPermission();
        } else if (!checkExternalStorageWritePermission()) {
            requestExternalStorageWritePermission();
        }

        // initApp runs here only when nothing was asked for; otherwise each grant in
        // onRequestPermissionsResult runs it once the user has answered.
        if (isGPSEnabled(context)) {
            if (checkPhoneStatePermission() && checkLocationPermission() && checkExternalStorageWritePermission()) {
                initApp();
            }
        } else {
            showGPSDisabledAlertToUser();
        }
    }

    /**
     * Saves the device details, then needs a location before sign-in. It uses Common.hfLocation if
     * already set, else a last-known fix from getGPS, else it starts listening through
     * fetchAndUpdateUserLocation, whose first fix continues the flow in updateUserLocation. It can
     * run once per granted permission answer.
     */
    private void initApp() {
        Common.hfDevice = getDeviceInfo();
        Gson gson = new Gson();
        String deviceJson = gson.toJson(Common.hfDevice);
        Common.editor.putString(Config.HF_DEVICE_KEY, deviceJson);
        Common.editor.commit();

        if (Common.hfLocation != null) {
            infoTextView.setText("");
            exitButton.setVisibility(View.INVISIBLE);
            checkExistingFirebaseSignInAndMoveToNextActivity();
        } else {
            Common.debugToast("Location Null");
            Location loc = getGPS();
            if (loc != null) {
                // This path wraps the fix in HfLocation but, unlike updateUserLocation, does not
                // write it under HF_LOCATION_KEY.
                Common.hfLocation = new HfLocation(loc);
                checkExistingFirebaseSignInAndMoveToNextActivity();
            } else {
                fetchAndUpdateUserLocation();
            }
        }
    }

    /**
     * Permission checks are read live on every call and never cached, so they reflect the user's
     * latest answer.
     */
    private boolean checkExternalStorageWritePermission() {
        int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkPhoneStatePermission() {
        int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkLocationPermission() {
        int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only the GPS provider counts; network-based location being on does not make this true.
     */
    public boolean isGPSEnabled(Context mContext) {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so the user must pick a button.
     * Both buttons finish this activity. The positive one opens the system location settings, and
     * coming back from there does not resume this screen. The negative one opens
     * PermissionsRequestActivity.
     */
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(context.getString(R.string.gps_is_disabled_kindly_enable_id))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.go_to_settings_page_to_enable_gps), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(callGPSSettingIntent);
                        finish();
                    }
                });
        alertDialogBuilder.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(WelcomeActivity.this, PermissionsRequestActivity.class));
                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * From API 23 the activity's own requestPermissions is used, below it ActivityCompat; either
     * way the answer arrives in onRequestPermissionsResult with the code given here.
     */
    private void requestExternalStorageWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
        }
    }

    private void requestPhoneStatePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                    PHONE_STATE_PERMISSION_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                    PHONE_STATE_PERMISSION_REQUEST_CODE);
        }
    }

    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * The order of this array fixes the order of grantResults, which the all-permissions case
     * checks at indexes 0 to 2.
     */
    private void requestAllThreePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE
                    },
                    ALL_PERMISSIONS_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE
                    },
                    ALL_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Re-checks all three permissions, so one refusal sends the user to PermissionsRequestActivity
     * even when the other two are granted. If all three are granted it does nothing and the screen
     * stays.
     */
    private void informUserForPermissionsIfNotGranted() {
        if (!checkLocationPermission() || !checkExternalStorageWritePermission() || !checkPhoneStatePermission()) {
            Intent permissionsIntent = new Intent(this, PermissionsRequestActivity.class);
            startActivity(permissionsIntent);
            finish();
        }
    }

    /**
     * IMEI and IMSI are read only with phone-state permission, otherwise both stay empty strings.
     * TelephonyManager returns null for an unavailable subscriber ID, and only the IMEI is turned
     * back into an empty string. The IMEI later serves as this device's key in the user's
     * hfDevices map. The UUID is always empty here.
     */
    private HfDevice getDeviceInfo() {
        HfDevice hfDevice = new HfDevice();

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        String imei = "";
        String imsi = "";

        if (checkPhoneStatePermission()) {
            imei = telephonyManager.getDeviceId();
            imsi = telephonyManager.getSubscriberId();
        }
        // A phone without telephony has no IMEI; it stays an empty string.
        if (imei == null) {
            imei = "";
        }

        hfDevice.setBrand(Build.BRAND);
        hfDevice.setBuildType(Build.TYPE);
        hfDevice.setEnabled(true);

        hfDevice.setImei(imei);
        hfDevice.setImsi(imsi);

        hfDevice.setManufacturer(Build.MANUFACTURER);
        hfDevice.setModel(Build.MODEL);
        hfDevice.setUuid("");

        return hfDevice;
    }

    /**
     * INVISIBLE keeps the bar's layout space, unlike GONE.
     */
    private void showProgressBar(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void findViews() {
        debugTextView = findViewById(R.id.debugTextView);
        debugInfoTextView = findViewById(R.id.debugInfoTextView);
        infoTextView = findViewById(R.id.infoTextView);
        exitButton = findViewById(R.id.exitButton);
        progressBar = findViewById(R.id.progressBar);
        iconImageView = findViewById(R.id.iconImageView);
    }

    /**
     * Runs synchronously on the caller's thread: it replaces Common.hfUser and stores its JSON
     * under HF_USER_KEY.
     */
    private void updateCurrentHfUserInfoAsync(HfUser hfUser) {
        Common.hfUser = hfUser;
        Gson gson = new Gson();
        String userJson = gson.toJson(Common.hfUser);
        Common.editor.putString(Config.HF_USER_KEY, userJson);
        Common.editor.commit();
    }

    /**
     * A blank or whitespace-only id skips the write entirely, so no callback fires and the flow
     * stops here. On success the user is cached and the token fetch moves the app on; on failure
     * only a message is shown and the screen stays.
     */
    private void updateUserInFireStore(String documentId, final HfUser hfUser) {
        if (documentId.trim().length() > 0) {
            firebaseFirestoreDb.collection("users").document(documentId).set(hfUser).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        updateCurrentHfUserInfoAsync(hfUser);
                        Common.debugToast("User Info Updated in Fb");
                        getUserIdToken();
                    } else {
                        infoTextView.setText("Unreliable Network, Try Again!!");
                    }
                }
            });
        }
    }

    /**
     * The document id is the user's uuid, which the caller sets to the lower-cased email. After a
     * successful write the document is read back by email, so it now exists and takes the
     * existing-user branch: devices are re-enabled, the location is recorded, and
     * updateUserInFireStore runs before the token fetch. A null user does nothing.
     */
    private void addNewUserInFireStore(final HfUser hfUser) {
        if (hfUser != null) {
            firebaseFirestoreDb.collection("users").document(hfUser.getUuid()).set(hfUser).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Common.debugToast("DocumentSnapshot added with ID: " + hfUser.getUuid());
                    getUserFromFireStoreByEmailAndUpdateUserDetails(hfUser.getEmail());
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Common.debugToast("Error adding document" + e);
                    infoTextView.setText("Network Error, Try Again!!!");
                }
            });
        }
    }

    private void getUserFromFireStoreByEmailAndUpdateUserDetails(String email) {
        String documentId = email.trim().toLowerCase();
        firebaseFirestoreDb.collection("users").document(documentId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Log.d(TAG, "Document exists!");

                        // Common.hfUser now points at this same object, so the edits below show in
                        // memory at once. The JSON saved here is from before those edits, until
                        // updateUserInFireStore saves again after a successful write.
                        HfUser hfUser = document.toObject(HfUser.class);
                        updateCurrentHfUserInfoAsync(hfUser);

                        // Only the current device stays enabled
                        if (hfUser.getHfDevices().containsKey(Common.hfDevice.getImei())) {
                            // Example: with stored devices A and B and current IMEI B, A is
                            // disabled and B enabled.
                            for (Map.Entry<String, HfDevice> entry : hfUser.getHfDevices().entrySet()) {
                                if (entry.getKey().trim().compareTo(Common.hfDevice.getImei()) == 0) {
                                    hfUser.getHfDevices().get(entry.getKey()).setEnabled(true);
                                } else {
                                    hfUser.getHfDevices().get(entry.getKey()).setEnabled(false);
                                }
                            }
                        } else {
                            // Example: with stored A and B and current IMEI C, both are disabled
                            // and C is added. C stays enabled because getDeviceInfo created it
                            // enabled.
                            for (Map.Entry<String, HfDevice> entry : hfUser.getHfDevices().entrySet()) {
                                hfUser.getHfDevices().get(entry.getKey()).setEnabled(false);
                            }
                            hfUser.getHfDevices().put(Common.hfDevice.getImei().trim(), Common.hfDevice);
                        }

                        if (Common.hfLocation != null) {
                            hfUser.setHfLocation(Common.hfLocation);
                            // Keeps the history at no more than LOCATION_HISTORY_MAX entries.
                            // Below the cap the fix is appended; at the cap the oldest entry at
                            // index 0 is dropped first. For example, with a cap of 3, [l1, l2, l3]
                            // plus l4 becomes [l2, l3, l4].
                            if (hfUser.getHfLocations().size() < Config.LOCATION_HISTORY_MAX) {
                                hfUser.getHfLocations().add(Common.hfLocation);
                            } else {
                                hfUser.getHfLocations().remove(0);
                                hfUser.getHfLocations().add(Common.hfLocation);
                            }
                        }

                        // The document id is the normalized email, so the write replaces the
                        // document that was just read.
                        updateUserInFireStore(document.getId(), hfUser);

                        Common.debugToast("DocumentSnapshot data: " + document.getData());
                    } else {
                        Log.d(TAG, "Document does not exist!");
                        Log.d(TAG, "No such document");

                        // A first sign-in accepts the latest terms and privacy versions with the
                        // current time. The photo is null when the Firebase user has none.
                        HfUser hfUser = new HfUser();
                        hfUser.setRecentLoginTime(new Date());
                        hfUser.setTermsAcceptanceTime(new Date());
                        hfUser.setTermsAccepted(Config.userTermsLatestVersion);
                        hfUser.setPrivacyPolicyVersionRead(Config.privacyPolicyLatestVersion);
                        hfUser.setPrivacyPolicyReadTime(new Date());
                        hfUser.setPhoto(Common.currentFirebaseUser.getPhotoUrl() != null
                                ? Common.currentFirebaseUser.getPhotoUrl().toString() : null);
                        hfUser.setFullName(Common.currentFirebaseUser.getDisplayName());
                        hfUser.setEmail(Common.currentFirebaseUser.getEmail());
                        hfUser.getHfDevices().put(Common.hfDevice.getImei().trim(), Common.hfDevice);
                        if (Common.hfLocation != null) {
                            hfUser.setHfLocation(Common.hfLocation);
                            if (hfUser.getHfLocations().size() < Config.LOCATION_HISTORY_MAX) {
                                hfUser.getHfLocations().add(Common.hfLocation);
                            } else {
                                hfUser.getHfLocations().remove(0);
                                hfUser.getHfLocations().add(Common.hfLocation);
                            }
                        }

                        // The uuid must be set before addNewUserInFireStore, because that method
                        // uses it as the document id.
                        hfUser.setUuid(hfUser.getEmail().trim().toLowerCase());
                        addNewUserInFireStore(hfUser);
                    }
                } else {
                    // A complete listener also fires on failure, so a failed read runs both this
                    // branch and the onFailure below.
                    Log.d(TAG, "Failed with: ", task.getException());
                    Common.debugToast("Network Error, Try AGain");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Common.debugToast("Network Error, Try Again");
                infoTextView.setText("Unreliable Network, Try Again!!");
            }
        });
    }

    /**
     * The last known GPS fix is used at once when present. Further fixes keep arriving through
     * MyLocationListener, and each one goes to updateUserLocation, until this screen is destroyed.
     */
    private void fetchAndUpdateUserLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new MyLocationListener();

        if (checkLocationPermission()) {
            // The last known fix only gives an early start; the listener below keeps delivering
            // fixes.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                updateUserLocation(location);
            }
            // Updates at most every 15 seconds, after moving at least 500 meters
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000, 500, locationListener);
        } else {
            // The answer comes back through onRequestPermissionsResult, which calls initApp again
            // on a grant.
            infoTextView.setText("Please provide location permission");
            requestLocationPermission();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops GPS updates so updateUserLocation no longer runs after this screen is gone.
        if (locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Unknown codes fall through with no default branch and are ignored. An interrupted
        // request gives an empty grantResults, which the length checks treat as a denial.
        switch (requestCode) {
            case ALL_PERMISSIONS_REQUEST_CODE:
                // Needs exactly three results, all granted; any single refusal routes to
                // informUserForPermissionsIfNotGranted.
                if (grantResults.length == 3 &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED) &&
                        (grantResults[1] == PackageManager.PERMISSION_GRANTED) &&
                        (grantResults[2] == PackageManager.PERMISSION_GRANTED)
                        ) {
                    initApp();
                } else {
                    informUserForPermissionsIfNotGranted();
                }
                break;

            case LOCATION_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initApp();
                    // Cleared after initApp, removing any prompt that fetchAndUpdateUserLocation
                    // left.
                    infoTextView.setText("");
                } else {
                    informUserForPermissionsIfNotGranted();
                }
                break;

            case PHONE_STATE_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initApp();
                    infoTextView.setText("");
                } else {
                    informUserForPermissionsIfNotGranted();
                }
                break;

            case WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initApp();
                    infoTextView.setText("");
                } else {
                    informUserForPermissionsIfNotGranted();
                }
                break;
        }
    }

    /**
     * getIdToken(true) forces a refresh from the server instead of using a cached token. Success
     * stores the token in Common.tokenId; failure empties it. Either way postGettingUserIdToken
     * then leaves this screen.
     */
    private void getUserIdToken() {
        Common.currentFirebaseUser.getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult getTokenResult) {
                Common.tokenId = getTokenResult.getToken();
                Common.debugToast("fb id token received");
                postGettingUserIdToken(true);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Common.tokenId = "";
                Common.debugToast("some error in getting fb id token");
                postGettingUserIdToken(false);
            }
        });
    }

    /**
     * This is the final step of the signed-in path. A token opens CanteenActivity, no token opens
     * LoginActivity, and this activity finishes in both cases.
     */
    private void postGettingUserIdToken(boolean status) {
        if (status) {
            startActivity(new Intent(WelcomeActivity.this, CanteenActivity.class));
            finish();
        } else {
            Common.debugToast("false flag of token");
            startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
            finish();
        }
    }

    /**
     * A signed-in user is cached and saved as JSON, then their Firestore record is loaded or
     * created by email. Otherwise Gson turns the nulls into the JSON text null under both user
     * keys, which overwrites any earlier session, and LoginActivity opens.
     */
    private void checkExistingFirebaseSignInAndMoveToNextActivity() {
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        Gson gson;
        String json;
        if (currentUser != null) {
            Common.debugToast("User already Signed In");
            Common.currentFirebaseUser = currentUser;
            gson = new Gson();
            json = gson.toJson(Common.currentFirebaseUser);
            Common.editor.putString(Config.HF_FIREBASE_USER_KEY, json);
            Common.editor.commit();
            getUserFromFireStoreByEmailAndUpdateUserDetails(currentUser.getEmail());
        } else {
            Common.debugToast("User NOT Signed In");

            Common.currentFirebaseUser = null;
            gson = new Gson();
            json = gson.toJson(Common.currentFirebaseUser);
            Common.editor.putString(Config.HF_FIREBASE_USER_KEY, json);
            Common.editor.commit();

            Common.hfUser = null;
            gson = new Gson();
            json = gson.toJson(Common.hfUser);
            Common.editor.putString(Config.HF_USER_KEY, json);
            Common.editor.commit();

            startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
            finish();
        }
    }

    private void updateUserLocation(Location location) {
        // Whether a location existed before this call. It is false only on the first fix.
        boolean currentLocationExists = true;
        if (Common.hfLocation == null) {
            currentLocationExists = false;
        }

        // A null location leaves any earlier fix in place. If there was none, the flow still goes
        // on to sign-in with Common.hfLocation null, and the Firestore code then skips recording a
        // location.
        if (location != null) {
            Common.hfLocation = new HfLocation(location);
            Gson gson = new Gson();
            String locJson = gson.toJson(Common.hfLocation);
            Common.editor.putString(Config.HF_LOCATION_KEY, locJson);
            Common.editor.commit();
        }
        // Only the first location fix moves on to sign-in
        if (!currentLocationExists) {
            Common.debugToast("Loc val already exists, moving to next activty");
            checkExistingFirebaseSignInAndMoveToNextActivity();
        }
    }

    /**
     * Walks the enabled providers from last to first and returns the first non-null last-known
     * fix. It returns null when no provider has one or location permission is missing.
     */
    private Location getGPS() {
        Location bestLocation = null;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        for (int i = providers.size() - 1; i >= 0; i--) {
            if (checkLocationPermission()) {
                bestLocation = locationManager.getLastKnownLocation(providers.get(i));
                if (bestLocation != null) break;
            }
        }
        return bestLocation;
    }

    /**
     * Only onLocationChanged acts; the provider and status callbacks are left empty.
     */
    private class MyLocationListener implements LocationListener {
        public void onLocationChanged(Location location) {
            // Every fix updates the saved location, but only the first fix, when none existed,
            // moves on to sign-in.
            updateUserLocation(location);
            Common.debugToast("Location changed: Lat: " + location.getLatitude() + " Lng: " + location.getLongitude());
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
