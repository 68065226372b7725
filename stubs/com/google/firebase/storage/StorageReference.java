// Replacement for Firebase Storage's StorageReference (com.google.firebase:firebase-storage).
// Each object is a file under its path inside FirebaseStorage's local folder. Transfers run
// synchronously and return an already completed Task holding the file written.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    /** Slash-separated; "" is the root. */
    private final String mPath;

    StorageReference(String path) {
        mPath = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(mPath.isEmpty() ? pathString : mPath + "/" + pathString);
    }

    /** Uploads: copies the local file over the stored object, creating parent folders. */
    public Task<File> putFile(Uri uri) {
        try {
            File target = objectFile();
            copy(localFile(uri), target);
            return Tasks.forResult(target);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** Downloads: copies the stored object over the local file. */
    public Task<File> getFile(Uri uri) {
        try {
            File target = localFile(uri);
            copy(objectFile(), target);
            return Tasks.forResult(target);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    private File objectFile() {
        return new File(FirebaseStorage.storeDir(), mPath);
    }

    private static File localFile(Uri uri) {
        return new File(uri.getPath());
    }

    private static void copy(File source, File target) throws IOException {
        if (!source.isFile()) {
            throw new FileNotFoundException("No such file: " + source);
        }
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
