/*
 * Re-applies the owner's markers and taxi pin to the map view, reaching the owner through the cab
 * fetch task.
 */
package com.Dralelia;

final class MapRefreshOnUiRunnable implements Runnable {
	final CabFetchTask outer;

	MapRefreshOnUiRunnable(CabFetchTask outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.owner.mapView.setAnnotations(outer.owner.markers, outer.owner.taxiPin);
	}
}
