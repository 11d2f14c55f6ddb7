/*
 * Stand-in for Firebase Storage's StorageReference: a file path in the stand-in's folder.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(new File(file, pathString));
    }

    /** Copies the content behind the URI into this reference's file. */
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        // Copies at once into a finished Task, while Firebase returns a background UploadTask.
        file.getParentFile().mkdirs();
        try (InputStream in = FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new UploadTask.TaskSnapshot());
    }

    public Task<Uri> getDownloadUrl() {
        if (!file.exists()) {
            return Tasks.forException(new Exception("Object does not exist at location."));
        }
        // A local file URI, not Firebase's https download URL.
        return Tasks.forResult(Uri.fromFile(file));
    }
}
