/*
 * Runs searchOnce, waits 2.5 seconds, then toggles the menu drawer on the UI thread.
 */
package com.Dralelia;

final class SplashDelayTask implements Runnable {
	final Mapviewcustomer owner;

	SplashDelayTask(Mapviewcustomer owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			owner.searchOnce();
			// sleep blocks the running thread, and an interrupt skips the drawer toggle.
			Thread.sleep(2500);
			owner.runOnUiThread(new DelayedListRefresh(this));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
