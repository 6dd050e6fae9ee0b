// Stand-in for the old play-services LocationClient under the obfuscated names the code calls (not served):
// a() = getLastLocation, a(request, listener) = requestLocationUpdates, a(listener) = removeLocationUpdates.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.GooglePlayServicesClient;

public class c extends LocationClient {
    public c(Context context, final GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failed) {
        super(context, new Runnable() {
            @Override
            public void run() {
                callbacks.onConnected();
            }
        });
    }

    public Location a() {
        return getLastLocation();
    }

    public void a(LocationRequest request, final d listener) {
        request(request, listener, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.a(location);
            }
        });
    }

    public void a(d listener) {
        remove(listener);
    }
}
