/*
 * Button listener for a dialog shown from the map screen; pressing its button cancels that dialog
 * and does nothing else.
 */
package com.Dralelia;

import android.content.DialogInterface;

final class CabPendingOkListener implements DialogInterface.OnClickListener {
	final Mapviewcustomer owner;

	CabPendingOkListener(Mapviewcustomer owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		dialog.cancel();
	}
}
