/*
 * Uploads one picked image and records it on the signed-in user. chooseImageOnClick opens the
 * system picker, onActivityResult passes the picked URI to uploadImage, and uploadImage chains the
 * Storage upload, the download-URL lookup and saveImages into one task. Both the upload and the
 * save report errors through showFailure. Common.hfUser is read before the upload and replaced
 * after the save, and Common.editor gets a cached JSON copy of the saved user, so later screens
 * read the same object. The screen closes itself only after the Firestore write succeeds.
 */
package com.quavidor.hellofriend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.quavidor.hellofriend.models.HfUser;

/**
 * Opened by Edit Profile's add-image button. The picked image is uploaded under "uploads", its
 * download URL is added to the user's images and the user document is saved the way Edit Profile
 * saves images. Edit Profile shows the new image when it resumes.
 */
public class ImageUploadActivity extends AppCompatActivity {

    /**
     * Tags the picker request so onActivityResult can tell its result apart from any other result
     * delivered to this activity.
     */
    private static final int PICK_IMAGE_REQUEST = 1;

    private ProgressBar progressBar;
    private TextView infoTextView;
    private StorageReference storageReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_upload);
        progressBar = findViewById(R.id.progressBar);
        infoTextView = findViewById(R.id.infoTextView);
        progressBar.setVisibility(View.INVISIBLE);
        storageReference = FirebaseStorage.getInstance().getReference("uploads");

        // With no user in Common there is nothing to attach an image to, so the screen sends the
        // user to login and closes itself.
        if (Common.hfUser == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    public void chooseImageOnClick(View view) {
        // The limit is checked before the picker opens, so the user is never asked for an image
        // that cannot be kept. If the limit were 6 and the user already had 6 images, only the
        // message would be shown.
        if (Common.hfUser.getImages().size() >= Config.MAX_IMAGES) {
            infoTextView.setText(getString(R.string.max_d_images_allowed, Config.MAX_IMAGES));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    public void backOnClick(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick comes back without RESULT_OK, and some pickers return no data, so only
        // a real URI starts an upload.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uploadImage(data.getData());
        }
    }

    private void uploadImage(Uri imageUri) {
        progressBar.setVisibility(View.VISIBLE);
        infoTextView.setText(R.string.uploading);
        // The object name is the current time in milliseconds, a dot and the extension found for
        // the URI, such as "12345.jpg". Two uploads in the same millisecond with the same
        // extension would get the same name.
        final StorageReference fileReference = storageReference.child(System.currentTimeMillis()
                + "." + Common.getFileExtension(this, imageUri));
        // continueWithTask turns the upload into a download-URL lookup. Rethrowing the upload's
        // exception makes a failed upload fail the chained task as well, so the single failure
        // listener below covers both steps.
        fileReference.putFile(imageUri).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                return fileReference.getDownloadUrl();
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri downloadUri) {
                // The limit is checked again because the list can change while the upload runs. If
                // the list is already full, the URL is not added, but the user is still saved.
                if (Common.hfUser.getImages().size() < Config.MAX_IMAGES) {
                    Common.hfUser.getImages().add(downloadUri.toString());
                }
                saveImages(Common.hfUser);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                showFailure();
            }
        });
    }

    /**
     * Reads the stored user, takes the local images, oldImages and about, and writes it back.
     */
    private void saveImages(final HfUser existingHfUser) {
        final FirebaseFirestore firebaseFirestoreDb = FirebaseFirestore.getInstance();
        // The stored document is read first so that only images, oldImages and about come from the
        // local copy and every other field keeps its stored value. If the read fails, getResult
        // throws and the chained task fails into showFailure.
        firebaseFirestoreDb.collection("users").document(existingHfUser.getUuid()).get()
                .continueWithTask(new Continuation<DocumentSnapshot, Task<Void>>() {
                    @Override
                    public Task<Void> then(@NonNull Task<DocumentSnapshot> task) throws Exception {
                        HfUser hfUser = task.getResult().toObject(HfUser.class);
                        hfUser.setImages(existingHfUser.getImages());
                        hfUser.setOldImages(existingHfUser.getOldImages());
                        hfUser.setAbout(existingHfUser.getAbout());
                        // The merged user becomes the shared copy and is cached with commit, which
                        // writes synchronously, before the Firestore write starts. The local state
                        // is therefore already updated even if the set call fails.
                        Common.hfUser = hfUser;
                        Common.editor.putString(Config.HF_USER_KEY, new Gson().toJson(hfUser));
                        Common.editor.commit();
                        return firebaseFirestoreDb.collection("users").document(hfUser.getUuid()).set(hfUser);
                    }
                }).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Closing returns to Edit Profile, which shows the new image when it
                        // resumes.
                        Common.quickToast("Info Updated");
                        finish();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        showFailure();
                    }
                });
    }

    /**
     * Resets the progress bar and the status text so the user can try again, then shows the
     * network-error toast.
     */
    private void showFailure() {
        progressBar.setVisibility(View.INVISIBLE);
        infoTextView.setText("");
        Toast.makeText(this, getString(R.string.network_error_try_again), Toast.LENGTH_SHORT).show();
    }
}
