/*
 * Shows and edits the signed-in user's profile: up to six photo slots, an about text, a date of
 * birth and a gender, all held in the shared Common.hfUser. Each edit first changes Common.hfUser,
 * then reads the stored "users" document, copies the edited fields onto that fresh copy, makes it
 * the new Common.hfUser, redraws, and writes it back with set(). A snapshot listener added in
 * onCreate and removed in onDestroy redraws when the stored images, full name or about text
 * change. configureUserInterfaceByUserInfo is the one method that maps a user onto the views, and
 * nearly every path ends in it. Banner ads are placed in three containers according to Config
 * flags.
 */
package com.quavidor.hellofriend;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.quavidor.hellofriend.models.HfUser;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.annotation.Nullable;

/**
 * The public methods that take a single View have the signature an android:onClick layout
 * attribute needs; none of them is called from this class itself.
 */
public class EditProfileActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; Glide loads, toasts and the AdView constructors all use
     * it.
     */
    private Context context;
    private String TAG = "EditProfile";
    /**
     * Read only in onCreate to seed the date picker defaults below.
     */
    private Calendar calendar;
    private DatePicker datePicker;
    /**
     * Initial date for the picker dialog, with month zero-based as in Calendar.MONTH. Until a
     * stored date of birth replaces them in configureUserInterfaceByUserInfo, year is the current
     * year minus 18 and month and day are today's.
     */
    private int year, month, day;

    /**
     * Slot i shows getImages().get(i); a slot is VISIBLE only while the user has more than i
     * images.
     */
    private ImageView imageView0;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private ImageView imageView5;

    private FrameLayout imageFrameLayout0;
    private FrameLayout imageFrameLayout1;
    private FrameLayout imageFrameLayout2;
    private FrameLayout imageFrameLayout3;
    private FrameLayout imageFrameLayout4;
    private FrameLayout imageFrameLayout5;


    private CardView imageCardView0;
    private CardView imageCardView1;
    private CardView imageCardView2;
    private CardView imageCardView3;
    private CardView imageCardView4;
    private CardView imageCardView5;

    /**
     * At most one add button is shown at a time: the one at index count, the first empty slot.
     * None is shown when all six slots are filled.
     */
    private FloatingActionButton addImageButton0;
    private FloatingActionButton addImageButton1;
    private FloatingActionButton addImageButton2;
    private FloatingActionButton addImageButton3;
    private FloatingActionButton addImageButton4;
    private FloatingActionButton addImageButton5;

    /**
     * Hidden in onCreate; nothing in this class shows them again.
     */
    private FloatingActionButton editImageButton0;
    private FloatingActionButton editImageButton1;
    private FloatingActionButton editImageButton2;
    private FloatingActionButton editImageButton3;
    private FloatingActionButton editImageButton4;
    private FloatingActionButton editImageButton5;

    /**
     * A delete button is shown for each filled slot and removes the image at its own index.
     */
    private FloatingActionButton deleteImageButton0;
    private FloatingActionButton deleteImageButton1;
    private FloatingActionButton deleteImageButton2;
    private FloatingActionButton deleteImageButton3;
    private FloatingActionButton deleteImageButton4;
    private FloatingActionButton deleteImageButton5;

    /**
     * aboutTextView and aboutEditText take turns being visible: the text view in read mode, the
     * edit text while editing.
     */
    private TextView aboutTextView;
    private FloatingActionButton saveEditStatusButton;
    private FloatingActionButton cancelEditStatusButton;
    private LinearLayout aboutEditActionLinearLayout;
    private EditText aboutEditText;
    /**
     * progressBar is hidden in onCreate and after each local update; aboutProgressBar shows while
     * an about save is being written.
     */
    private ProgressBar progressBar;
    private ImageView editAboutImageView;
    private ProgressBar aboutProgressBar;
    private TextView usernameTextView;
    private TextView dobTextView;
    private RadioGroup myGenderRadioGroup;
    private RadioButton maleRadioButton;
    private RadioButton femaleRadioButton;
    private RadioButton otherRadioButton;

    private StorageReference storageReference;
    private Uri imageUri;
    private FirebaseFirestore firebaseFirestoreDb;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set only when a user exists in onCreate, so onDestroy has to check it for null before
     * removing it.
     */
    ListenerRegistration listenerRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        context = EditProfileActivity.this;

        // Every view field stays null until findViews runs, so it has to come before any of the
        // calls below.
        findViews();
        progressBar.setVisibility(View.GONE);

        // Every slot control starts hidden, so nothing shows before
        // configureUserInterfaceByUserInfo decides which ones to display. With no user, they stay
        // hidden while the activity finishes.
        editImageButton0.hide();
        editImageButton1.hide();
        editImageButton2.hide();
        editImageButton3.hide();
        editImageButton4.hide();
        editImageButton5.hide();
        imageView0.setVisibility(View.INVISIBLE);
        imageView1.setVisibility(View.INVISIBLE);
        imageView2.setVisibility(View.INVISIBLE);
        imageView3.setVisibility(View.INVISIBLE);
        imageView4.setVisibility(View.INVISIBLE);
        imageView5.setVisibility(View.INVISIBLE);
        deleteImageButton0.hide();
        deleteImageButton1.hide();
        deleteImageButton2.hide();
        deleteImageButton3.hide();
        deleteImageButton4.hide();
        deleteImageButton5.hide();
        addImageButton0.hide();
        addImageButton1.hide();
        addImageButton2.hide();
        addImageButton3.hide();
        addImageButton4.hide();
        addImageButton5.hide();


        saveEditStatusButton.hide();
        cancelEditStatusButton.hide();

        aboutEditText.setVisibility(View.INVISIBLE);


        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);

        // The picker opens on a birth date 18 years before today unless a stored date of birth
        // overwrites these fields.
        year = year - 18;

        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        firebaseFirestoreDb = FirebaseFirestore.getInstance();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Firebase Init
        storageReference = FirebaseStorage.getInstance().getReference("uploads");


        // finish() does not return from onCreate, so the later steps still run with no user; that
        // is why the listener registration below checks Common.hfUser again.
        if (Common.hfUser != null) {
            configureUserInterfaceByUserInfo(Common.hfUser);
        } else {
            startActivity(new Intent(EditProfileActivity.this, LoginActivity.class));
            finish();
        }


        // This is registered after the first configureUserInterfaceByUserInfo call, so checking
        // the stored gender there does not trigger a save. Later redraws that check a different
        // button do run this listener.
        myGenderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The default covers any id that matches none of the three buttons, such as -1
                // when the group is cleared.
                int gender = HfUser.OTHER;

                if (checkedId == maleRadioButton.getId()) {
                    gender = HfUser.MALE;
                } else if (checkedId == femaleRadioButton.getId()) {
                    gender = HfUser.FEMALE;
                } else if (checkedId == otherRadioButton.getId()) {
                    gender = HfUser.OTHER;
                }

                // The gender goes into the shared user first, and the settings path then merges it
                // onto a fresh server copy and writes it.
                if (Common.hfUser != null) {
                    Common.hfUser.setGender(gender);
                    getUserFromFireStoreAndUpdateUserInfoSettings(Common.hfUser.getUuid(), Common.hfUser);
                }
            }
        });


        configureBannerAds();

        if (Common.hfUser != null) {
            // Firestore delivers the current document first and then each change to it, so writes
            // made by this screen come back through this callback as well.
            listenerRegistration = firebaseFirestoreDb.collection("users").document(Common.hfUser.getUuid()).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {

                    // The snapshot is null when the listener reports an error in e; that case is
                    // dropped without any message.
                    if (snapshot != null) {
                        HfUser hfUser = snapshot.toObject(HfUser.class);
                        if (hfUser != null) {
                            Common.debugToast("Updates Found in Listener");
                            updateGuiIfUpdatesFound(hfUser);
                        }
                    }
                }
            });
        }
    }

    /**
     * Redraws only for differences in images, full name or about text. A change only in gender or
     * date of birth leaves Common.hfUser and the screen unchanged. For example, shown images [a,
     * c] against stored [a, b] differ at index 1, so the whole screen is redrawn from the stored
     * user.
     */
    private void updateGuiIfUpdatesFound(HfUser hfUser) {

        boolean imagesUpdated = false;

        // The sizes are compared first, so the loop index below is valid in both lists.
        if (Common.hfUser.getImages().size() != hfUser.getImages().size()) {
            imagesUpdated = true;
        } else {
            for (int i = 0; i < hfUser.getImages().size(); i++) {
                if (hfUser.getImages().get(i).compareTo(Common.hfUser.getImages().get(i)) != 0) {
                    imagesUpdated = true;
                    break;
                }
            }
        }

        if (imagesUpdated) {
            Common.hfUser = hfUser;
            configureUserInterfaceByUserInfo(hfUser);
            return;
        }

        String shownAbout = Common.hfUser.getAbout();
        if (Common.hfUser.getFullName().compareTo(hfUser.getFullName()) != 0) {
            usernameTextView.setText(hfUser.getFullName());
            Common.hfUser = hfUser;
        }

        if (shownAbout.compareTo(hfUser.getAbout()) != 0) {
            aboutTextView.setText(hfUser.getAbout());
            Common.hfUser = hfUser;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on each return to this screen, for example after ImageUploadActivity opened by
        // addImageOnClick, so the views match whatever Common.hfUser now holds.
        if (Common.hfUser != null) {
            configureUserInterfaceByUserInfo(Common.hfUser);
        }
    }


    /**
     * Reads the stored user, keeps its other fields, replaces images, oldImages and about with the
     * values from the edited copy, and passes the result to updateUserInFireStore. Both the about
     * save and image deletion go through here.
     */
    private void getUserFromFireStoreAndUpdateUserInfoImages(String uid, final HfUser existingHfUser) {
        final DocumentReference docRef = firebaseFirestoreDb.collection("users").document(uid);
        docRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                HfUser hfUser = documentSnapshot.toObject(HfUser.class);
                hfUser.setImages(existingHfUser.getImages());
                hfUser.setOldImages(existingHfUser.getOldImages());
                hfUser.setAbout(existingHfUser.getAbout());
                updateUserInFireStore(hfUser);
                Log.d(TAG, "DocumentSnapshot data: ");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                // On failure nothing is written, but Common.hfUser still holds the local edit.
                Toast.makeText(EditProfileActivity.this.context, "Network Error, Try Again", Toast.LENGTH_LONG).show();
                Log.d(TAG, "get failed with " + e.toString());

            }
        });
    }

    /**
     * Makes hfUser the shared user and redraws from it; a null user sends the screen to
     * LoginActivity and closes it.
     */
    private void updateCurrentHfUserInfoAsync(HfUser hfUser) {
        if (hfUser != null) {
            Common.hfUser = hfUser;
            progressBar.setVisibility(View.GONE);
            configureUserInterfaceByUserInfo(hfUser);
        } else {
            startActivity(new Intent(EditProfileActivity.this, LoginActivity.class));
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the registration stops snapshot callbacks from redrawing views after the
        // activity is gone.
        if (listenerRegistration != null) {
            listenerRegistration.remove();
        }
    }

    /**
     * Copies date of birth, gender, photo slots, about text and name from the user onto the views,
     * and resets the about editor to read mode.
     */
    private void configureUserInterfaceByUserInfo(HfUser hfUser) {
        int count = hfUser.getImages().size();

        if (hfUser.getDob() != null) {
            dobTextView.setText(Common.dateFormatter.format(hfUser.getDob()));
            // Date.getMonth() is zero-based, matching what the DatePickerDialog constructor takes,
            // so no adjustment is made here.
            day = hfUser.getDob().getDate();
            month = hfUser.getDob().getMonth();
            // Date.getYear() counts from 1900
            year = hfUser.getDob().getYear() + 1900;
        } else {
            // Placeholder shown when no date of birth is stored.
            dobTextView.setText("DD-MM-YYYY");
        }


        if (hfUser.getGender() == HfUser.MALE) {
            maleRadioButton.setChecked(true);
        } else if (hfUser.getGender() == HfUser.FEMALE) {
            femaleRadioButton.setChecked(true);
        } else if (hfUser.getGender() == HfUser.OTHER) {
            otherRadioButton.setChecked(true);
        } else {
            otherRadioButton.setChecked(true);
        }



        // Counts are capped at Config.MAX_IMAGES; the branches below cover counts 0 to 6.
        if (count > Config.MAX_IMAGES) {
            count = Config.MAX_IMAGES;
        }

        // Glide will not start a load for a destroyed activity, and this method can be reached
        // from async callbacks after the screen has closed, so the slot update is skipped then.
        if (!isFinishing() && !isDestroyed()) {
            // No images: all six slots are empty, and only the add button in slot 0 is shown.
            if (count == 0) {
                imageView0.setVisibility(View.INVISIBLE);
                imageView1.setVisibility(View.INVISIBLE);
                imageView2.setVisibility(View.INVISIBLE);
                imageView3.setVisibility(View.INVISIBLE);
                imageView4.setVisibility(View.INVISIBLE);
                imageView5.setVisibility(View.INVISIBLE);
                deleteImageButton0.hide();
                deleteImageButton1.hide();
                deleteImageButton2.hide();
                deleteImageButton3.hide();
                deleteImageButton4.hide();
                deleteImageButton5.hide();
                addImageButton0.show();
                addImageButton1.hide();
                addImageButton2.hide();
                addImageButton3.hide();
                addImageButton4.hide();
                addImageButton5.hide();
            } else if (count == 1) {
                imageView0.setVisibility(View.VISIBLE);
                Glide.with(context).load(hfUser.getImages().get(0)).placeholder(R.drawable.blank_image).error(R.drawable.image_break).into(imageView0);
                imageView1.setVisibility(View.INVISIBLE);
                imageView2.setVisibility(View.INVISIBLE);
                imageView3.setVisibility(View.INVISIBLE);
                imageView4.setVisibility(View.INVISIBLE);
                imageView5.setVisibility(View.INVISIBLE);
                deleteImageButton0.show();
                deleteImageButton1.hide();
                deleteImageButton2.hide();
                deleteImageButton3.hide();
                deleteImageButton4.hide();
                deleteImageButton5.hide();
                addImageButton0.hide();
                addImageButton1.show();
                addImageButton2.hide();
                addImageButton3.hide();
                addImageButton4.hide();
                addImageButton5.hide();
            } else if (count == 2) {
                imageView0.setVisibility(View.VISIBLE);
                Glide.with(context).load(hfUser.getImages().get(0)).placeholder(R.drawable.blank_image).error(R.drawable.image_break).into(imageView0);
                imageView1.setVisibility(View.VISIBLE);
                Glide.with(context).load(hfUser.getImages().get(1)).placeholder(R.drawable.blank_image).error(R.drawable.image_break).into(imageView1);
                imageView2.setVisibility(View.INVISIBLE);
                imageView3.setVisibility(View.INVISIBLE);
                imageView4.setVisibility(View.INVISIBLE);
                imageView5.setVisibility(View.INVISIBLE);
                deleteImageButton0.show();
                deleteImageButton1.show();
                deleteImageButton2.hide();
                deleteImageButton3.hide();
                deleteImageButton4.hide();
                deleteImageButton5.hide();
                addImageButton0.hide();
                addImageButton1.hide();
                addImageButton2.show();
                addImageButton3.hide();
                addImageButton4.hide();
                addImageButton5.hide();
            } else if (count == 3) {
                imageView0.setVisibility(View.VISIBLE);
                Glide.with(context).load(hfUser.getImages().get(0)).placeholder(R.drawable.blank_image).error(R.drawable.image_break).into(imageView0);
                imageView1.setVisibility(View.VISIBLE);
                Glide.with(context).load(hfUser.getImages().get(1)).placeholder(R.drawable.blank_image).error(R.drawable.image_break).into(imageView1);
                imageView2.setVisibility(View.VISIBLE);
                Glide.with(context).load(hfUser.getImages().get(2)).placeholder(R.drawable.blank_image).error(R.drawable.image_break).into(imageView2);
                imageView3.setVisibility(View.INVISIBLE);
                imageView4.setVisibility(View.INVISIBLE);
                imageView5.setVisibility(View.INVISIBLE);
                deleteImageButton0.show();
                deleteImageButton1.show();
                deleteImageButton2.show();
                deleteImageButton3.hide();
                deleteImageButton4.hide();
                deleteImageButton5.hide();
                addImageButton0.hide();
                addImageButton1.hide();
                addImageButton2.hide();
                addImageButton3.show();
                addImageButton4.hide();
                addImageButton5.hide();
            } else if (count == 4) {
                imageView0.setVisibility(View.VISIBLE);
                Glide.with(context).load(hfUser.getImages().get(0)).placeholder(R.drawable.blank_image).error(R.drawable.image_break).into(imageView0);
                imageView1.setVisibility(View.VISIBLE);
                Glide.with(context).load(hfUser.getImages().get(1)).placeholder(R.drawable.blank_image).error(R.drawable.image_break).into(imageView1);
                imageView2.setVisibility(View.VISIBLE);
                Glide.with(context).load(hfUser.getImages().get(2)).placeholder(R.drawable.blank_image).error(R.drawable.image_break).into(imageView2);
                imageView3.setVisibility(View.VISIBLE);
                Glide.with(context).load(hfUser.getImages().get(3)).placeholder(R.drawable.blank_image).error(R.drawable.image_break).into(imageView3);
                imageView4.setVisibility(View.INVISIBLE);
                imageView5.setVisibility(View.INVISIBLE);

                deleteImageButton0.show();
                deleteImageButton1.show();
                deleteImageButton2.show();
                deleteImageButton3.show();
                deleteImageButton4.hide();
                deleteImageButton5.hide();
                addImageButton0.hide();
                addImageButton1.hide();
                addImageButton2.hide();
                addImageButton3.hide();
                addImageButton4.show();
                addImageButton5.hide();
            } else if (count == 5) {
                imageView0.setVisibility(View.VISIBLE);
                Glide.with(context).load(hfUser.getImages().get(0)).placeholder(R.drawable.blank_image).error(R.drawable.image_break).into(imageView0);
                imageView1.setVisibility(View.VISIBLE);
                Glide.with(context).load(hfUser.getImages().get(1)).placeholder(R.drawable.blank_image).error(R.drawable.image_break).into(imageView1);
                imageView2.setVisibility(View.VISIBLE);
                Glide.with(context).load(hfUser.getImages().get(2)).placeholder(R.drawable.blank_image).error(R.drawable.image_break).into(imageView2);
                imageView3.setVisibility(View.VISIBLE);
                Glide.with(context).load(hfUser.getImages().get(3)).placeholder(R.drawable.blank_image).error(R.drawable.image_break).into(imageView3);
                imageView4.setVisibility(View.VISIBLE);
                Glide.with(context).load(hfUser.getImages().get(4)).placeholder(R.drawable.blank_image).error(R.drawable.image_break).into(imageView4);
                imageView5.setVisibility(View.INVISIBLE);
                deleteImageButton0.show();
                deleteImageButton1.show();
                deleteImageButton2.show();
                deleteImageButton3.show();
                deleteImageButton4.show();
                deleteImageButton5.hide();
                addImageButton0.hide();
                addImageButton1.hide();
                addImageButton2.hide();
                addImageButton3.hide();
                addImageButton4.hide();
                addImageButton5.show();
            } else if (count == 6) {
                imageView0.setVisibility(View.VISIBLE);
                Glide.with(context).load(hfUser.getImages().get(0)).placeholder(R.drawable.blank_image).error(R.drawable.image_break).into(imageView0);
                imageView1.setVisibility(View.VISIBLE);
                Glide.with(context).load(hfUser.getImages().get(1)).placeholder(R.drawable.blank_image).error(R.drawable.image_break).into(imageView1);
                imageView2.setVisibility(View.VISIBLE);
                Glide.with(context).load(hfUser.getImages().get(2)).placeholder(R.drawable.blank_image).error(R.drawable.image_break).into(imageView2);
                imageView3.setVisibility(View.VISIBLE);
                Glide.with(context).load(hfUser.getImages().get(3)).placeholder(R.drawable.blank_image).error(R.drawable.image_break).into(imageView3);
                imageView4.setVisibility(View.VISIBLE);
                Glide.with(context).load(hfUser.getImages().get(4)).placeholder(R.drawable.blank_image).error(R.drawable.image_break).into(imageView4);
                imageView5.setVisibility(View.VISIBLE);
                Glide.with(context).load(hfUser.getImages().get(5)).placeholder(R.drawable.blank_image).error(R.drawable.image_break).into(imageView5);
                deleteImageButton0.show();
                deleteImageButton1.show();
                deleteImageButton2.show();
                deleteImageButton3.show();
                deleteImageButton4.show();
                deleteImageButton5.show();
                addImageButton0.hide();
                addImageButton1.hide();
                addImageButton2.hide();
                addImageButton3.hide();
                addImageButton4.hide();
                addImageButton5.hide();
            }
        }

        // Reads Common.hfUser rather than the argument; every caller passes Common.hfUser or has
        // just assigned the argument to it.
        if (Common.hfUser != null) {
            aboutTextView.setText(Common.hfUser.getAbout().trim());
        }

        // Resets the about editor to read mode. Any unsaved text in aboutEditText is discarded, so
        // a redraw from a snapshot or onResume ends an edit in progress.
        aboutEditText.setText("");
        aboutProgressBar.setVisibility(View.INVISIBLE);
        saveEditStatusButton.hide();
        cancelEditStatusButton.hide();
        aboutEditText.setVisibility(View.INVISIBLE);
        aboutTextView.setVisibility(View.VISIBLE);
        editAboutImageView.setVisibility(View.VISIBLE);


        usernameTextView.setText(Common.hfUser.getFullName());
    }


    public void backOnClick(View view) {
        onBackPressed();
    }


    /**
     * Switches to edit mode with the editor filled from the text currently shown.
     */
    public void editAboutOnClick(View view) {

        editAboutImageView.setVisibility(View.GONE);
        aboutEditText.setText(aboutTextView.getText().toString().trim());
        aboutTextView.setVisibility(View.INVISIBLE);

        cancelEditStatusButton.show();
        saveEditStatusButton.show();

        aboutEditText.setVisibility(View.VISIBLE);
    }

    /**
     * Returns to read mode and restores the stored about text, discarding what was typed.
     */
    public void cancelEditAboutOnClick(View view) {
        aboutProgressBar.setVisibility(View.INVISIBLE);
        saveEditStatusButton.hide();
        cancelEditStatusButton.hide();
        aboutEditText.setText("");
        aboutEditText.setVisibility(View.INVISIBLE);
        aboutTextView.setVisibility(View.VISIBLE);

        if (Common.hfUser != null) {
            aboutTextView.setText(Common.hfUser.getAbout());
        }

        editAboutImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Guards the user, trims the text, filters it, processes it, checks its length, and only then
     * stores it and writes.
     */
    public void saveEditAboutOnClick(View view) {
        if (Common.hfUser == null) {
            return;
        }

        String rawAbout = aboutEditText.getText().toString().trim();

        // A false result from Common.sensorMessage shows the offensive-words popup and stops the
        // save without storing anything.
        if (!Common.sensorMessage(rawAbout)) {

            MyPopUp.getInstance(this);
            MyPopUp.showError(context.getString(R.string.kindly_dont_use_offensive_words));

            return;
        }

        // The processed text is what gets both length-checked and saved, so the limit applies
        // after processing.
        String newAbout = Common.processMessage(rawAbout);


        int maxLength = Config.maxCharsInAbout;
        // An over-long text is cut to the limit in the editor and the save stops. A second tap
        // saves the shortened text. For example, with a limit of 150, a 160-character text leaves
        // its first 150 characters in the editor and stores nothing.
        if (newAbout.length() > maxLength) {

            Common.debugToast(getString(R.string.max_d_chars_allowed, maxLength));

            newAbout = newAbout.substring(0, maxLength);
            aboutEditText.setText(newAbout);

            MyPopUp.getInstance(this);
            MyPopUp.showError(context.getString(R.string.max_d_chars_allowed, maxLength));

            return;
        }

        // The shared user changes before the network call because
        // getUserFromFireStoreAndUpdateUserInfoImages copies about from it onto the fresh server
        // copy.
        Common.hfUser.setAbout(newAbout);


        // Hidden again in the write's completion callback, whether the write succeeds or fails.
        aboutProgressBar.setVisibility(View.VISIBLE);


        aboutTextView.setText(newAbout);
        aboutTextView.setVisibility(View.VISIBLE);

        getUserFromFireStoreAndUpdateUserInfoImages(Common.hfUser.getUuid(), Common.hfUser);
    }

    /**
     * Removes the image at the tapped button's index if it exists and records its value in
     * oldImages, then writes. The remove shifts later images down. For example, deleting at button
     * 1 from [a, b, c] adds b to oldImages and leaves [a, c], so after the redraw the add button
     * sits in slot 2.
     */
    public void deleteImageOnClick(View view) {

        if (view.getId() == R.id.imageDeleteButton0) {
            if (Common.hfUser != null) {
                if (Common.hfUser.getImages().size() > 0) {

                    // The contains check keeps oldImages from getting the same entry twice.
                    if (!Common.hfUser.getOldImages().contains(Common.hfUser.getImages().get(0))) {
                        Common.hfUser.getOldImages().add(Common.hfUser.getImages().get(0));
                    }
                    Common.hfUser.getImages().remove(0);
                }
            }
        } else if (view.getId() == R.id.imageDeleteButton1) {
            if (Common.hfUser != null) {
                if (Common.hfUser.getImages().size() > 1) {
                    if (!Common.hfUser.getOldImages().contains(Common.hfUser.getImages().get(1))) {
                        Common.hfUser.getOldImages().add(Common.hfUser.getImages().get(1));
                    }

                    Common.hfUser.getImages().remove(1);
                }
            }
        } else if (view.getId() == R.id.imageDeleteButton2) {
            if (Common.hfUser != null) {
                if (Common.hfUser.getImages().size() > 2) {
                    if (!Common.hfUser.getOldImages().contains(Common.hfUser.getImages().get(2))) {
                        Common.hfUser.getOldImages().add(Common.hfUser.getImages().get(2));
                    }
                    Common.hfUser.getImages().remove(2);
                }
            }
        } else if (view.getId() == R.id.imageDeleteButton3) {
            if (Common.hfUser != null) {
                if (Common.hfUser.getImages().size() > 3) {
                    if (!Common.hfUser.getOldImages().contains(Common.hfUser.getImages().get(3))) {
                        Common.hfUser.getOldImages().add(Common.hfUser.getImages().get(3));
                    }
                    Common.hfUser.getImages().remove(3);
                }
            }
        } else if (view.getId() == R.id.imageDeleteButton4) {
            if (Common.hfUser != null) {
                if (Common.hfUser.getImages().size() > 4) {
                    if (!Common.hfUser.getOldImages().contains(Common.hfUser.getImages().get(4))) {
                        Common.hfUser.getOldImages().add(Common.hfUser.getImages().get(4));
                    }
                    Common.hfUser.getImages().remove(4);
                }
            }
        } else if (view.getId() == R.id.imageDeleteButton5) {
            if (Common.hfUser != null) {
                if (Common.hfUser.getImages().size() > 5) {
                    if (!Common.hfUser.getOldImages().contains(Common.hfUser.getImages().get(5))) {
                        Common.hfUser.getOldImages().add(Common.hfUser.getImages().get(5));
                    }
                    Common.hfUser.getImages().remove(5);
                }
            }
        }


        // The write runs whenever a user exists, even if no button id matched or the index was
        // beyond the list.
        if (Common.hfUser != null) {
            getUserFromFireStoreAndUpdateUserInfoImages(Common.hfUser.getUuid(), Common.hfUser);
        }
    }

    /**
     * The upload screen is separate; onResume redraws from Common.hfUser when it returns.
     */
    public void addImageOnClick(View view) {
        startActivity(new Intent(EditProfileActivity.this, ImageUploadActivity.class));
    }

    public void dobOnClick(View view) {
        // Id 999 is the only id onCreateDialog handles. The Activity dialog API builds the dialog
        // once per id and reuses it, so year, month and day as they are at the first tap set its
        // starting date.
        showDialog(999);
    }

    /**
     * The month passed on is 1-based; updateDobInfoOnDobTextView subtracts 1 again for
     * GregorianCalendar and shows the 1-based value.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker,
                              int selectedYear, int selectedMonth, int selectedDay) {
            // DatePicker months are zero-based
            updateDobInfoOnDobTextView(selectedYear, selectedMonth + 1, selectedDay);
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // Limits the picker to birth dates from 110 years ago up to minimumAgeToUseApp years ago;
        // any other id returns null.
        if (id == 999) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    myDateListener, year, month, day);

            Calendar latestDateOfBirth = Calendar.getInstance();
            latestDateOfBirth.setTime(new Date());
            // If minimumAgeToUseApp were 18, the latest selectable birth date would be today's
            // date 18 years back, given to the picker in epoch milliseconds.
            latestDateOfBirth.add(Calendar.YEAR, -Config.minimumAgeToUseApp);
            datePickerDialog.getDatePicker().setMaxDate(latestDateOfBirth.getTime().getTime());

            Calendar earliestDateOfBirth = Calendar.getInstance();
            earliestDateOfBirth.setTime(new Date());
            earliestDateOfBirth.add(Calendar.YEAR, -110);
            datePickerDialog.getDatePicker().setMinDate(earliestDateOfBirth.getTime().getTime());

            return datePickerDialog;

        }
        return null;
    }


    /**
     * Builds the date, rejects it if the user would be under the minimum age, shows it as
     * day-month-year, and saves it through the settings path.
     */
    private void updateDobInfoOnDobTextView(int year, int month, int dayOfMonth) {


        // GregorianCalendar months are zero-based, so the 1-based month is reduced by one; the
        // time is midnight local time.
        GregorianCalendar calendar = new GregorianCalendar(year, month - 1, dayOfMonth);
        Date dob = calendar.getTime();

        int age = Common.getAge(dob);

        // A rejected date changes neither the shown text nor the user.
        if (age < Config.minimumAgeToUseApp) {

            MyPopUp.getInstance(this);
            MyPopUp.showError(context.getString(R.string.date_of_birth_help_text));

            return;
        }

        // No zero padding is added, so day 5 of month 3 shows as "5-3-" followed by the year.
        dobTextView.setText(new StringBuilder().append(dayOfMonth).append("-").append(month).append("-").append(year));


        if (Common.hfUser != null) {
            Common.hfUser.setDob(dob);
            getUserFromFireStoreAndUpdateUserInfoSettings(Common.hfUser.getUuid(), Common.hfUser);
        }
    }


    /**
     * Reads the stored user and lets updateOnlyUserInfoInSettings take the settings fields from
     * the edited copy. The merged user is then written by updateUserInFireStore; gender and date
     * of birth changes use this path.
     */
    private void getUserFromFireStoreAndUpdateUserInfoSettings(String uid, final HfUser existingHfUser) {
        final DocumentReference docRef = firebaseFirestoreDb.collection("users").document(uid);
        docRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                HfUser hfUser = documentSnapshot.toObject(HfUser.class);
                hfUser.updateOnlyUserInfoInSettings(existingHfUser);
                updateUserInFireStore(hfUser);
                Log.d(TAG, "DocumentSnapshot data: ");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure nothing is written, but the gender or date of birth already set on
                // Common.hfUser stays there.
                Common.quickToast("Network Error, Try again!!");
                Log.d(TAG, "get failed with " + e.toString());

            }
        });
    }

    /**
     * Updates local state and the screen before the write, then redraws again once the write
     * succeeds.
     */
    private void updateUserInFireStore(HfUser hfUser) {

        if (hfUser != null) {
            updateCurrentHfUserInfoAsync(hfUser);

            // set() without merge options replaces the whole stored document with this user's
            // fields.
            firebaseFirestoreDb.collection("users").document(hfUser.getUuid()).set(hfUser).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        Common.quickToast("Info Updated");
                        configureUserInterfaceByUserInfo(Common.hfUser);

                    } else {
                        Common.quickToast("Network Error, Try again!!");
                    }

                    // Runs on both success and failure, so the about spinner never stays visible
                    // after a write finishes.
                    aboutProgressBar.setVisibility(View.INVISIBLE);
                }
            });
        }

    }

    private void findViews() {
        // Each lookup depends on the matching id in activity_edit_profile; a missing id leaves its
        // field null.
        progressBar = findViewById(R.id.progressBar);
        imageCardView0 = findViewById(R.id.imageCardView0);
        imageCardView1 = findViewById(R.id.imageCardView1);
        imageCardView2 = findViewById(R.id.imageCardView2);
        imageCardView3 = findViewById(R.id.imageCardView3);
        imageCardView4 = findViewById(R.id.imageCardView4);
        imageCardView5 = findViewById(R.id.imageCardView5);
        imageFrameLayout0 = findViewById(R.id.imageFrameLayout0);
        imageFrameLayout1 = findViewById(R.id.imageFrameLayout1);
        imageFrameLayout2 = findViewById(R.id.imageFrameLayout2);
        imageFrameLayout3 = findViewById(R.id.imageFrameLayout3);
        imageFrameLayout4 = findViewById(R.id.imageFrameLayout4);
        imageFrameLayout5 = findViewById(R.id.imageFrameLayout5);
        imageView0 = findViewById(R.id.imageView0);
        imageView1 = findViewById(R.id.imageView1);
        imageView2 = findViewById(R.id.imageView2);
        imageView3 = findViewById(R.id.imageView3);
        imageView4 = findViewById(R.id.imageView4);
        imageView5 = findViewById(R.id.imageView5);
        addImageButton0 = findViewById(R.id.imageAddButton0);
        addImageButton1 = findViewById(R.id.imageAddButton1);
        addImageButton2 = findViewById(R.id.imageAddButton2);
        addImageButton3 = findViewById(R.id.imageAddButton3);
        addImageButton4 = findViewById(R.id.imageAddButton4);
        addImageButton5 = findViewById(R.id.imageAddButton5);

        editImageButton0 = findViewById(R.id.imageEditButton0);
        editImageButton1 = findViewById(R.id.imageEditButton1);
        editImageButton2 = findViewById(R.id.imageEditButton2);
        editImageButton3 = findViewById(R.id.imageEditButton3);
        editImageButton4 = findViewById(R.id.imageEditButton4);
        editImageButton5 = findViewById(R.id.imageEditButton5);

        deleteImageButton0 = findViewById(R.id.imageDeleteButton0);
        deleteImageButton1 = findViewById(R.id.imageDeleteButton1);
        deleteImageButton2 = findViewById(R.id.imageDeleteButton2);
        deleteImageButton3 = findViewById(R.id.imageDeleteButton3);
        deleteImageButton4 = findViewById(R.id.imageDeleteButton4);
        deleteImageButton5 = findViewById(R.id.imageDeleteButton5);
        aboutTextView = findViewById(R.id.statusTextView);
        saveEditStatusButton = findViewById(R.id.saveAboutButton);
        cancelEditStatusButton = findViewById(R.id.cancelAboutButton);
        aboutEditActionLinearLayout = findViewById(R.id.statusEditControlLinearLayout);
        aboutEditText = findViewById(R.id.statusEditText);
        aboutProgressBar = findViewById(R.id.aboutProgressBar);
        usernameTextView = findViewById(R.id.usernameTextView);
        editAboutImageView = findViewById(R.id.editAboutImageView);
        dobTextView = findViewById(R.id.dobTextView);
        myGenderRadioGroup = findViewById(R.id.myGenderRadioGroup);
        maleRadioButton = findViewById(R.id.maleRadioButton);
        femaleRadioButton = findViewById(R.id.femaleRadioButton);
        otherRadioButton = findViewById(R.id.otherRadioButton);

        // Each ad position has a card and a linear layout. The card's visibility is switched
        // together with its layout, and the AdView is added into the layout.
        bannerAdTopLinearLayout = findViewById(R.id.bannerAdTopLinearLayout);
        bannerAdTopCardView = findViewById(R.id.bannerAdTopCardView);

        bannerAdCenterLinearLayout = findViewById(R.id.bannerAdCenterLinearLayout);
        bannerAdCenterCardView = findViewById(R.id.bannerAdCenterCardView);

        bannerAdBottomLinearLayout = findViewById(R.id.bannerAdBottomLinearLayout);
        bannerAdBottomCardView = findViewById(R.id.bannerAdBottomCardView);
    }

    /**
     * Each AdView field is created only when its position's flags are on; otherwise it stays null.
     */
    CardView bannerAdBottomCardView;
    LinearLayout bannerAdBottomLinearLayout;
    public AdView bottomAdView;
    CardView bannerAdCenterCardView;
    LinearLayout bannerAdCenterLinearLayout;
    public AdView centerAdView;
    CardView bannerAdTopCardView;
    LinearLayout bannerAdTopLinearLayout;
    public AdView topAdView;


    /**
     * Initializes Mobile Ads and builds one AdRequest that all three positions share. Each
     * position needs both Config.showBanner and its own edit-profile flag. An enabled position
     * shows its containers and gets a new smart banner that is added and loaded. A disabled
     * position is set to GONE, so it takes up no space.
     */
    private void configureBannerAds() {


        // intialize Google Mobile ads
        MobileAds.initialize(this, Config.AD_MOB_APP_ID);

        //We need to create an ad request for our admob ads
        AdRequest adRequest = new AdRequest.Builder().build();

        if (Config.showBanner && Config.showBottomBannerEditProfile) {


            bannerAdBottomCardView.setVisibility(View.VISIBLE);
            bannerAdBottomLinearLayout.setVisibility(View.VISIBLE);

            bottomAdView = new AdView(context);
            bottomAdView.setAdUnitId(Config.bottomBannerAdMobAdId);
            bottomAdView.setAdSize(AdSize.SMART_BANNER);
            // The AdView is added to its container before loading, so the banner appears in place
            // once it loads.
            bannerAdBottomLinearLayout.addView(bottomAdView);
            bottomAdView.loadAd(adRequest);

            bottomAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when when the user is about to return
                    // to the app after tapping on an ad.
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the disabled ad position takes up no layout space.
            bannerAdBottomCardView.setVisibility(View.GONE);
            bannerAdBottomLinearLayout.setVisibility(View.GONE);
        }


        if (Config.showBanner && Config.showCenterBannerEditProfile) {
            bannerAdCenterCardView.setVisibility(View.VISIBLE);
            bannerAdCenterLinearLayout.setVisibility(View.VISIBLE);
            centerAdView = new AdView(context);
            centerAdView.setAdUnitId(Config.centerBannerAdMobAdId);
            centerAdView.setAdSize(AdSize.SMART_BANNER);
            bannerAdCenterLinearLayout.addView(centerAdView);
            centerAdView.loadAd(adRequest);
            centerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when when the user is about to return
                    // to the app after tapping on an ad.
                }
            });
        } else {
            bannerAdCenterCardView.setVisibility(View.GONE);
            bannerAdCenterLinearLayout.setVisibility(View.GONE);
        }

        if (Config.showBanner && Config.showTopBannerEditProfile) {
            bannerAdTopCardView.setVisibility(View.VISIBLE);
            bannerAdTopLinearLayout.setVisibility(View.VISIBLE);
            topAdView = new AdView(context);
            topAdView.setAdUnitId(Config.topBannerAdMobAdId);
            topAdView.setAdSize(AdSize.SMART_BANNER);
            bannerAdTopLinearLayout.addView(topAdView);
            topAdView.loadAd(adRequest);
            topAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when when the user is about to return
                    // to the app after tapping on an ad.
                }
            });
        } else {
            bannerAdTopCardView.setVisibility(View.GONE);
            bannerAdTopLinearLayout.setVisibility(View.GONE);
        }
    }

    public void editImageOnClick(View view) {
    }
}
