// Stand-in for the old play-services GooglePlayServicesClient.ConnectionCallbacks under the obfuscated name the
// code calls (not served): a() = onConnected, b() = onDisconnected.
package com.google.android.gms.common;

public interface c {
    void a();

    void b();
}
