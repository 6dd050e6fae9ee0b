/*
 * Presents a company picker for the driver and sends the choice to the server. newInstance stores
 * the names and matching ids as arguments. onCreateDialog wraps the names between a "Select..."
 * placeholder and an "Other" entry, and onItemSelected maps the chosen position to
 * selectedCompanyId. The submit listener set in onStart reads that id and calls submitCompanyId or
 * submitCompany, each of which starts an UpdateCompanyTask thread.
 */
package com.Dralelia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CompanyDialogFragment extends DialogFragment
	  implements AdapterView.OnItemSelectedListener  {
	
	/**
	 * Number of spinner entries, the companies plus the two added ones; its last index is "Other".
	 */
	int companyCount;
	EditText otherCompanyField;
	/**
	 * -1 means nothing chosen, 0 means "Other" with a typed name, and any other value is a company
	 * id.
	 */
	int selectedCompanyId=-1;


	  /**
	   * companies and companyids must line up by index and have equal length, since list position
	   * p maps to companyids[p-1].
	   */
	  public static final CompanyDialogFragment newInstance(String message, String[] companies, int[] companyids) {
	    CompanyDialogFragment f = new CompanyDialogFragment();
	    Bundle bundle = new Bundle(3);
	    bundle.putString("message", message);
	    bundle.putStringArray("companies", companies);
	    bundle.putIntArray("companyids", companyids);
	    f.setArguments(bundle);
	    return f;
	  }
	  
	  
	  public final void submitCompanyId(int companyid)
	  {
		  submitCompany(companyid,"");
	  }
	  
	  public final void submitCompany(int companyid, String com_other) {
		    // Each call starts its own thread; the result is not reported back to the dialog.
		    Thread taskThread = new Thread(new UpdateCompanyTask(this,companyid,com_other));
		    taskThread.start();
		  }

		  @Override
		  public final Dialog onCreateDialog(Bundle savedInstanceState) {
		    LayoutInflater inflater = getActivity().getLayoutInflater();
		    View v = inflater.inflate(R.layout.dialog_companylist, null);
			  
		    Bundle bundle = getArguments();
			List<String> lstCompanies = Arrays.asList( bundle.getStringArray("companies"));
			List<String> displayItems = new ArrayList<>();
			displayItems.add("Select...");
			displayItems.addAll(lstCompanies);
			displayItems.add("Other");
			// For two companies this gives 4: index 0 is the placeholder, 1 and 2 are the
			// companies, and 3 is "Other".
			companyCount=displayItems.size();
			
		    Spinner spinner = (Spinner) v.findViewById(R.id.company_spinner);
		    
			otherCompanyField = (EditText) v.findViewById(R.id.othercompanyname);
		    
		    
		   
		        // Create an ArrayAdapter using the company list and a default spinner layout
		        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), 
		                android.R.layout.simple_spinner_dropdown_item, displayItems);
		       
		        
		        // Apply the adapter to the spinner
		        
		        spinner.setAdapter(adapter);
		        
		        spinner.setOnItemSelectedListener(this);
		    
		    
		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    builder.setTitle("Select Your Company")
		        .setView(v)
		        .setPositiveButton("OK", new CompanyDialogOkListener(this))
		        .setNegativeButton(R.string.cancel,new CompanyDialogLaterListener(this));

		    return builder.create();
		  }

		@Override
		public final void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// The last entry is "Other", the first is the "Select..." placeholder
			
			Bundle bundle = getArguments();
			int[] companyids=bundle.getIntArray("companyids");
			
			// Example with ids {7, 9}: pos 3 gives 0 and shows the name field, pos 2 gives 9, and
			// pos 0 gives -1.
			if (pos==(companyCount-1))
			{
				otherCompanyField.setVisibility(View.VISIBLE);
				selectedCompanyId = 0;
			}
			else
			{
				otherCompanyField.setVisibility(View.GONE);
				if (pos==0)
				{
					selectedCompanyId = -1;
				}
				else
				{
					selectedCompanyId = companyids[pos-1];
				}
			}
		}

		@Override
		public final void onNothingSelected(AdapterView<?> parent) {
			// Another interface callback
		}
		  
		  
		  // this method can be used to capture button click and send server call
		  @Override
		  public final void onStart() {
		    super.onStart();
		    // the positive button gets its own listener so the dialog stays open until the input is valid
		    AlertDialog d = (AlertDialog) getDialog();
		    if(d != null)
		    {
		      // Valid only after super.onStart has shown the dialog, which is why this step
		      // follows it.
		      Button positiveButton = (Button) d.getButton(Dialog.BUTTON_POSITIVE);
		      
		      // Back and outside touches cannot close the dialog, so it ends only through a
		      // button.
		      d.setCancelable(false);
		      positiveButton.setOnClickListener(new CompanyDialogSubmitListener(this));
		    }
		  }

}
