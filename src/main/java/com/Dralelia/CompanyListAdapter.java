/*
 * Adapter for the company drawer, whose items mix HeaderRow titles with CompanyRow entries and are
 * drawn from two layouts. Only company rows can be clicked. A company row shows its logo beside
 * the name, one text line per phone number and an optional description. Every row is tagged with
 * its position for the drawer's active-view tracking, and the pixel sizes are computed once from
 * dp values.
 */
package com.Dralelia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

final class CompanyListAdapter extends BaseAdapter {
	final Mapviewcustomer owner;
	Context context;
	private List items;
	int rowHeight;
	int logoWidth;
	int paddingStart;
	int paddingEnd;
	int spacing;

	public CompanyListAdapter(Mapviewcustomer owner, Context context,
			final List items) {
		super();
		this.owner = owner;

		this.context = context;
		this.items = items;

		// applyDimension multiplies dp by the display density and the cast truncates; at density
		// 1.5 the 50 dp row height becomes 75 px and the 75 dp logo width becomes 112 px.
		rowHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources()
						.getDisplayMetrics());
		logoWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 75, context.getResources()
						.getDisplayMetrics());
		paddingStart = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources()
						.getDisplayMetrics());
		paddingEnd = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 32, context.getResources()
						.getDisplayMetrics());
		spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				8, context.getResources().getDisplayMetrics());
	}

	/**
	 * Returning false makes the list check isEnabled for each row, which keeps the headers
	 * unclickable.
	 */
	@Override
	public final boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(final int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	/**
	 * Type 0 is a company row and 1 is anything else; the list recycles a view only into a row of
	 * the same type, so the casts in getView receive the layout they expect.
	 */
	@Override
	public final int getItemViewType(final int position) {
		final Object item = getItem(position);
		return (item instanceof CompanyRow) ? 0 : 1;
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}

	@Override
	public final boolean isEnabled(final int position) {
		if (getItem(position) instanceof CompanyRow)
			return true;

		return false;
	}

	@Override
	public final View getView(final int position, View convertView,
			final ViewGroup parent) {
		final Object item = getItem(position);

		View v;
		if (item instanceof HeaderRow) {
			final HeaderRow headerRow = (HeaderRow) item;
			if (convertView == null) {
				convertView = owner.getLayoutInflater().inflate(
						R.layout.menu_row_title, parent, false);
			}
			final TextView tv = (TextView) convertView.findViewById(R.id.title);
			tv.setText(headerRow.title);

			v = convertView;
		} else {
			if (convertView == null) {
				convertView = owner.getLayoutInflater().inflate(
						R.layout.menu_row_item, parent, false);
			}
			v = convertView;
			// Any item that is not a HeaderRow is cast to CompanyRow, so the list must hold only
			// these two kinds.
			final CompanyRow companyRow = (CompanyRow) item;
			final LinearLayout menuRowItem = (LinearLayout) v;
			final TextView tv = (TextView) menuRowItem
					.findViewById(R.id.companyName);
			tv.setText(companyRow.name);
			if (companyRow.logo != null) {
				final Drawable newLogo = companyRow.logo;
				newLogo.setBounds(0, 0, logoWidth, rowHeight);
				tv.setCompoundDrawables(newLogo, null, null, null);
				tv.setPadding(paddingStart, tv.getPaddingTop(),
						tv.getPaddingRight(), tv.getPaddingBottom());
			} else {
				// Clearing is needed because a recycled view may still carry the previous row's
				// logo.
				tv.setCompoundDrawables(null, null, null, null);
				// Without a logo, the text is shifted by the logo width plus its gap so that names
				// line up with rows that have one; at density 2 that is 32 + 150 px plus the
				// drawable padding.
				tv.setPadding(
						paddingStart + logoWidth + tv.getCompoundDrawablePadding(),
						tv.getPaddingTop(), tv.getPaddingRight(),
						tv.getPaddingBottom());
			}

			// The numbers arrive as one ";"-separated string, so "111;222" yields two lines.
			final String[] numbers = companyRow.numbers.split(";");

			final LinearLayout companyContent = (LinearLayout) menuRowItem
					.findViewById(R.id.companyContent);
			// Recycled rows keep the phone and description views added last time, so these are
			// dropped before the row is rebuilt.
			companyContent.removeAllViews();

			final LinearLayout menuRowPhone = (LinearLayout) owner
					.getLayoutInflater().inflate(R.layout.menu_row_phone, null);
			final LinearLayout phoneNumbers = (LinearLayout) menuRowPhone
					.findViewById(R.id.phoneNumbers);

			for (int j = 0; j < numbers.length; j++) {
				final TextView textView = new TextView(context);
				textView.setText(numbers[j]);
				phoneNumbers.addView(textView);
			}

			companyContent.addView(menuRowPhone);

			// The description is skipped when it is null, empty or the literal text "null".
			if (companyRow.description != null
					&& companyRow.description.length() > 0
					&& !"null".equals(companyRow.description)) {
				final TextView description = new TextView(context);
				description.setText(companyRow.description);
				description.setPadding(paddingStart, 0, paddingEnd, spacing);
				companyContent.addView(description);
			}
		}

		// The position is stored under the drawer's active-view key on every row, headers
		// included.
		v.setTag(R.id.mdActiveViewPosition, position);

		return v;
	}
}
