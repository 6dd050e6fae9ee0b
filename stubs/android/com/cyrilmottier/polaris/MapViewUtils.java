// Stand-in for Polaris (not served): MapViewUtils.
package com.cyrilmottier.polaris;

import android.graphics.drawable.Drawable;

public final class MapViewUtils {
    /** The marker's bottom centre sits on its point. */
    public static Drawable boundMarkerCenterBottom(Drawable marker) {
        int w = marker.getIntrinsicWidth();
        int hgt = marker.getIntrinsicHeight();
        marker.setBounds(-w / 2, -hgt, w - w / 2, 0);
        return marker;
    }
}
