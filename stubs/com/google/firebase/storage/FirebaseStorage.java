// Stand-in for Firebase Storage's FirebaseStorage: files kept under one temp folder.
package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;

public class FirebaseStorage {

    private static FirebaseStorage sFirebaseStorage;

    private final File mRoot;

    private FirebaseStorage(File root) {
        mRoot = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (sFirebaseStorage == null) {
            try {
                sFirebaseStorage = new FirebaseStorage(
                        Files.createTempDirectory("firebase-storage").toFile());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return sFirebaseStorage;
    }

    // Only the path of the URL counts; the bucket name is ignored.
    public StorageReference getReferenceFromUrl(String fullUrl) {
        return new StorageReference(new File(mRoot, URI.create(fullUrl).getPath()));
    }
}
