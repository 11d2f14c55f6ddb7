/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), a sign-in service that
 * cannot be had here. The sign-in intent stands for Google's account picker; the picker's result
 * intent carries the chosen account as the extras "email", "displayName" and "photoUrl".
 * getSignedInAccountFromIntent turns it into an account with a fresh ID token, which
 * FirebaseAuth.signInWithCredential accepts.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleSignIn {

    private static final Map<String, GoogleSignInAccount> accountsByIdToken = new ConcurrentHashMap<>();

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null || email.trim().isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        String photoUrl = data.getStringExtra("photoUrl");
        GoogleSignInAccount account = new GoogleSignInAccount(
                "g-" + email.trim().toLowerCase(), UUID.randomUUID().toString(), email.trim(),
                data.getStringExtra("displayName"), photoUrl == null ? null : Uri.parse(photoUrl));
        accountsByIdToken.put(account.getIdToken(), account);
        return Tasks.forResult(account);
    }

    /** The account an ID token was issued for, or null. */
    public static GoogleSignInAccount accountForIdToken(String idToken) {
        return idToken == null ? null : accountsByIdToken.get(idToken);
    }
}
