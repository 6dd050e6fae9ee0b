/*
 * When an editor reports the Enter key, hides the soft keyboard using the window token of the
 * Confirm page's pickupEdit field.
 */
package com.Dralelia;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

final class ConfirmPrimaryEditorListener implements TextView.OnEditorActionListener {
	final Confirm confirm;

    ConfirmPrimaryEditorListener(Confirm pickpage) {
    	confirm = pickpage;
    }
	@Override
	public final boolean onEditorAction(TextView v, int actionId,
			KeyEvent event) {
		boolean handled=false;
		// IME_NULL is the action id passed for the Enter key; returning true consumes it, while
		// other actions return false and get default handling.
		if (actionId == EditorInfo.IME_NULL) {
  
			InputMethodManager inputManager =
	                (InputMethodManager) confirm.getSystemService(Context.INPUT_METHOD_SERVICE);                     
	        inputManager.hideSoftInputFromWindow(confirm.pickupEdit.getWindowToken(),0);      
			handled = true;
		}
		
		return handled;
	}


}
