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

    /** Slash-separated, without leading or trailing slashes; "" is the root. */
    private final String mPath;

    StorageReference(String path) {
        mPath = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder path = new StringBuilder(mPath);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty() || segment.equals(".")) {
                continue;
            }
            if (segment.equals("..")) {
                throw new IllegalArgumentException("'..' is not allowed in a storage path: " + pathString);
            }
            if (path.length() > 0) {
                path.append('/');
            }
            path.append(segment);
        }
        return new StorageReference(path.toString());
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

    private File objectFile() throws IOException {
        if (mPath.isEmpty()) {
            throw new IOException("The root reference holds no object");
        }
        return new File(FirebaseStorage.storeDir(), mPath.replace('/', File.separatorChar));
    }

    private static File localFile(Uri uri) throws IOException {
        if (uri == null || !"file".equals(uri.getScheme()) || uri.getPath() == null) {
            throw new IOException("Only file:// Uris are supported: " + uri);
        }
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
