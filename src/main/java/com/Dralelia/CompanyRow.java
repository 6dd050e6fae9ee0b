/*
 * Display data for one company row; numbers keeps the raw ";"-separated text, which the adapter
 * splits when it draws the row.
 */
package com.Dralelia;

import android.graphics.drawable.Drawable;

final class CompanyRow {
	String name;
	Drawable logo;
	String description;
	String numbers;

	CompanyRow(final String name, final Drawable logo, final String numbers,
			final String description) {
		this.name = name;
		this.logo = logo;
		this.description = description;
		this.numbers = numbers;
	}
}
