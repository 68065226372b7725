// Replacement for Firebase Storage's FirebaseStorage (com.google.firebase:firebase-storage).
// Objects are kept as files in a local folder: the system property "firebase.storage.dir", or
// java.io.tmpdir + "/firebase-storage" when it is unset.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage sInstance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseStorage();
        }
        return sInstance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** Read at each call so tests can point the store elsewhere. */
    static File storeDir() {
        String dir = System.getProperty("firebase.storage.dir");
        if (dir == null || dir.isEmpty()) {
            return new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
        }
        return new File(dir);
    }
}
