// Stand-in for Google Play services' GoogleSignInAccount (com.google.android.gms:play-services-auth).
// No real token is issued: the ID token is the account's email, which the Firebase Auth stand-in
// reads back.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String mEmail;

    GoogleSignInAccount(String email) {
        mEmail = email;
    }

    public String getIdToken() {
        return mEmail;
    }
}
