// Stand-in for Firebase Storage: a path in the store of FirebaseStorage.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** Copies the file into the store off the main thread; a missing file fails the task. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        Thread thread = new Thread(() -> {
            try {
                FirebaseStorage storage = FirebaseStorage.getInstance();
                File target = new File(storage.getDir(), path);
                target.getParentFile().mkdirs();
                Files.copy(new File(uri.getPath()).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                task.source.setResult(task.new TaskSnapshot(Uri.parse(storage.getUrl(path))));
            } catch (Exception e) {
                task.source.setException(e);
            }
        });
        thread.setDaemon(true);
        thread.start();
        return task;
    }
}
