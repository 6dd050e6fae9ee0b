/*
 * Title-only list item, drawn as an unclickable section header in the drawer.
 */
package com.Dralelia;

final class HeaderRow {
	String title;

	HeaderRow(final String title) {
		this.title = title;
	}
}
