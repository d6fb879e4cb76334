// Plain stand-in for a Fabric kit (what Fabric.with takes).
package io.fabric.sdk.android;

public abstract class Kit {
}
