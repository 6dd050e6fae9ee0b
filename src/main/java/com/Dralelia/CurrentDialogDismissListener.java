/*
 * A dialog button listener for the Drivercurrent page. A click cancels the dialog, which also runs
 * any cancel listener attached to it.
 */
package com.Dralelia;

import android.content.DialogInterface;

final class CurrentDialogDismissListener implements DialogInterface.OnClickListener {
    final Drivercurrent currentPage;

    CurrentDialogDismissListener(Drivercurrent currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
