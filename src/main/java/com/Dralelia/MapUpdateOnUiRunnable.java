/*
 * Redraws the map annotations and then selects the first one, index 0; the selection comes after
 * setAnnotations.
 */
package com.Dralelia;

final class MapUpdateOnUiRunnable implements Runnable {
	final MapUpdateRunnable outer;

	MapUpdateOnUiRunnable(MapUpdateRunnable outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.owner.mapView.setAnnotations(outer.owner.markers, outer.owner.taxiPin);
		outer.owner.mapView.setSelectedAnnotation(0);
	}
}
