// Stand-in for Firebase Auth's FirebaseAuth (com.google.firebase:firebase-auth).
// One instance per process keeps the signed-in user in memory; no server is contacted.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static FirebaseAuth sInstance;

    private volatile FirebaseUser mCurrentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * The credential's ID token is the account's email (see the GoogleSignInAccount stand-in). A
     * missing or empty token gives a failed Task and leaves the current user unchanged.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String email = credential == null ? null : credential.getIdToken();
        if (email == null || email.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("The credential has no ID token"));
        }
        FirebaseUser user = new FirebaseUser(email);
        mCurrentUser = user;
        AuthResult result = () -> user;
        return Tasks.forResult(result);
    }

    public void signOut() {
        mCurrentUser = null;
    }
}
