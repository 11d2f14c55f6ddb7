/*
 * Settings screen that shows the signed-in user's preferences held in Common.hfUser and saves each
 * change to the Firestore "users" collection. onCreate binds views, fills the city on
 * Common.hfLocation by reverse geocoding, paints the controls from the in-memory user, and only
 * then attaches the change listeners. Every listener edits Common.hfUser and then reads the stored
 * document, merges the edited user into it, and writes it back. Before each write the merged user
 * also replaces Common.hfUser and is cached as JSON through Common.editor. The Google and Firebase
 * sign-in clients built in onCreate are used by the logout path.
 */
package com.quavidor.hellofriend;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.quavidor.hellofriend.models.HfUser;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SettingsActivity extends AppCompatActivity {

    public TextView infoTextView;
    public ProgressBar progressBar;

    private static final String TAG = "Settings";
    /**
     * Holds this activity so toasts and Glide inside anonymous listeners get a Context; inside
     * those listeners "this" is the listener.
     */
    Context context;

    private FirebaseFirestore firebaseFirestoreDb;
    private TextView privacyPolicyTextView;
    private CheckBox termsAcceptedCheckBox;
    private TextView headingTextView;
    private CheckBox interestedInMaleCheckBox;
    private CheckBox interestedInFemaleCheckBox;
    private CheckBox interestedInAllCheckBox;
    private Switch snoozeMyAccountSwitch;
    private Switch deeplinkSharingSwitch;
    private Switch hideMyDistanceSwitch;
    private Switch hideMyAgeSwitch;

    private Button helpAndSupportButton;
    private TextView deleteMyAccountTextView;
    private TextView deactivateMyAccountTextView;
    private LinearLayout progressLinearLayout;
    private TextView tryAgainTextView;
    private TextView versionTextView;
    private TextView debugTextView;
    private TextView debugInfoTextView;
    private ImageView emailAccountImageView;
    private TextView emailTextView;

    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // findViews must run before anything touches a view field, because every view field stays
        // null until it runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        context = this;

        findViews();
        deleteMyAccountTextView.setVisibility(View.GONE);
        debugInfoTextView.setVisibility(View.GONE);
        debugTextView.setVisibility(View.GONE);
        tryAgainTextView.setVisibility(View.INVISIBLE);
        setProgressBarInvisible(true);


        firebaseFirestoreDb = FirebaseFirestore.getInstance();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Reverse geocoding runs only when a location exists and asks for at most one address. The
        // city is overwritten only with a non-blank locality, so a city set earlier survives when
        // the geocoder finds nothing. An IOException is printed and the city is left unchanged.
        if(Common.hfLocation != null) {
            String city = null;
            Geocoder geocoder = new Geocoder(getBaseContext(),
                    Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(Common.hfLocation.getLatitude(), Common.hfLocation.getLongitude(), 1);

                if (addresses != null && addresses.size() > 0) {
                    System.out.println(addresses.get(0).getLocality());
                    city = addresses.get(0).getLocality();

                    if(city != null && city.trim().length()>0) {
                        Common.hfLocation.setCity(city);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }


        // Builds mAuth and mGoogleSignInClient here, so revokeAccess has both when the logout
        // button is pressed.
        configureFirebaseSignIn();


        // finish() does not end onCreate, so the listener setup below still runs when no user is
        // loaded; that is why every listener checks Common.hfUser for null.
        if (Common.hfUser == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        else{
            Log.d(TAG, "ID Token Requested");
            setProgressBarInvisible(true);
            tryAgainTextView.setVisibility(View.INVISIBLE);

            // The controls are painted before any listener is attached, so these setChecked calls
            // do not start Firestore writes. Later calls to configureUserInterfaceByUserInfo do
            // fire the listener of every box whose state changes.
            configureUserInterfaceByUserInfo(Common.hfUser);

            if(Common.currentFirebaseUser != null) {
                emailTextView.setText(Common.currentFirebaseUser.getEmail());

                // If the activity is finishing (one of its states), then we shouldn't try to use the Activity anymore.
                // If this is not activated app can crash when the activity finishes;
                if (!this.isFinishing() && !this.isDestroyed()) {
                        //load the user s profile picture with Glide
                        Glide.with(context)  // pass context or activity
                        .load(Common.currentFirebaseUser.getPhotoUrl())
                        .apply(RequestOptions.circleCropTransform())
                        .placeholder(R.drawable.profile)
                        .error(R.drawable.image_break)
                        .into(emailAccountImageView); // imageview object
                }

            }
        }



        // Each switch copies its new state onto Common.hfUser and then goes through the read,
        // merge and write path in getUserFromFireStoreAndUpdateUserInfoSettings.
        snoozeMyAccountSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (Common.hfUser != null) {
                            Common.hfUser.setSnoozed(isChecked);
                            getUserFromFireStoreAndUpdateUserInfoSettings(Common.hfUser.getUuid(), Common.hfUser);
                        }

                    }
                });

        deeplinkSharingSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (Common.hfUser != null) {
                            Common.hfUser.setDeeplinkShareable(!isChecked);
                            getUserFromFireStoreAndUpdateUserInfoSettings(Common.hfUser.getUuid(), Common.hfUser);
                        }

                    }
                });

        hideMyDistanceSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (Common.hfUser != null) {
                            Common.hfUser.setHideDistance(isChecked);
                            getUserFromFireStoreAndUpdateUserInfoSettings(Common.hfUser.getUuid(), Common.hfUser);
                        }

                    }
                });

        hideMyAgeSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (Common.hfUser != null) {
                            Common.hfUser.setHideAge(isChecked);
                            getUserFromFireStoreAndUpdateUserInfoSettings(Common.hfUser.getUuid(), Common.hfUser);
                        }

                    }
                });


        // The box is checked when the accepted terms version is at least the latest. For example,
        // accepted 3 with latest 3 is checked, and accepted 2 with latest 3 is unchecked. No
        // listener is attached to this box.
        if (Common.hfUser != null) {
            if (Common.hfUser.getTermsAccepted() >= Config.userTermsLatestVersion) {
                termsAcceptedCheckBox.setChecked(true);
            } else {
                termsAcceptedCheckBox.setChecked(false);
            }
        }
        else{
            termsAcceptedCheckBox.setChecked(false);
        }

            // Unchecking male clears "all" and turns female on, so at least one gender stays
            // selected. Checking male while female is already on turns "all" on. Each setChecked
            // fires that box's own listener, so one click can call updateInterestedInGenderInfo,
            // and start a Firestore write, several times. Example: with all three checked,
            // unchecking male unchecks "all", whose listener saves once; this listener then saves
            // a second time.
            interestedInMaleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Is the view now checked?
                    if (!isChecked) {

                        if (interestedInAllCheckBox.isChecked()) {
                            interestedInAllCheckBox.setChecked(false);
                        }

                        if (!interestedInFemaleCheckBox.isChecked()) {
                            interestedInFemaleCheckBox.setChecked(true);
                        }
                    } else {
                        if (interestedInFemaleCheckBox.isChecked()) {
                            interestedInAllCheckBox.setChecked(true);
                        }
                    }
                    updateInterestedInGenderInfo();
                }
            });


            // Mirror of the male listener with the two genders swapped: unchecking female forces
            // male on, and checking female while male is on checks "all".
            interestedInFemaleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Is the view now checked?
                    if (!isChecked) {
                        if (interestedInAllCheckBox.isChecked()) {
                            interestedInAllCheckBox.setChecked(false);
                        }

                        if (!interestedInMaleCheckBox.isChecked()) {
                            interestedInMaleCheckBox.setChecked(true);
                        }

                    } else {
                        if (interestedInMaleCheckBox.isChecked()) {
                            interestedInAllCheckBox.setChecked(true);
                        }
                    }
                    updateInterestedInGenderInfo();
                }
            });


            // Checking "all" turns both gender boxes on. Unchecking it changes no other box, so
            // both genders stay checked.
            interestedInAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Is the view now checked?
                    if (isChecked) {

                        interestedInFemaleCheckBox.setChecked(true);
                        interestedInMaleCheckBox.setChecked(true);
                    }

                    updateInterestedInGenderInfo();

                }
            });



    }

    /**
     * Maps the three boxes to one value, tested in the order all, male, female, with ALL as the
     * fallback when nothing is checked. Example: male and female checked with "all" unchecked
     * gives MALE, because male is tested first. When the save succeeds, updateUserInFireStore
     * repaints from Common.hfUser, and MALE then unchecks the female box.
     */
    private void updateInterestedInGenderInfo() {

            boolean interestedInAll = interestedInAllCheckBox.isChecked();
            boolean interestedInMale = interestedInMaleCheckBox.isChecked();
            boolean interestedInFemale = interestedInFemaleCheckBox.isChecked();

        if (interestedInAll) {
        if (Common.hfUser != null) {
            Common.hfUser.setInterestedIn(HfUser.ALL);
        }
    } else if (interestedInMale) {
            if (Common.hfUser != null) {
                Common.hfUser.setInterestedIn(HfUser.MALE);
            }
        } else if (interestedInFemale) {
            if (Common.hfUser != null) {
                Common.hfUser.setInterestedIn(HfUser.FEMALE);
            }
        } else {
            if (Common.hfUser != null) {
                Common.hfUser.setInterestedIn(HfUser.ALL);
            }
        }

        if (Common.hfUser != null) {
            getUserFromFireStoreAndUpdateUserInfoSettings(Common.hfUser.getUuid(), Common.hfUser);
        }
    }

    /**
     * true hides the whole progress panel, the spinner, the info text and the try-again text;
     * false shows all four.
     */
    private void setProgressBarInvisible(boolean hide) {
        if(hide) {
            progressLinearLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.INVISIBLE);
            infoTextView.setVisibility(View.INVISIBLE);
            tryAgainTextView.setVisibility(View.INVISIBLE);

        }
        else{
            progressLinearLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            infoTextView.setVisibility(View.VISIBLE);
            tryAgainTextView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Repaints from the in-memory user, or sends the user to login and closes this screen when
     * none is loaded.
     */
    public void tryAgainOnClick(View view) {


            if (Common.hfUser != null) {
                Log.d(TAG, "ID Token Requested");
                setProgressBarInvisible(true);
                tryAgainTextView.setVisibility(View.INVISIBLE);

                configureUserInterfaceByUserInfo(Common.hfUser);
            } else {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }

    }

    /**
     * The edited settings travel in existingHfUser. The stored document is read, converted to an
     * HfUser, given existingHfUser through updateOnlyUserInfoInSettings, and then written by
     * updateUserInFireStore. A failed read only shows a toast and logs; nothing is saved, but
     * Common.hfUser keeps the edit already made by the caller.
     */
    private void getUserFromFireStoreAndUpdateUserInfoSettings(final String uuid, final HfUser existingHfUser) {
        // Merge the changed settings into the stored user, then save it back
        firebaseFirestoreDb.collection("users").document(uuid)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        HfUser hfUser = documentSnapshot.toObject(HfUser.class);
                        hfUser.updateOnlyUserInfoInSettings(existingHfUser);

                        updateUserInFireStore(hfUser);
                        Log.d(TAG, "DocumentSnapshot data: " );
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        Toast.makeText(context, "Network Error, Try Again", Toast.LENGTH_LONG).show();
                        Log.d(TAG, "get failed with " + e.toString());
                    }
                });

    }
    /**
     * Caches the merged user in Common and repaints before the write is confirmed, so local state
     * already shows the change even if set() then fails. On success it shows a toast and repaints
     * again. In both cases the progress panel is hidden at the end.
     */
    private void updateUserInFireStore(HfUser hfUser) {
        if(hfUser != null) {

            updateCurrentHfUserInfoAsync(hfUser);
            firebaseFirestoreDb.collection("users").document(hfUser.getUuid())
                    .set(hfUser)

                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {

                        Toast.makeText(context, "User Info Updated", Toast.LENGTH_SHORT).show();
                        configureUserInterfaceByUserInfo(Common.hfUser);

                    } else {
                        Toast.makeText(context, "Network Error, Try Again", Toast.LENGTH_SHORT).show();
                    }

                    setProgressBarInvisible(true);
                }
            });



        }
    }



    /**
     * Same write as updateUserInFireStore but it does not repaint on success. The terms and
     * privacy buttons use it.
     */
    private void updateUserInFireStoreAsync(HfUser hfUser) {
        if(hfUser != null)
        {
            updateCurrentHfUserInfoAsync(hfUser);
            firebaseFirestoreDb.collection("users").document(hfUser.getUuid())
                    .set(hfUser)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Common.quickToast("User Info Updated");

                            } else {
                                Toast.makeText(context, "Network Error, Try Again", Toast.LENGTH_SHORT).show();
                            }

                            setProgressBarInvisible(true);
                        }
                    });
        }
    }

    /**
     * Same write, but on success it passes the deactivation message to MyPopUp, which is first
     * given this activity. A failure shows only a toast.
     */
    private void updateUserAfterDeactivationInFireStoreAsync(HfUser hfUser) {
        if(hfUser != null)
        {
            updateCurrentHfUserInfoAsync(hfUser);
            firebaseFirestoreDb.collection("users").document(hfUser.getUuid())
                    .set(hfUser)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Common.quickToast("User Info Updated");


                                MyPopUp.getInstance(SettingsActivity.this);
                                MyPopUp.showAccountDeactivationMessageAndQuit(context.getString(R.string.deactivation_message));

                            } else {
                                Toast.makeText(context, "Network Error, Try Again", Toast.LENGTH_SHORT).show();
                            }
                            setProgressBarInvisible(true);
                        }
                    });
        }
    }

    /**
     * Same write, but on success it passes the deletion message to MyPopUp's
     * showInCompleteProfilePopUp. The stored change is the same active = false that deactivation
     * writes.
     */
    private void updateUserAfterDeletionInFireStoreAsync(HfUser hfUser) {
        if(hfUser != null)
        {
            updateCurrentHfUserInfoAsync(hfUser);
            firebaseFirestoreDb.collection("users").document(hfUser.getUuid())
                    .set(hfUser)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Common.quickToast("User Info Updated");

                                MyPopUp.getInstance(SettingsActivity.this);
                                MyPopUp.showInCompleteProfilePopUp(context.getString(R.string.deletion_message));

                            } else {
                                Toast.makeText(context, "Network Error, Try Again", Toast.LENGTH_SHORT).show();
                            }
                            setProgressBarInvisible(true);
                        }
                    });
        }
    }


    /**
     * Replaces Common.hfUser with the given object, stores its Gson JSON under HF_USER_KEY,
     * commits, and repaints the controls. The null branch opens the progress panel as an error
     * message: spinner hidden, error text shown, try-again visible.
     */
    private void updateCurrentHfUserInfoAsync(HfUser hfUser) {
        if (hfUser != null) {
            Common.hfUser = hfUser;
            String hfUserJson = new Gson().toJson(Common.hfUser);
            Common.editor.putString(Config.HF_USER_KEY, hfUserJson);
            Common.editor.commit();
            setProgressBarInvisible(true);

            configureUserInterfaceByUserInfo(hfUser);


        } else {
            setProgressBarInvisible(false);
            progressBar.setVisibility(View.INVISIBLE);
            infoTextView.setText("Some Error Getting Info from DB, Try Again");
            tryAgainTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any interestedIn value other than FEMALE or MALE, ALL included, checks all three boxes.
     */
    private void configureUserInterfaceByUserInfo(HfUser hfUser) {


        if(hfUser.getInterestedIn() == HfUser.ALL)
        {
            interestedInAllCheckBox.setChecked(true);
            interestedInMaleCheckBox.setChecked(true);
            interestedInFemaleCheckBox.setChecked(true);
        }
        else if(hfUser.getInterestedIn() == HfUser.FEMALE)
        {
            interestedInAllCheckBox.setChecked(false);
            interestedInMaleCheckBox.setChecked(false);
            interestedInFemaleCheckBox.setChecked(true);
        }
        else if(hfUser.getInterestedIn() == HfUser.MALE)
        {
            interestedInAllCheckBox.setChecked(false);
            interestedInMaleCheckBox.setChecked(true);
            interestedInFemaleCheckBox.setChecked(false);
        }
        else {
            interestedInAllCheckBox.setChecked(true);
            interestedInMaleCheckBox.setChecked(true);
            interestedInFemaleCheckBox.setChecked(true);
        }



        // Clamps the age range. The minimum is raised to 18, the maximum is raised to at least the
        // minimum, and the maximum is capped at 100. Examples: min 15, max 16 becomes 18, 18; min
        // 30, max 120 becomes 30, 100.
        int checkedAgeMin, checkedAgeMax;

        if(hfUser.getAgePreferenceMin() < 18){
            checkedAgeMin = 18;
        }
        else{
            checkedAgeMin = hfUser.getAgePreferenceMin();
        }

        if(checkedAgeMin > hfUser.getAgePreferenceMax()){
            checkedAgeMax = checkedAgeMin;
        }
        else{
            checkedAgeMax = hfUser.getAgePreferenceMax();
        }

        if(checkedAgeMax >100){
            checkedAgeMax = 100;
        }

        // The distance preference is raised to at least 5. For example, 2 becomes 5 and 20 stays
        // 20.
        int checkedDistanceMax = hfUser.getDistancePreference();
        if(checkedDistanceMax < 5){
            checkedDistanceMax = 5;
        }


        snoozeMyAccountSwitch.setChecked(hfUser.isSnoozed());
        hideMyDistanceSwitch.setChecked(hfUser.isHideDistance());
        hideMyAgeSwitch.setChecked(hfUser.isHideAge());
        deeplinkSharingSwitch.setChecked(!hfUser.isDeeplinkShareable());


        // Builds the label as the "version" string, then the versionName, then the versionCode in
        // parentheses; versionName 1.2 with code 5 gives "… 1.2 (5)". Looking up this app's own
        // package should not fail; if it does, the error is only printed.
        try {
            PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            int verCode = pInfo.versionCode;
            versionTextView.setText(getResources().getString(R.string.version)
                    + " "+ version + " ("+verCode+")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }


    /**
     * Binds every view field to its layout id and starts the spinner invisible. The order of
     * lookups has no effect.
     */
    private void findViews() {
        infoTextView = findViewById(R.id.infoTextView);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        privacyPolicyTextView = findViewById(R.id.privacyPolicyTextView);
        termsAcceptedCheckBox = findViewById(R.id.termsAcceptedCheckBox);
        headingTextView = findViewById(R.id.headingTextView);
        interestedInMaleCheckBox = findViewById(R.id.interestedInMaleCheckBox);
        interestedInFemaleCheckBox = findViewById(R.id.interestedInFemaleCheckBox);
        interestedInAllCheckBox = findViewById(R.id.interestedInAllCheckBox);
        snoozeMyAccountSwitch = findViewById(R.id.snoozeMyAccountSwitch);
        deeplinkSharingSwitch = findViewById(R.id.deeplinkSharingSwitch);
        hideMyDistanceSwitch = findViewById(R.id.hideMyDistanceSwitch);
        helpAndSupportButton = findViewById(R.id.helpAndSupportButton);
        deactivateMyAccountTextView = findViewById(R.id.deactivateMyAccountTextView);
        deleteMyAccountTextView = findViewById(R.id.deleteMyAccountTextView);
        progressLinearLayout = findViewById(R.id.progressLinearLayout);
        tryAgainTextView = findViewById(R.id.tryAgainTextView);
        versionTextView = findViewById(R.id.versionTextView);
        debugTextView = findViewById(R.id.debugTextView);
        debugInfoTextView = findViewById(R.id.debugInfoTextView);
        hideMyAgeSwitch = findViewById(R.id.hideMyAgeSwitch);
        emailAccountImageView = findViewById(R.id.emailAccountImageView);
        emailTextView = findViewById(R.id.emailTextView);
    }


    public void logoutOnClick(View view) {
        revokeAccess();
    }


    /**
     * Signs out of Firebase at once, then revokes Google access. onSuccessLogout runs whether or
     * not the revoke succeeded, because the task result is not checked. The listener is bound to
     * this activity, so Play Services drops it if the activity stops first.
     */
    public void revokeAccess() {
        mAuth.signOut();
        mGoogleSignInClient.revokeAccess().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                onSuccessLogout();
            }
        });
    }


    /**
     * Clears both cached users. Gson turns null into the JSON text "null", which is stored under
     * each key. Then it starts the home screen in a new task and finishes, so the app goes to the
     * background instead of opening login.
     */
    private void onSuccessLogout() {

        Common.currentFirebaseUser = null;
        String firebaseUserJson = new Gson().toJson(Common.currentFirebaseUser );
        Common.editor.putString(Config.HF_FIREBASE_USER_KEY,firebaseUserJson);
        Common.editor.commit();


        Common.hfUser = null;
        String hfUserJson = new Gson().toJson(Common.hfUser);
        Common.editor.putString(Config.HF_USER_KEY,hfUserJson);
        Common.editor.commit();


        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }


    public void backOnClick(View view) {
        onBackPressed();
    }

    public void helpAndSupportOnClick(View view) {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    /**
     * Requires a loaded Common.hfUser; there is no null check. This view is set to GONE in
     * onCreate.
     */
    public void deleteMyAccountOnClick(View view) {
        Common.hfUser.setActive(false);
        updateUserAfterDeletionInFireStoreAsync(Common.hfUser);
    }

    public void safetyTipsOnClick(View view) {
        startActivity(new Intent(this, SafetyTipsActivity.class));
    }

    /**
     * Marks the user inactive in memory before saving, so the local cache shows the change even if
     * the write fails. Requires a loaded Common.hfUser.
     */
    public void deactivateMyAccountOnClick(View view) {

        Common.hfUser.setActive(false);
        updateUserAfterDeactivationInFireStoreAsync(Common.hfUser);
    }

    /**
     * Records acceptance of the latest terms version and the current time, then opens the terms
     * screen without waiting for the save to finish. Requires a loaded Common.hfUser.
     */
    public void readTermsOnClick(View view) {

        Common.hfUser.setTermsAccepted(Config.userTermsLatestVersion);
        Common.hfUser.setTermsAcceptanceTime(new Date());
        updateUserInFireStoreAsync(Common.hfUser);

        startActivity(new Intent(this, UserTermsActivity.class));
    }

    /**
     * Records the latest privacy policy version and read time, starts the save, and opens the
     * policy screen right away. Requires a loaded Common.hfUser.
     */
    public void readPrivacyPolicyOnClick(View view) {
        Common.hfUser.setPrivacyPolicyVersionRead(Config.privacyPolicyLatestVersion);
        Common.hfUser.setPrivacyPolicyReadTime(new Date());
        updateUserInFireStoreAsync(Common.hfUser);

        startActivity(new Intent(this, PrivacyPolicyActivity.class));
    }




    /**
     * Requests an ID token for the configured web client id and the account email, so the Google
     * client matches the one used at sign-in and revokeAccess can act on it.
     */
    private void configureFirebaseSignIn() {

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(Config.firebaseGauthWebClientId)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();
    }
}
