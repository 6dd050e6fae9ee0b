/*
 * UI-thread step queued after the splash delay; it toggles the menu drawer open or closed.
 */
package com.Dralelia;

final class DelayedListRefresh implements Runnable {
	final SplashDelayTask outer;

	DelayedListRefresh(SplashDelayTask outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.owner.menuDrawer.toggleMenu();
	}
}
