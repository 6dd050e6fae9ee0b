/*
 * A dialog button listener for the Drivercancel page. A click cancels the dialog, which also
 * notifies any cancel listener set on that dialog.
 */
package com.Dralelia;

import android.content.DialogInterface;

final class CancelDialogDismissListener implements DialogInterface.OnClickListener {
    final Drivercancel cancelPage;

    CancelDialogDismissListener(Drivercancel cancelPage) {
        this.cancelPage = cancelPage;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
