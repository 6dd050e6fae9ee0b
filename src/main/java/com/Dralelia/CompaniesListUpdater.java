/*
 * On the UI thread, binds the new company adapter and its listeners to the drawer list and makes
 * that list the drawer's menu view.
 */
package com.Dralelia;

final class CompaniesListUpdater implements Runnable {
	final CompaniesFetchTask outer;

	CompaniesListUpdater(CompaniesFetchTask outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		// A hint of 0 is transparent, so the list does not fill behind its rows with a solid
		// colour.
		outer.owner.drawerList.setCacheColorHint(0);
		outer.owner.drawerList.setAdapter(outer.owner.drawerContent);
		outer.owner.drawerList.setOnItemClickListener(outer.owner.drawerItemClickListener);
		outer.owner.drawerList.setOnScrollListener(new ScrollInvalidateListener(this));
		outer.owner.menuDrawer.setMenuView(outer.owner.drawerList);
		outer.owner.menuDrawer.invalidate();
	}
}
