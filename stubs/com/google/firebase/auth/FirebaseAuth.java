// Plain stand-in for Firebase Auth: signs in locally from a Google or Facebook credential and keeps
// the current user in memory.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    // token -> {display name, e-mail}, as the sign-in stand-ins recorded them.
    private static final Map<String, String[]> profiles = new ConcurrentHashMap<>();

    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Stand-in hook: the sign-in stand-ins record the name and e-mail a token belongs to.
     */
    public static void recordProfile(String token, String displayName, String email) {
        profiles.put(token, new String[]{displayName, email});
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * A non-empty token signs in at once; the uid is the same for the same provider and token.
     * An empty or null token fails the task.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (credential.token == null || credential.token.isEmpty()) {
            source.setException(new IllegalArgumentException("Empty " + credential.provider + " token"));
        } else {
            String uid = UUID.nameUUIDFromBytes((credential.provider + ":" + credential.token).getBytes())
                    .toString().replace("-", "");
            String[] profile = profiles.get(credential.token);
            currentUser = new FirebaseUser(uid, credential.provider,
                    profile != null ? profile[0] : null, profile != null ? profile[1] : null);
            source.setResult(new AuthResult());
        }
        return source.getTask();
    }
}
