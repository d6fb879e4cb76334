// Plain stand-in for Fabric start-up: the kits are only logged.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        Log.d("Fabric", "with " + Arrays.toString(kits));
    }
}
