// Stand-in for Polaris (com.cyrilmottier.polaris, not served): a MapView stand-in that draws annotations and
// shows a callout for the selected one.
package com.cyrilmottier.polaris;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

public class PolarisMapView extends MapView {
    /** Told when an annotation is selected and when its callout is tapped. */
    public interface OnAnnotationSelectionChangedListener {
        void onAnnotationSelected(MapCalloutView calloutView, int position);

        void onCalloutClicked();
    }

    private OnAnnotationSelectionChangedListener listener;
    private final List<Annotation> annotations = new ArrayList<Annotation>();
    private Drawable defaultMarker;
    private MapCalloutView callout;
    private int selected = -1;

    public PolarisMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAnnotationSelectionChangedListener(OnAnnotationSelectionChangedListener listener) {
        this.listener = listener;
    }

    public void setAnnotations(List list, Drawable marker) {
        annotations.clear();
        for (Object item : list) {
            annotations.add((Annotation) item);
        }
        defaultMarker = marker;
        if (selected >= annotations.size()) {
            removeView(callout);
            selected = -1;
        }
        invalidate();
    }

    public void setSelectedAnnotation(int position) {
        if (callout == null) {
            callout = new MapCalloutView(getContext());
            callout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCalloutClicked();
                    }
                }
            });
        }
        removeView(callout);
        selected = position;
        callout.set(annotations.get(position));
        if (listener != null) {
            listener.onAnnotationSelected(callout, position);
        }
        addView(callout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        requestLayout();
    }

    public void addOverlay(Overlay overlay) {
        getOverlays().add(overlay);
        invalidate();
    }

    public void removeOverlay(Overlay overlay) {
        getOverlays().remove(overlay);
        invalidate();
    }

    public void onStart() {
        invalidate();
    }

    public void onStop() {
        deselect();
    }

    private void deselect() {
        removeView(callout);
        selected = -1;
    }

    private Drawable marker(Annotation annotation) {
        return annotation.marker != null ? annotation.marker : defaultMarker;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Point p = new Point();
        for (Annotation annotation : annotations) {
            Drawable marker = marker(annotation);
            if (marker != null) {
                getProjection().toPixels(annotation.getPoint(), p);
                canvas.save();
                canvas.translate(p.x, p.y);
                marker.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (selected >= 0 && callout != null && callout.getParent() == this) {
            Annotation annotation = annotations.get(selected);
            Point p = getProjection().toPixels(annotation.getPoint(), null);
            Drawable marker = marker(annotation);
            int top2 = p.y - (marker == null ? 0 : marker.getBounds().height()) - callout.getMeasuredHeight();
            int left2 = p.x - callout.getMeasuredWidth() / 2;
            callout.layout(left2, top2, left2 + callout.getMeasuredWidth(), top2 + callout.getMeasuredHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed here and none reaches MapView, so this stub's map cannot be
        // dragged or zoomed by touch, unlike a Polaris map. Only the lift of a touch does
        // anything: it selects the topmost marker under the finger, or deselects.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        Point p = new Point();
        for (int i = annotations.size() - 1; i >= 0; i--) {
            Drawable marker = marker(annotations.get(i));
            getProjection().toPixels(annotations.get(i).getPoint(), p);
            Rect r = marker == null ? new Rect(-20, -20, 20, 20) : new Rect(marker.getBounds());
            r.offset(p.x, p.y);
            if (r.contains((int) event.getX(), (int) event.getY())) {
                setSelectedAnnotation(i);
                return true;
            }
        }
        deselect();
        return true;
    }
}
