/*
 * Repeating refresh job that reposts itself on the owner's handler after every run.
 */
package com.Dralelia;

final class RefreshThread extends Thread {
	final Mapviewcustomer owner;

	RefreshThread(Mapviewcustomer owner) {
		this.owner = owner;
	}

	public final void run() {
		// A non-empty driver status selects the 30 s cab refresh; otherwise a plain cab fetch
		// repeats every 120 s.
		if (!SessionData.driverStatus.equals("")) {
			owner.refreshMs = 30000;
			owner.startCabRefresh();
		} else {
			owner.refreshMs = 120000;
			owner.fetchCabs();
		}

		// postDelayed runs this same object again after refreshMs, so the cycle continues each
		// time run reaches this line.
		owner.handler.postDelayed(this, owner.refreshMs);
	}
}
