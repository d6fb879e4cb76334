// Stand-in for Firebase Storage: the task of StorageReference.putFile.
package com.google.firebase.storage;

import android.net.Uri;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask() {
    }

    public class TaskSnapshot {

        private final Uri downloadUrl;

        TaskSnapshot(Uri downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        /** http://127.0.0.1:port/path, served by FirebaseStorage. */
        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }
}
