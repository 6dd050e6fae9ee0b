/*
 * Forces the menu drawer to redraw on every scroll callback from the company list, so the drawer
 * is repainted as the rows move.
 */
package com.Dralelia;

import android.widget.AbsListView;

final class ScrollInvalidateListener implements AbsListView.OnScrollListener {
	final CompaniesListUpdater outer;

	ScrollInvalidateListener(CompaniesListUpdater outer) {
		this.outer = outer;
	}

	@Override
	public final void onScrollStateChanged(final AbsListView view,
			final int scrollState) {
	}

	@Override
	public final void onScroll(final AbsListView view,
			final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {
		outer.outer.owner.menuDrawer.invalidate();
	}
}
