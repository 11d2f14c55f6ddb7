/*
 * Runs the login screen: it records device details and a location fix, signs the user in with
 * Google through Firebase Auth, merges device and location data into the user's Firestore
 * document, and opens CanteenActivity once a fresh ID token arrives. Control moves only through
 * asynchronous callbacks: a location fix or an existing session starts the Firestore lookup, that
 * lookup creates or updates the "users" document, and a successful write starts the token fetch.
 * State is shared through the static fields of Common, and each change is also saved as Gson JSON
 * through Common.editor. Banner and interstitial ads are set up beside this flow and do not affect
 * it.
 */
package com.quavidor.hellofriend;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.quavidor.hellofriend.models.HfDevice;
import com.quavidor.hellofriend.models.HfLocation;
import com.quavidor.hellofriend.models.HfUser;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "Login";
    /**
     * Request code passed to startActivityForResult in signIn; onActivityResult handles the result
     * only when this code comes back.
     */
    private static final int RC_SIGN_IN = 9001;
    private AdView centerAdView;
    private FirebaseFirestore firebaseFirestoreDb;
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    private Button signInButton, exitButton;
    private TextView infoTextView;
    private ProgressBar progressBar;
    private LinearLayout bannerAdsCenterLinearLayout;
    private CheckBox userTermsCheckBox, ageLimitCheckBox;
    /**
     * Stays null unless fetchAndUpdateUserLocation ran, so onDestroy unregisters only when updates
     * were actually requested.
     */
    private LocationListener locationListener;
    /**
     * Created only when Config.showInterstitial is true; displayInterstitialAd returns early on
     * the same flag before using it.
     */
    private InterstitialAd mInterstitialAd;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set at the start of onCreate; checkPermission, checkLocationPermission, the toasts and the
     * banner AdView all read it, so none of them may run earlier.
     */
    public Context context;

    /**
     * The order of steps matters: findViews must run before anything touches the check boxes,
     * progress bar or sign-in button, and the device record must be in Common.hfDevice before any
     * Firestore lookup reads its IMEI. A location is found in three steps: the one already in
     * Common, then any provider's last-known fix, then live GPS updates. The sign-in check runs as
     * soon as one of these gives a location.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context=this;
        findViews();
        ageLimitCheckBox.setText(getString(R.string.check_if_you_are_above_d, Config.minimumAgeToUseApp));
        // hiding the progress bar as soon as activity starts
        showProgressBar(false);
        // firebase analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // getting firstore instance
        firebaseFirestoreDb= FirebaseFirestore.getInstance();
        configureFirebaseSignIn();
        // getting device info
        Common.hfDevice=collectDeviceInfo();
        // The device record is saved as JSON so that later reads of Config.HF_DEVICE_KEY see the
        // same values as Common.hfDevice.
        String hfDeviceStr = new Gson().toJson(Common.hfDevice);
        Common.editor.putString(Config.HF_DEVICE_KEY, hfDeviceStr);
        Common.editor.commit();
        configureBannerAds();
        configureInterstialAd();
        // With a location already known the exit button is hidden and the existing session, if
        // any, is resumed at once.
        if (Common.hfLocation != null){
            infoTextView.setText("");
            exitButton.setVisibility(View.INVISIBLE);
            checkExistingFirebaseSignInAndMoveToNextActivity();

        } else {
            Common.debugToast("Location Null");
            Location location = getGPS();
            if(location!=null){
                Common.hfLocation = new HfLocation(location);
                checkExistingFirebaseSignInAndMoveToNextActivity();
            } else {
                // No fix yet, so the sign-in check is left to updateUserLocation when the first
                // update arrives.
                fetchAndUpdateUserLocation();
            }
        }

    }

    /**
     * Uses the last GPS fix at once if there is one, then keeps listening for changes. Without
     * fine-location permission nothing is registered and only a prompt is shown, so the flow waits
     * for the user.
     */
    private void fetchAndUpdateUserLocation() {
        LocationManager locationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        locationListener =new MyLocationListener();
        if(checkLocationPermission()){
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null ){
                updateUserLocation(location);
            }
            // Updates arrive at most every 15 s and only after a move of at least 500 m. The
            // listener is removed when this screen is destroyed.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER ,
                    15000L , 500.0F , locationListener);
        } else {
            infoTextView.setText("Please provide location permission");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
    }

    public void readPrivacyPolicyOnClick(View view) {
        startActivity(new Intent(this, PrivacyPolicyActivity.class));
    }

    /**
     * Passes each new fix to updateUserLocation. The other callbacks do nothing, so a provider
     * being disabled leaves the last saved location in place.
     */
    private class MyLocationListener implements LocationListener{

        @Override
        public void onLocationChanged(Location loc) {
            updateUserLocation(loc);
            Common.debugToast("Location changed: Lat: " + loc.getLatitude()+ " Lng: " + loc.getLongitude());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * Saves the fix as both Common.hfLocation and JSON. The existence flag is taken before the
     * overwrite, so the sign-in check runs only for the first location this screen gets; later
     * fixes only refresh the stored value. A null location with no earlier location still starts
     * the check.
     */
    private void updateUserLocation(Location location) {
        boolean currentLocationExists = false;
        if (Common.hfLocation != null)currentLocationExists = true;
        if(location!=null){
            Common.hfLocation = new HfLocation(location);
            String hfLocationStr = new Gson().toJson(Common.hfLocation);
            Common.editor.putString(Config.HF_LOCATION_KEY, hfLocationStr);
            Common.editor.commit();
        }
        if(!currentLocationExists){
            Common.debugToast("Loc val already exists, moving to next activty");
            checkExistingFirebaseSignInAndMoveToNextActivity();
        }

    }

    /**
     * Walks the enabled providers from the end of the list to the start and returns the first
     * non-null last-known fix. An empty list or missing permission gives null, and onCreate then
     * falls back to live updates.
     */
    private Location getGPS() {
        LocationManager mLocationManager = (LocationManager)
                getSystemService(LOCATION_SERVICE);

        List<String> providers = mLocationManager.getProviders(true);

        Location bestLocation = null;
        for (int i = providers.size() - 1; i >= 0; i--) {
            if(checkLocationPermission()) {
                bestLocation = mLocationManager.getLastKnownLocation(providers.get(i));
            }
            if (bestLocation != null) break;
        }
        return bestLocation;
    }

    /**
     * Checks only ACCESS_FINE_LOCATION; a grant of coarse location alone still returns false here.
     */
    private boolean checkLocationPermission() {
        boolean givenPermission = false;
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            givenPermission = true;
        }
        return givenPermission;
    }

    /**
     * With a cached Firebase session the user is saved and the Firestore lookup starts, which
     * leads on to CanteenActivity. Without one, both the Firebase user and the HfUser are cleared
     * and saved as Gson's JSON for null, so stale values from an earlier session cannot be read
     * back; the user must then press the sign-in button.
     */
    private void checkExistingFirebaseSignInAndMoveToNextActivity() {

        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();
        // Check if user is signed in (non-null) and update UI accordingly.
        FirebaseUser currentUser = mAuth.getCurrentUser();
        Gson gson = new Gson();
        if (currentUser != null){
            Common.quickToast("User already Signed In");
            Common.currentFirebaseUser = currentUser;
            String currentFirebaseUserStr = gson.toJson(Common.currentFirebaseUser);
            Common.editor.putString(Config.HF_FIREBASE_USER_KEY, currentFirebaseUserStr);
            Common.editor.commit();
            getUserFromFireStoreByEmailAndUpdateUserDetails(currentUser.getEmail());
        } else {
            Common.quickToast("User NOT Signed In");
            Common.currentFirebaseUser = null;
            String currentFirebaseUserStr = gson.toJson(Common.currentFirebaseUser);
            Common.editor.putString(Config.HF_FIREBASE_USER_KEY, currentFirebaseUserStr);
            Common.editor.commit();
            Common.hfUser = null;
            String hfUserStr = gson.toJson(Common.hfUser);
            Common.editor.putString(Config.HF_USER_KEY, hfUserStr);
            Common.editor.commit();
        }
    }

    private boolean checkPermission(String permission) {
        if (ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the device record that the Firestore code later keys by IMEI. Without
     * READ_PHONE_STATE both identifiers stay empty strings, so every such device shares the empty
     * key in the user's device map. The record is always marked enabled and given an empty uuid.
     */
    private HfDevice collectDeviceInfo() {
        HfDevice hfDevice = new HfDevice();

        String IMEINumber = "";
        String subscriberID = "";
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // A null IMEI is turned into an empty string below because the Firestore code trims it and
        // uses it as a map key.
        if (checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            IMEINumber = telephonyManager.getDeviceId();
            subscriberID = telephonyManager.getSubscriberId();
        }
        // A phone without telephony has no IMEI; it stays an empty string.
        if (IMEINumber == null) {
            IMEINumber = "";
        }

        hfDevice.setBrand(Build.BRAND);
        hfDevice.setBuildType(Build.TYPE);
        hfDevice.setEnabled(true);
        hfDevice.setImei(IMEINumber);
        hfDevice.setImsi(subscriberID);
        hfDevice.setManufacturer(Build.MANUFACTURER);
        hfDevice.setModel(Build.MODEL);
        hfDevice.setUuid("");
        return hfDevice;
    }

    /**
     * Writes the whole HfUser over the document whose id is the given email. A blank email skips
     * the write, so no callback runs and the screen stays as it is. Only after a successful write
     * is the user cached and the token fetch started, which leads to the next screen.
     */
    private void updateUserInFireStore(String email, final HfUser hfUser) {
        if (email.trim().length() > 0){
            firebaseFirestoreDb.collection("users").document(email)
                    .set(hfUser)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                updateCurrentHfUserInfoAsync(hfUser);
                                Common.quickToast("Info Updated");
                                getUserIdToken();
                            } else {
                                infoTextView.setText("Unreliable Network, Try Again!!");
                            }
                        }
                    });
        }
    }

    /**
     * A null user is ignored, so the cached Common.hfUser is never cleared through this path.
     */
    private void updateCurrentHfUserInfoAsync(HfUser hfUser) {
        if (hfUser != null) {
            Common.hfUser = hfUser;
            String hfUserStr = new Gson().toJson(Common.hfUser);
            Common.editor.putString(Config.HF_USER_KEY, hfUserStr);
            Common.editor.commit();
        }
    }

    /**
     * Creates the document under the user's uuid, which the caller sets to the trimmed lowercase
     * email. On success it reads the document back by email, so the lookup now takes the
     * existing-user branch and goes on to the update, token and next screen. A failure leaves the
     * user on this screen with a message.
     */
    private void addNewUserInFireStore(final HfUser hfUser) {
        if(hfUser!=null){
            firebaseFirestoreDb.collection("users").document(hfUser.getUuid())
                    .set(hfUser)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(TAG, "DocumentSnapshot added with ID: " + hfUser.getUuid());
                            getUserFromFireStoreByEmailAndUpdateUserDetails(hfUser.getEmail());
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w(TAG, "Error adding document", e);
                            infoTextView.setText("Network Error, Try Again!!!");
                        }
                    });
        }
    }

    /**
     * The email is trimmed and lowercased so it matches the document id that addNewUserInFireStore
     * wrote. Both branches need Common.hfDevice to be set, and the new-user branch also reads
     * Common.currentFirebaseUser, so callers set that first.
     */
    private void getUserFromFireStoreByEmailAndUpdateUserDetails(String email) {
        email = email.trim().toLowerCase();
        DocumentReference docRef = firebaseFirestoreDb.collection("users").document(email);
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    // An existing document is updated with a new login time, the current device
                    // and the current location, and is then written back whole.
                    if (document.exists()) {
                        Log.d(TAG, "Document exists!");
                        HfUser hfUser = document.toObject(HfUser.class);
                        hfUser.setRecentLoginTime(new Date());
                        updateCurrentHfUserInfoAsync(hfUser);

                        // DEVICES INFO
                        boolean isCurrentDeviceAlreadyPresent = false;
                        // Exactly one device ends up enabled, the one running now. Example:
                        // devices {A on, B on} and current A gives A on, B off; current C gives A
                        // off, B off and C added, already enabled by collectDeviceInfo.
                        if(hfUser.getHfDevices().containsKey(Common.hfDevice.getImei())){
                            isCurrentDeviceAlreadyPresent =true;

                        }

                        if(isCurrentDeviceAlreadyPresent){
                            // enable only the current device, disable all others
                            for (Map.Entry<String, HfDevice> hashMapEntry :
                                    hfUser.getHfDevices().entrySet()) {
                                String key = hashMapEntry.getKey();
                                // Keys are trimmed before comparing, so a stored key with stray
                                // spaces still matches the current IMEI.
                                if (key.trim().compareTo(Common.hfDevice.getImei())==0){
                                    hfUser.getHfDevices().get(key).setEnabled(true);
                                } else {
                                    hfUser.getHfDevices().get(key).setEnabled(false);
                                }
                            }
                        } else {
                            for (Map.Entry<String, HfDevice> hashMapEntry :
                                    hfUser.getHfDevices().entrySet()) {
                                String key = hashMapEntry.getKey();
                                hfUser.getHfDevices().get(key).setEnabled(false);
                            }
                            hfUser.getHfDevices().put(Common.hfDevice.getImei().trim(), Common.hfDevice);
                        }

                        // Adding or updating locations
                        if(Common.hfLocation != null){
                            hfUser.setHfLocation(Common.hfLocation);

                            // History works as a queue capped at Config.LOCATION_HISTORY_MAX.
                            // Example with a cap of 5: at size 4 the fix is appended, giving 5; at
                            // size 5 the oldest entry at index 0 is dropped and the fix appended,
                            // keeping 5.
                            if(hfUser.getHfLocations().size()<Config.LOCATION_HISTORY_MAX){
                                hfUser.getHfLocations().add(Common.hfLocation);
                            } else {
                                hfUser.getHfLocations().remove(0);
                                hfUser.getHfLocations().add(Common.hfLocation);
                            }
                        }

                        // The document's own id is used, so the write goes back to the document
                        // that was read.
                        updateUserInFireStore(document.getId(), hfUser);

                        Log.d(TAG, "DocumentSnapshot data: " + document.getData());
                    } else {
                        Log.d(TAG, "No such document");
                        // A new user is recorded as accepting the latest terms and privacy policy
                        // versions at this moment, since the sign-in button opens only after both
                        // check boxes are ticked.
                        HfUser hfUser = new HfUser();
                        hfUser.setRecentLoginTime(new Date());
                        hfUser.setTermsAcceptanceTime(new Date());
                        hfUser.setTermsAccepted(Config.userTermsLatestVersion);
                        hfUser.setPrivacyPolicyVersionRead(Config.privacyPolicyLatestVersion);
                        hfUser.setPrivacyPolicyReadTime(new Date());
                        hfUser.setPhoto(Common.currentFirebaseUser.getPhotoUrl() != null
                                ? Common.currentFirebaseUser.getPhotoUrl().toString() : null);
                        hfUser.setFullName(Common.currentFirebaseUser.getDisplayName());
                        hfUser.setEmail(Common.currentFirebaseUser.getEmail());// EMAIL since used as key
                        // The first device is stored under its trimmed IMEI and is enabled, as set
                        // in collectDeviceInfo.
                        hfUser.getHfDevices().put(Common.hfDevice.getImei().trim(), Common.hfDevice);


                        // Adding or updating locations
                        if(Common.hfLocation != null){
                            hfUser.setHfLocation(Common.hfLocation);

                            if(hfUser.getHfLocations().size()<Config.LOCATION_HISTORY_MAX){
                                hfUser.getHfLocations().add(Common.hfLocation);
                            } else {
                                hfUser.getHfLocations().remove(0);
                                hfUser.getHfLocations().add(Common.hfLocation);
                            }
                        }
                        // The uuid doubles as the document id, so it must match the lowercase key
                        // used for lookups by email.
                        hfUser.setUuid(hfUser.getEmail().trim().toLowerCase());
                        addNewUserInFireStore(hfUser);
                    }
                } else {
                    // A failed read leaves the user on this screen. The user can try again with
                    // the sign-in button, since the progress bar is not hidden here.
                    Log.d(TAG, "Failed with: ", task.getException());
                    Common.debugToast("Network Error, Try AGain");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d(TAG, "Failed with: ", e);
                Common.debugToast("Network Error, Try AGain");
            }
        });
    }

    /**
     * Must run before any code that uses these view fields, or they are still null.
     */
    private void findViews() {
        userTermsCheckBox=findViewById(R.id.userTermsCheckBox);
        signInButton =findViewById(R.id.signInButton);
        exitButton=findViewById(R.id.exitButton);
        progressBar=findViewById(R.id.progressBar);
        infoTextView=findViewById(R.id.infoTextView);
        bannerAdsCenterLinearLayout = findViewById(R.id.bannerAdCenterLinearLayout);
        ageLimitCheckBox=findViewById(R.id.ageLimitCheckBox);
    }

    public void readTermsOnClick(View view) {
        startActivity(new Intent(this, UserTermsActivity.class));
    }

    /**
     * Shows the interstitial if one is due, then opens ExitActivity anyway.
     */
    public void exitOnClick(View view) {
        displayInterstitialAd();
        startActivity(new Intent(this, ExitActivity.class));
    }

    /**
     * getIdToken(true) asks the server for a new token instead of a cached one. A success stores
     * it in Common.tokenId and moves on; a failure stores an empty string and stays on this
     * screen.
     */
    private void getUserIdToken() {
        Common.quickToast("Verifying User Info on Server");
        Common.currentFirebaseUser.getIdToken(true)
                .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                    public void onSuccess(GetTokenResult result) {
                        Common.tokenId = result.getToken();
                        Common.debugToast("fb id token received");
                        postGettingUserIdToken(true);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    public void onFailure(@NonNull Exception e) {
                        Common.tokenId = "";
                        Common.debugToast("some error in getting fb id token");
                        postGettingUserIdToken(false);
                    }
                });
    }

    /**
     * finish() removes this screen from the back stack, so pressing back in CanteenActivity does
     * not return to login.
     */
    private void postGettingUserIdToken(boolean isTokenValid) {
        if (isTokenValid == true){
            startActivity(new Intent(this, CanteenActivity.class));
            finish();
        } else {
            Common.debugToast("false flag of token");
        }
    }

    /**
     * The user is saved before the null check, so a failed sign-in also stores the JSON for null
     * and overwrites any earlier user. Only a non-null user continues to the Firestore lookup.
     */
    private void onSuccessLogin(FirebaseUser firebaseUser) {
        Common.currentFirebaseUser = firebaseUser;
        String hfFireBaseUserStr = new Gson().toJson(Common.currentFirebaseUser);
        Common.editor.putString(Config.HF_FIREBASE_USER_KEY, hfFireBaseUserStr);
        Common.editor.commit();
        if (firebaseUser == null){
            Toast.makeText(context, "Try Again!!!", Toast.LENGTH_LONG).show();
            showProgressBar(false);
        } else {
            getUserFromFireStoreByEmailAndUpdateUserDetails(firebaseUser.getEmail());
        }
    }

    private void showProgressBar(boolean show) {
        if (show==true) {
            this.progressBar.setVisibility(View.VISIBLE);
        }else{
            this.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());

        // The Google ID token is exchanged for a Firebase credential; no access token is passed.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // The listener is tied to this activity, so it is dropped if the activity stops before
        // sign-in completes.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            // onSuccessLogin goes on to the Firestore lookup, which saves the user,
                            // fetches the token and opens CanteenActivity.
                            onSuccessLogin(user);

                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            // A failure uses the same path with null, which hides the progress bar
                            // and asks the user to try again.
                            onSuccessLogin(null);
                        }
                    }
                });
    }

    /**
     * The terms box is checked before the age box, so at most one error popup appears per tap, and
     * sign-in starts only when both are ticked.
     */
    public void googleSignInOnClick(View view) {
        if (!userTermsCheckBox.isChecked()){
            String msg = getString(R.string.kindly_read_and_accept_the_user_terms);
            MyPopUp.getInstance(this).showError(msg);
        }else if (!ageLimitCheckBox.isChecked()){
            String msg = getString(R.string.kindly_confirm_if_you_are_above_d_years_old,
                    Config.minimumAgeToUseApp);
            MyPopUp.getInstance(this).showError(msg);
        } else {
            showProgressBar(true);
            Common.debugToast("Sign In Clicked");
            signIn();
        }

    }

    public void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * requestIdToken with the web client id is what makes the account's ID token available to
     * firebaseAuthWithGoogle; requestEmail supplies the email that keys the Firestore document.
     */
    private void configureFirebaseSignIn() {
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(Config.firebaseGauthWebClientId)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();
        // Tapping the button runs the same checks as googleSignInOnClick.
        signInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                googleSignInOnClick(v);
            }
        });
    }

    /**
     * Only RC_SIGN_IN results are handled; any other request code shows "Unable to Login".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // getResult throws ApiException when Google sign-in was cancelled or failed, which
            // hides the progress bar so the user can retry.
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed
                Log.w(TAG, "Google sign in failed", e);
                showProgressBar(false);
                Toast.makeText(context, "Try Again!!!", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "Unable to Login", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The banner appears only when both Config.showBanner and Config.showBannerLogin are true;
     * otherwise its container is GONE and takes no space. The AdView is built in code and added to
     * that container.
     */
    private void configureBannerAds() {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, Config.AD_MOB_APP_ID);
        AdRequest adRequest = new AdRequest.Builder().build();

        if(Config.showBanner){
            if(Config.showBannerLogin){
                bannerAdsCenterLinearLayout.setVisibility(View.VISIBLE);
                this.centerAdView=new AdView(context);
                centerAdView.setAdUnitId(Config.centerBannerAdMobAdId);
                centerAdView.setAdSize(AdSize.SMART_BANNER);
                bannerAdsCenterLinearLayout.addView(centerAdView);
                centerAdView.loadAd(adRequest);
                centerAdView.setAdListener(new AdListener(){
                    @Override
                    public void onAdLoaded(){}
                    @Override
                    public void onAdFailedToLoad(int errorCode){}
                    @Override
                    public void onAdOpened() { }
                    @Override
                    public void onAdLeftApplication() { }
                    @Override
                    public void onAdClosed() { }
                    @Override
                    public void onAdClicked() { }
                });

            } else {
                bannerAdsCenterLinearLayout.setVisibility(View.GONE);
            }
        } else {
            bannerAdsCenterLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows an interstitial only after a number of calls. The count is kept in shared preferences
     * under "interstitial_free_usage", goes up by one on each call, and goes back to 0 only when
     * an ad is actually shown.
     */
    private void displayInterstitialAd() {
        if(!Config.showInterstitial)return;
        SharedPreferences mSharedPreferences = getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        long interstitialFreeUsage = mSharedPreferences.getLong("interstitial_free_usage", 0) + 1;
        // The threshold varies by Common.getRandomIntInRange(0, 2). Example:
        // Config.interstitialFreeUsage 3 and random 1 give a threshold of 4, so a stored count of
        // 4 becomes 5 and passes the check.
        if ( Config.interstitialFreeUsage + Common.getRandomIntInRange(0, 2) < interstitialFreeUsage) {

            Bundle params = new Bundle();
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "interstitital_hit");
                interstitialFreeUsage = 0;
            } else {
                // When no ad is loaded the count keeps growing, so every later call passes the
                // check until an ad is ready. Hits and misses are both logged as VIEW_ITEM events.
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "interstitital_miss");
                Log.d(TAG, "The interstitial wasn't loaded yet.");
            }
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

        }
        mSharedPreferences.edit().putLong("interstitial_free_usage",interstitialFreeUsage).commit();

    }

    /**
     * Loads one interstitial ahead of time and loads the next one each time it is closed, so
     * displayInterstitialAd usually has one ready.
     */
    private void configureInterstialAd() {
        if(Config.showInterstitial){
            // preload the interstitial
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(Config.interstitialAdMobAdId);
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Load the next interstitial.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdLoaded() { }
                @Override
                public void onAdFailedToLoad(int errorCode) { }
                @Override
                public void onAdOpened() {  }
                @Override
                public void onAdLeftApplication() { }
                @Override
                public void onAdClicked() { }

            });
        }
    }


}
