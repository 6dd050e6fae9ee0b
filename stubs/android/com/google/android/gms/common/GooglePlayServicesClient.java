// Stand-in for the old play-services client callbacks (GooglePlayServicesClient, not served), with the members
// the code calls: ConnectionCallbacks.a() = onConnected.
package com.google.android.gms.common;

public interface GooglePlayServicesClient {
    interface ConnectionCallbacks {
        void a();

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
