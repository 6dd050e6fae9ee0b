// Stand-in for Polaris (not served): MapCalloutView, the bubble over a selected annotation: title and snippet,
// a disclosure indicator, an accessory view.
package com.cyrilmottier.polaris;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MapCalloutView extends LinearLayout {
    final TextView text;
    private View accessory;

    public MapCalloutView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        text = new TextView(context);
        text.setTextColor(Color.BLACK);
        addView(text);
    }

    void set(Annotation annotation) {
        text.setText(annotation.title + (annotation.snippet == null ? "" : "\n" + annotation.snippet));
    }

    public void showDisclosure() {
        text.append(" \u203A");
    }

    public void setAccessoryView(View view) {
        if (accessory != null) {
            removeView(accessory);
        }
        accessory = view;
        if (view != null) {
            addView(view);
        }
    }
}
