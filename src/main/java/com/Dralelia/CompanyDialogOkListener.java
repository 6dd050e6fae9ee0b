/*
 * Does nothing on click; it lets setPositiveButton create the OK button, whose click
 * CompanyDialogFragment.onStart replaces with CompanyDialogSubmitListener.
 */
package com.Dralelia;

import android.content.DialogInterface;

final class CompanyDialogOkListener implements DialogInterface.OnClickListener {
   final CompanyDialogFragment dialog;

   CompanyDialogOkListener(CompanyDialogFragment fragmentCompanyDialog) {
      dialog = fragmentCompanyDialog;
   }

   @Override
   public final void onClick(DialogInterface dialog, int id) {
      //this code executes and then dialog is closed
      
   }
}
