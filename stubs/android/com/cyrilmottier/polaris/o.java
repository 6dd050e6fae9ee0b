// Stand-in for Polaris (not served), under the obfuscated names the code calls:
// o = PolarisMapView's listener: a(callout, position) when an annotation is selected, c() when its callout is tapped.
package com.cyrilmottier.polaris;

public interface o {
    void a(MapCalloutView calloutView, int position);

    void c();
}
