/*
 * A dialog button listener for the home page. Its click cancels the dialog, which also runs the
 * dialog's cancel listener.
 */
package com.Dralelia;

import android.content.DialogInterface;

final class HomeDialogDismissListener implements DialogInterface.OnClickListener {
    final Driverhomepage onPause;

    HomeDialogDismissListener(Driverhomepage onPause) {
        this.onPause = onPause;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
