// Stand-in for Polaris (not served), under the obfuscated name the code calls: h = MapViewUtils.
package com.cyrilmottier.polaris;

import android.graphics.drawable.Drawable;

public final class h {
    /** boundMarkerCenterBottom: the marker's bottom centre sits on its point. */
    public static Drawable a(Drawable marker) {
        int w = marker.getIntrinsicWidth();
        int hgt = marker.getIntrinsicHeight();
        marker.setBounds(-w / 2, -hgt, w - w / 2, 0);
        return marker;
    }
}
