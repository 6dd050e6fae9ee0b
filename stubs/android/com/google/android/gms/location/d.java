// Stand-in for the old play-services location listener under the obfuscated name the code calls (not served):
// a(location) = onLocationChanged.
package com.google.android.gms.location;

import android.location.Location;

public interface d {
    void a(Location location);
}
