// Stand-in for Google Maps v1 (com.google.android.maps, not served): Web Mercator pixels around the view's centre.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    private double worldPixels() {
        return 256.0 * (1 << mapView.zoom);
    }

    private double x(GeoPoint p) {
        return (p.getLongitudeE6() / 1E6 + 180.0) / 360.0 * worldPixels();
    }

    private double y(GeoPoint p) {
        double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
        return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * worldPixels();
    }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) {
            out = new Point();
        }
        out.x = (int) Math.round(x(in) - x(mapView.center) + mapView.getWidth() / 2.0);
        out.y = (int) Math.round(y(in) - y(mapView.center) + mapView.getHeight() / 2.0);
        return out;
    }

    public float metersToEquatorPixels(float meters) {
        return (float) (meters * worldPixels() / 40075016.686);
    }
}
