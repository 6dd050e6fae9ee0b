/*
 * Map overlay that draws a translucent circle of a given radius in meters around a GeoPoint. The
 * circle has a light blue fill under a thin, dark, anti-aliased outline, and its position and size
 * are recomputed in screen pixels on every draw, so it follows panning and zooming.
 */
package com.Dralelia;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public final class RadiusOverlay extends Overlay {
    private GeoPoint center;
    private Paint strokePaint;
    private Paint fillPaint;
    private float radius;

    public RadiusOverlay(GeoPoint center, float radius) {
        this.center = center;
        strokePaint = new Paint();
        // An alpha of 64 of 255 makes the outline about 25% opaque; the fill's alpha of 50 is
        // about 20%.
        strokePaint.setARGB(64, 0, 0, 95);
        strokePaint.setStrokeWidth(2.0F);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(false);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint = new Paint();
        fillPaint.setARGB(50, 127, 211, 235);
        this.radius = radius;
    }

    @Override
    public final void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // Only draw the accuracy circle when the radius is large enough
        if (radius > 50.0F) {
            // The test is strict: a radius of exactly 50 meters draws nothing, while 50.1 draws.
            Point centerPoint = mapView.getProjection().toPixels(center, null);
            // metersToEquatorPixels uses the equator's scale, so away from the equator the circle
            // covers less ground than the radius it was given.
            float scaledRadius = mapView.getProjection().metersToEquatorPixels(radius);
            // The fill is drawn before the stroke so the outline stays on top.
            canvas.drawCircle(centerPoint.x, centerPoint.y, scaledRadius, fillPaint);
            canvas.drawCircle(centerPoint.x, centerPoint.y, scaledRadius, strokePaint);
        }
    }
}
