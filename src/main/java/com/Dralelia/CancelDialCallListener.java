/*
 * A dialog click listener that turns the stored cancelled-trip number into a tel: URI and starts a
 * call from the Drivercancel page it holds.
 */
package com.Dralelia;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Dialog button handler that places a phone call to the number held in AppState.cancelledTripPhone.
 */
final class CancelDialCallListener implements DialogInterface.OnClickListener {
    final Drivercancel cancelPage;

    CancelDialCallListener(Drivercancel cancelPage) {
        this.cancelPage = cancelPage;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Parentheses, dashes and spaces are removed, so "(555) 123-4567" becomes
        // "tel:5551234567". A null number throws NullPointerException here.
        String phoneNumber = "tel:" + AppState.cancelledTripPhone.replace("(", "").replace(")", "").replace("-", "").replace(" ", "").trim();
        // The CALL action places the call at once rather than opening the dialer, and Android
        // requires the CALL_PHONE permission for it.
        Intent callIntent = new Intent("android.intent.action.CALL", Uri.parse(phoneNumber));
        cancelPage.startActivity(callIntent);
    }
}
