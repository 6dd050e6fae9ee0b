/*
 * Redraws the map's annotations from the owner's current markers and taxi pin; the caller chooses
 * the thread.
 */
package com.Dralelia;

final class MapRedrawRunnable implements Runnable {
	final Mapviewcustomer owner;

	MapRedrawRunnable(Mapviewcustomer owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.mapView.setAnnotations(owner.markers, owner.taxiPin);
	}
}
