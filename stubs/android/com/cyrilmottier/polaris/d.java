// Stand-in for Polaris (not served), under the obfuscated names the code calls: d = MapCalloutView,
// the bubble over a selected annotation: title and snippet, b() = disclosure indicator on, a(View) = accessory view.
package com.cyrilmottier.polaris;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class d extends LinearLayout {
    final TextView text;
    private View accessory;

    public d(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        text = new TextView(context);
        text.setTextColor(Color.BLACK);
        addView(text);
    }

    void set(a_2 annotation) {
        text.setText(annotation.title + (annotation.snippet == null ? "" : "\n" + annotation.snippet));
    }

    public void b() {
        text.append(" \u203A");
    }

    public void a(View view) {
        if (accessory != null) {
            removeView(accessory);
        }
        accessory = view;
        if (view != null) {
            addView(view);
        }
    }
}
