// Stand-in for Firebase Auth's GoogleAuthProvider (com.google.firebase:firebase-auth).
// The ID token from the GoogleSignInAccount stand-in is the account's email; the access token is
// not used.
package com.google.firebase.auth;

public final class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
