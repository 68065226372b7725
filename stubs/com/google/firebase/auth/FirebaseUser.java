// Stand-in for Firebase Auth's FirebaseUser (com.google.firebase:firebase-auth).
// The uid is derived from the email, so the same account always gets the same uid.
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseUser {

    private final String mEmail;
    private final String mUid;

    FirebaseUser(String email) {
        mEmail = email;
        mUid = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public String getEmail() {
        return mEmail;
    }

    public String getUid() {
        return mUid;
    }
}
