package com.Dralelia;

/**
 * Refreshes the cab markers on the map; runs off the UI thread and posts the redraw to it.
 */
final class CabFetchTask implements Runnable {
	final Mapviewcustomer owner;

	CabFetchTask(Mapviewcustomer owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.runOnUiThread(new MapRefreshOnUiRunnable(this));
	}
}
