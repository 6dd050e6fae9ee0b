/*
 * Handles the dialog's negative button by telling the driver they will be asked again and hiding
 * the keyboard, after which the AlertDialog closes itself.
 */
package com.Dralelia;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.content.DialogInterface;
import android.widget.Toast;

final class CompanyDialogLaterListener implements DialogInterface.OnClickListener {
    final CompanyDialogFragment dialog;

    CompanyDialogLaterListener(CompanyDialogFragment fragmentCompanyDialog) {
        dialog = fragmentCompanyDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // Show message
    	Context context = this.dialog.getActivity().getApplicationContext();
      	Toast myToast = Toast.makeText(context,"You will be asked again next time you open the app",Toast.LENGTH_SHORT);
      	myToast.show();
      	
      // Hide keyboard
      InputMethodManager inputManager = (InputMethodManager) this.dialog.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);             
      // The name field's token is used because it belongs to the dialog's window, where the
      // keyboard was open.
      inputManager.hideSoftInputFromWindow(this.dialog.otherCompanyField.getWindowToken(),0);

    	
        //this code executes and then dialog is closed
    }
}
