// Plain stand-in for Crashlytics: exceptions and user details are written to the log, not sent.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "userIdentifier " + identifier);
    }

    public static void setUserName(String name) {
        Log.d(TAG, "userName " + name);
    }

    public static void setUserEmail(String email) {
        Log.d(TAG, "userEmail " + email);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, key + " " + value);
    }
}
