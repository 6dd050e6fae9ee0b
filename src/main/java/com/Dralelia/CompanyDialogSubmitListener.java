/*
 * Validates the company choice when OK is pressed, keeping the dialog open when the choice or name
 * is missing and dismissing it only after the update has started.
 */
package com.Dralelia;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

final class CompanyDialogSubmitListener implements View.OnClickListener {
   final CompanyDialogFragment dialog;

   CompanyDialogSubmitListener(CompanyDialogFragment fragmentCompanyDialog) {
      dialog = fragmentCompanyDialog;

   }
   
   @Override
   public final void onClick(View v) {
      //this code executes when you click the button

      InputMethodManager inputManager =
              (InputMethodManager) this.dialog.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
   
      inputManager.hideSoftInputFromWindow(
           this.dialog.otherCompanyField.getWindowToken(),0);

      // -1 is the "Select..." placeholder, so a toast asks for a choice and the dialog stays open.
      if (this.dialog.selectedCompanyId==-1)
      {
      	Context context = dialog.getActivity().getApplicationContext();
      	int duration = Toast.LENGTH_SHORT;
      	Toast myToast = Toast.makeText(context,"Please Select A Company",duration);
      	myToast.show();
      }
      else
	  {
      	 if (dialog.selectedCompanyId==0)
      	 {
      		String com_other = dialog.otherCompanyField.getText().toString();
      	   	// Only an empty string is refused; a name made only of spaces is sent as typed.
      	   	if (com_other == null || com_other.equals(""))
      		{
      			Context context = dialog.getActivity().getApplicationContext();
      			int duration = Toast.LENGTH_SHORT;
      			Toast myToast = Toast.makeText(context,"Please Enter A Company Name",duration);
      			myToast.show();
      			// Returning here skips dismiss, so the driver can still type a name.
      			return;
      		}
      	   	
      	   	dialog.submitCompany(dialog.selectedCompanyId,com_other);
      	 }
      	 else
      	 {
        	dialog.submitCompanyId(dialog.selectedCompanyId);
    	 }
      	
      
      // Reached for any chosen company or a non-empty "Other" name.
      dialog.dismiss();
	  }
   	}
   }
