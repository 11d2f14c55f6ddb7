/*
 * Stand-in for Firebase Authentication (com.google.firebase.auth), a sign-in service that cannot be
 * had here. A Google ID token issued by the GoogleSignIn stand-in signs its account in; the signed-in
 * user then issues ID tokens that the backend stand-in checks with verifyIdToken.
 */
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    /** ID token, then the uid it was issued to. */
    private static final Map<String, String> issuedTokens = new ConcurrentHashMap<>();

    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignIn.accountForIdToken(credential.getIdToken());
        if (account == null) {
            return Tasks.forException(new Exception("The supplied auth credential is malformed or has expired."));
        }
        final FirebaseUser user = new SignedInUser(account);
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public void signOut() {
        currentUser = null;
    }

    /** The uid a token was issued to, or null for a token this service never issued. */
    public static String verifyIdToken(String token) {
        return token == null ? null : issuedTokens.get(token);
    }

    static String issueToken(String uid) {
        String token = UUID.randomUUID().toString();
        issuedTokens.put(token, uid);
        return token;
    }

    /** A signed-in account. A named class, so that Gson can write it. */
    static class SignedInUser extends FirebaseUser {
        private final String uid;
        private final String email;
        private final String displayName;
        private final String photoUrl;

        SignedInUser(GoogleSignInAccount account) {
            this.uid = account.getId();
            this.email = account.getEmail();
            this.displayName = account.getDisplayName();
            this.photoUrl = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
        }

        @Override
        public String getUid() {
            return uid;
        }

        @Override
        public String getEmail() {
            return email;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String getPhotoUrlString() {
            return photoUrl;
        }
    }
}
