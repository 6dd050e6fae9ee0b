/*
 * Handles a tap on a company row. It records the selected company, then opens the dialer when the
 * company has one number and shows the number picker when it has several.
 */
package com.Dralelia;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
	final Mapviewcustomer owner;

	ItemClickListener(Mapviewcustomer owner) {
		this.owner = owner;
	}

	public final void onItemClick(final AdapterView parent, final View view,
			final int i, final long id) {
		// Position 0 is the header, so row i maps to overlay key i - 1; tapping row 3 selects
		// company 2.
		owner.statusCode = i - 1;
		owner.startMapBackgroundTask();

		if (owner.cabOverlays.get(owner.statusCode).numbers.length > 1) {
			// The picker is shown only when it has no dialog yet, so repeated taps open one
			// picker.
			if (!owner.mapListener.isDialogShowing()) {
				owner.mapListener.show(owner.getSupportFragmentManager(),
						"test");
			}
		} else {
			final Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:"
					+ owner.cabOverlays.get(owner.statusCode).numbers[0]));
			owner.startActivity(callIntent);
		}

		owner.menuDrawer.setActiveView(view, i);
	}
}
