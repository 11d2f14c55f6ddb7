/*
 * Stand-in for Firebase Authentication's FirebaseUser: the signed-in user, abstract as in the SDK.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public abstract class FirebaseUser {

    public abstract String getUid();

    public abstract String getEmail();

    public abstract String getDisplayName();

    abstract String getPhotoUrlString();

    public Uri getPhotoUrl() {
        return getPhotoUrlString() == null ? null : Uri.parse(getPhotoUrlString());
    }

    /** Issues a new ID token for this user while the user is signed in. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        FirebaseUser current = FirebaseAuth.getInstance().getCurrentUser();
        if (current == null || !current.getUid().equals(getUid())) {
            return Tasks.forException(new Exception("The user is not signed in."));
        }
        return Tasks.forResult(new GetTokenResult(FirebaseAuth.issueToken(getUid())));
    }
}
