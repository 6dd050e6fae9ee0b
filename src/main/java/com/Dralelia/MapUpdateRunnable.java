/*
 * Forwards the map update to the UI thread, where MapUpdateOnUiRunnable does the work.
 */
package com.Dralelia;

final class MapUpdateRunnable implements Runnable {
	final Mapviewcustomer owner;

	MapUpdateRunnable(Mapviewcustomer owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.runOnUiThread(new MapUpdateOnUiRunnable(this));
	}
}
