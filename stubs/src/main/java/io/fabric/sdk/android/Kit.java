// Stand-in for Fabric (a host service that can't be had here): base of the kits Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
