package com.Dralelia;

import android.os.Handler;

/**
 * Handler of the customer map screen, bound to the thread that builds the screen.
 */
final class CustomerMapHandler extends Handler {
	final Mapviewcustomer owner;

	/**
	 * The superclass binds to the constructing thread's looper; building this on a thread without
	 * one throws.
	 */
	CustomerMapHandler(Mapviewcustomer owner) {
		this.owner = owner;
	}
}
