// Stand-in for the old play-services LocationClient (not served): hands on the device's fixes from
// LocationManager to the served LocationListener.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient {
    private final LocationManager manager;
    private final Runnable onConnected;
    private final Map<Object, android.location.LocationListener> listeners = new HashMap<Object, android.location.LocationListener>();
    private boolean connected;

    LocationClient(Context context, Runnable onConnected) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.onConnected = onConnected;
    }

    /**
     * This stub ignores the failure listener, so onConnectionFailed is never called, unlike Play
     * services, which reports a failed connection through it.
     */
    public LocationClient(Context context, final GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failed) {
        this(context, new Runnable() {
            @Override
            public void run() {
                callbacks.onConnected();
            }
        });
    }

    public void connect() {
        if (!connected) {
            connected = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (connected) {
                        onConnected.run();
                    }
                }
            });
        }
    }

    public void disconnect() {
        for (android.location.LocationListener l : listeners.values()) {
            manager.removeUpdates(l);
        }
        listeners.clear();
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public Location getLastLocation() {
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    void request(LocationRequest request, Object key, android.location.LocationListener listener) {
        remove(key);
        listeners.put(key, listener);
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        manager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, Looper.getMainLooper());
    }

    void remove(Object key) {
        android.location.LocationListener l = listeners.remove(key);
        if (l != null) {
            manager.removeUpdates(l);
        }
    }

    /**
     * This stub takes updates without checking isConnected, unlike Play services' LocationClient,
     * which throws IllegalStateException when it is not connected; any priority other than high
     * accuracy uses the network provider.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        request(request, listener, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        });
    }

    public void removeLocationUpdates(LocationListener listener) {
        remove(listener);
    }
}
