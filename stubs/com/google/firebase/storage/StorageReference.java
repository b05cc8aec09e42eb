// Stand-in for Firebase Storage's StorageReference: one file under the storage temp folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private static final String NOT_FOUND_MESSAGE = "Object does not exist at location.";

    private final File mFile;

    StorageReference(File file) {
        mFile = file;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(new File(mFile, pathString));
    }

    // Copies the file named by a file: URI, the only kind the app uploads.
    public UploadTask putFile(Uri uri) {
        try {
            mFile.getParentFile().mkdirs();
            Files.copy(new File(uri.getPath()).toPath(), mFile.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
    }

    // A file: URI of the stored copy.
    public Task<Uri> getDownloadUrl() {
        if (!mFile.isFile()) {
            return Tasks.forException(new FirebaseException(NOT_FOUND_MESSAGE));
        }
        return Tasks.forResult(Uri.fromFile(mFile));
    }

    public Task<Void> delete() {
        if (!mFile.delete()) {
            return Tasks.forException(new FirebaseException(NOT_FOUND_MESSAGE));
        }
        return Tasks.forResult(null);
    }
}
