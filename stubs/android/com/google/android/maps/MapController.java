// Stand-in for Google Maps v1 (com.google.android.maps, not served): moves and zooms its MapView.
package com.google.android.maps;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Moves the centre at once with no animation, unlike Maps v1, which animates there.
     */
    public void animateTo(GeoPoint point, Runnable done) {
        mapView.center = point;
        mapView.invalidate();
        if (done != null) {
            mapView.post(done);
        }
    }

    public int setZoom(int zoom) {
        mapView.zoom = Math.max(1, Math.min(21, zoom));
        mapView.invalidate();
        return mapView.zoom;
    }
}
