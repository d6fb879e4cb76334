// Plain stand-in for a Google Analytics tracker: each hit is written to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    Tracker() {}

    public void send(Map<String, String> params) {
        Log.d("Analytics", "hit " + params);
    }
}
