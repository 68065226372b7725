// Stand-in for Firebase Auth's AuthCredential (com.google.firebase:firebase-auth).
// It only carries the ID token handed to GoogleAuthProvider.getCredential.
package com.google.firebase.auth;

public class AuthCredential {

    private final String mIdToken;

    AuthCredential(String idToken) {
        mIdToken = idToken;
    }

    String getIdToken() {
        return mIdToken;
    }
}
