// Stand-in for Polaris (com.cyrilmottier.polaris, not served): Annotation, a point on the map with a title, a snippet
// and an optional marker.
package com.cyrilmottier.polaris;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;

public class Annotation {
    private final GeoPoint point;
    final String title;
    final String snippet;
    final Drawable marker;

    public Annotation(GeoPoint point, String title, String snippet) {
        this(point, title, snippet, null);
    }

    public Annotation(GeoPoint point, String title, String snippet, Drawable marker) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
        this.marker = marker;
    }

    public GeoPoint getPoint() {
        return point;
    }
}
