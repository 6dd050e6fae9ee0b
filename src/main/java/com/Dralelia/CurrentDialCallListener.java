/*
 * A dialog click listener that strips formatting from the current trip's phone number, builds a
 * tel: URI and starts a call activity from the Drivercurrent page it holds.
 */
package com.Dralelia;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Dialog button handler that places a phone call to the number held in
 * AppState.currentTripPhone.
 */
final class CurrentDialCallListener implements DialogInterface.OnClickListener {
    final Drivercurrent currentPage;

    CurrentDialCallListener(Drivercurrent currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Removing "(", ")", "-" and spaces turns "(555) 123-4567" into "tel:5551234567". A null
        // currentTripPhone throws NullPointerException before any intent is built.
        String phoneNumber = "tel:" + AppState.currentTripPhone.replace("(", "").replace(")", "").replace("-", "").replace(" ", "").trim();
        // ACTION_CALL dials directly without user confirmation and needs the CALL_PHONE
        // permission.
        Intent callIntent = new Intent("android.intent.action.CALL", Uri.parse(phoneNumber));
        currentPage.startActivity(callIntent);
    }
}
