// Stand-in for the old play-services GooglePlayServicesClient.OnConnectionFailedListener under the obfuscated
// name the code calls (not served): a(result) = onConnectionFailed.
package com.google.android.gms.common;

public interface d {
    void a(ConnectionResult result);
}
