/*
 * A dialog button listener for the login page. A click cancels the dialog, which also triggers any
 * cancel listener it has.
 */
package com.Dralelia;

import android.content.DialogInterface;

final class ForgotDialogDismissListener implements DialogInterface.OnClickListener {
    final Driverlogin loginPage;

    ForgotDialogDismissListener(Driverlogin loginPage) {
        this.loginPage = loginPage;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
