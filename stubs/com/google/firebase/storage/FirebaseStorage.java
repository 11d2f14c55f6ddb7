/*
 * Stand-in for Firebase Storage (com.google.firebase.storage), which is not served here: files are
 * kept under the app's files folder, in "storage/" plus their reference path.
 */
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference(String location) {
        File root = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "storage");
        return new StorageReference(new File(root, location));
    }
}
