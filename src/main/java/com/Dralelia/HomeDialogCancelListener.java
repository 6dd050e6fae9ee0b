/*
 * A dialog button listener for the home page. A click cancels the dialog, so any cancel listener
 * on it is also notified.
 */
package com.Dralelia;

import android.content.DialogInterface;

final class HomeDialogCancelListener implements DialogInterface.OnClickListener {
    final Driverhomepage homePage;

    HomeDialogCancelListener(Driverhomepage homePage) {
        this.homePage = homePage;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
