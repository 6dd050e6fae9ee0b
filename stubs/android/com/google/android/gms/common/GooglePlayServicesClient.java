// Stand-in for the old play-services client callbacks (GooglePlayServicesClient, not served), with the members
// the code calls (its onConnected takes no Bundle, as the code's does).
package com.google.android.gms.common;

public interface GooglePlayServicesClient {
    interface ConnectionCallbacks {
        void onConnected();

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
