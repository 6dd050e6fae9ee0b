/*
 * Booking form where a customer enters a pickup address, phone, message, cab type, search radius
 * and a card toggle. onCreate fills it from row id '1' of the local customerdetail table, with the
 * address, customer id and coordinates taken from the launching intent. Submitting validates the
 * fields, saves them to that row and forwards everything as extras to Customerconfirmreport. The
 * up button saves without validating and returns to Mapviewcustomer. openDatabase must run before
 * saveCustomerDetail or the prefill query, because both use the database field it sets.
 */
package com.Dralelia;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.Locale;

public class Confirm
  extends SherlockActivity
  implements View.OnClickListener
{
  /**
   * These statics outlive the activity, so entries survive recreation. Once formSubmitted is 1,
   * onCreate restores pickupAddress into the field.
   */
  private static String pickupAddress = "";
  private static String phoneNumber = "";
  private static String driverMessage = "";
  private static String customerId = "";
  private static String cabType = "";
  private static String radius = "";
  private static String creditCard = "";
  private static int formSubmitted = 0;
  private Spinner cabTypeSpinner;
  private Spinner radiusSpinner;
  private Button submitButton;
  private TextView errorView;
  private EditText phoneEdit;
  EditText pickupEdit;
  EditText messageEdit;
  ArrayAdapter cabTypeAdapter;
  ArrayAdapter radiusAdapter;
  private ToggleButton creditCardToggle;
  private LinearLayout confirmLayout;
  /**
   * Set only from the intent's lat and lng extras and forwarded unchanged on submit. getDouble
   * yields 0.0 when an extra is absent.
   */
  static double longitude;
  static double latitude;
  SQLiteDatabase database;
  /**
   * onCreate maps saved spinner text back to a position by matching these strings, so renaming an
   * option stops an older saved value from being restored.
   */
  String[] radiusOptions = { "5 Mile", "10 Mile", "30 Mile" };
  String[] cabTypeOptions = { "Select", "Regular Cab", "Van" };
  
  /**
   * Opens or creates the shared database file and makes sure the table exists. Any failure is
   * swallowed, and database keeps its previous value, which is null before the first success.
   */
  private void openDatabase()
  {
    try
    {
      this.database = openOrCreateDatabase("dralelia.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
      this.database.setVersion(1);
      this.database.setLocale(Locale.getDefault());
      this.database.execSQL("create table if not exists customerdetail(id text,phoneno text,message text,radius text,cabtype text,creditcard text)");
      return;
    }
    catch (Exception ex) {}
  }
  
  /**
   * Upserts the single row keyed id '1': it updates the row when present and inserts it otherwise.
   * Values come from the widgets, not the statics, and any exception is swallowed, so a failed
   * save is silent.
   */
  private void saveCustomerDetail()
  {
    try
    {
      Cursor cursor = this.database.rawQuery("select id from customerdetail where id='1'", null);
      if (cursor.moveToFirst())
      {
        ContentValues updateValues = new ContentValues();
        updateValues.put("phoneno", this.phoneEdit.getText().toString());
        updateValues.put("message", this.messageEdit.getText().toString());
        updateValues.put("radius", String.valueOf(this.radiusSpinner.getSelectedItem()));
        updateValues.put("cabtype", String.valueOf(this.cabTypeSpinner.getSelectedItem()));
        // The toggle's displayed text is stored here, and onCreate later compares it without
        // regard to case against yes, no, on and off.
        updateValues.put("creditcard", this.creditCardToggle.getText().toString());
        this.database.update("customerdetail", updateValues, "id=?", new String[] { "1" });
      }
      else
      {
        ContentValues insertValues = new ContentValues();
        insertValues.put("id", "1");
        insertValues.put("phoneno", this.phoneEdit.getText().toString());
        insertValues.put("message", this.messageEdit.getText().toString());
        insertValues.put("radius", String.valueOf(this.radiusSpinner.getSelectedItem()));
        insertValues.put("cabtype", String.valueOf(this.cabTypeSpinner.getSelectedItem()));
        insertValues.put("creditcard", this.creditCardToggle.getText().toString());
        this.database.insert("customerdetail", null, insertValues);
      }
      cursor.close();
      return;
    }
    catch (Exception ex) {}
  }
  
  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    // Tapping the background layout dismisses the keyboard. getCurrentFocus
    // may be null when nothing has focus.
    case R.id.confirm: 
      ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
        getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      break;
    case R.id.submit:
    // Errors are collected rather than returned early, so every invalid field is marked before the
    // single alert appears.
    this.errorView.setText("");
    boolean hasError = false;
    cabType = this.cabTypeSpinner.getSelectedItem().toString();
    radius = this.radiusSpinner.getSelectedItem().toString();
    creditCard = this.creditCardToggle.getText().toString();
    if (this.pickupEdit.getText().toString().equals(""))
    {
      hasError = true;
      this.pickupEdit.setError("Invalid Pick Me at");
    }
    // The empty case also fails the length test. For example, a 9-character number is rejected,
    // while any 10-character text passes.
    if ((this.phoneEdit.getText().toString().equals("")) || (this.phoneEdit.getText().length() < 10))
    {
      hasError = true;
      this.phoneEdit.setError("Invalid Phone no");
    }
    // "Select" is the first cab type entry, so leaving the default in place blocks submission.
    if (cabType.equals("Select"))
    {
		errorView.append("Must be select cabtype");
		errorView.append("\n");
		hasError = true;
    }
    if (radius.equals("Select"))
    {
		errorView.append("Must be select radius of driver");
		hasError = true;
    }
    if (hasError)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage("Please fill all mandatory fields");
      builder.setNegativeButton("OK", new ConfirmCancelListener(this));
		builder.show();
    }
    else
    {
      // Setting this flag makes later onCreate calls put the saved pickupAddress back into the
      // field.
      formSubmitted = 1;
      pickupAddress = this.pickupEdit.getText().toString();
      phoneNumber = this.phoneEdit.getText().toString();
      driverMessage = this.messageEdit.getText().toString();
      
      cabType = this.cabTypeSpinner.getSelectedItem().toString();
      radius = this.radiusSpinner.getSelectedItem().toString();
      creditCard = this.creditCardToggle.getText().toString();
      // openDatabase comes first because saveCustomerDetail depends on the database field it
      // assigns.
      openDatabase();
      saveCustomerDetail();
      
    Intent intent = new Intent();
    intent.putExtra("address", pickupAddress);
    intent.putExtra("phone", phoneNumber);
    intent.putExtra("message", driverMessage);
    // customerId is static, so it holds the last value any launch supplied, or empty if no extras
    // have ever arrived.
    intent.putExtra("customerid", customerId);
    intent.putExtra("lat", latitude);
    intent.putExtra("lng", longitude);
    intent.putExtra("cabtypedata", cabType);
    intent.putExtra("radiusdata", radius);
    intent.putExtra("creditcarddata", creditCard);
    intent.setClass(this, Customerconfirmreport.class);
    startActivity(intent);
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    break;
    default:
      break;
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Confirm");
		this.confirmLayout = ((LinearLayout) findViewById(R.id.confirm));
		this.pickupEdit = ((EditText) findViewById(R.id.pickupmeat));
		this.phoneEdit = ((EditText) findViewById(R.id.phoneno));
		this.messageEdit = ((EditText) findViewById(R.id.messagefordriver));
		this.submitButton = ((Button) findViewById(R.id.submit));
		this.radiusSpinner = ((Spinner) findViewById(R.id.radius));
		this.cabTypeSpinner = ((Spinner) findViewById(R.id.cabtype));
		this.creditCardToggle = ((ToggleButton) findViewById(R.id.creditcardonoff));
		this.errorView = ((TextView) findViewById(R.id.error));
		this.submitButton.setOnClickListener(this);
		this.confirmLayout.setOnClickListener(this);
		this.radiusAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, this.radiusOptions);
		this.radiusAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.radiusSpinner.setAdapter(this.radiusAdapter);
		this.cabTypeAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, this.cabTypeOptions);
		this.cabTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.cabTypeSpinner.setAdapter(this.cabTypeAdapter);
		// The prefill reads columns 1 to 5 by position, which follow the table's order: phoneno,
		// message, radius, cabtype, creditcard.
		openDatabase();
		try {
			Cursor cursor = database.rawQuery(
					"select * from customerdetail where id='1'", null);
			if (cursor.moveToFirst()) {
				phoneEdit.setText(cursor.getString(1));
				messageEdit.setText(cursor.getString(2));
				int radiusPosition = radiusAdapter.getPosition(cursor.getString(3));
				radiusSpinner.setSelection(radiusPosition);
				int cabTypePosition = cabTypeAdapter
						.getPosition(cursor.getString(4));
				cabTypeSpinner.setSelection(cabTypePosition);
				// Locale.US keeps the lowercasing the same in every locale. A null column throws
				// here, and the catch ends the prefill.
				String creditCardValue = cursor.getString(5).toLowerCase(
						Locale.US);
				// yes or on checks the toggle. no or off only relabels it and leaves its checked
				// state as laid out.
				if (creditCardValue.equals("yes") || creditCardValue.equals("on")) {
					creditCardToggle.setText(getString(R.string.yes));
					creditCardToggle.setChecked(true);
				}
				if (creditCardValue.equals("no") || creditCardValue.equals("off")) {
					creditCardToggle.setText(getString(R.string.no));
				}
			}
			cursor.close();
		} catch (Exception e) {
		}

		// Extras override the statics. A missing key makes getString return null, which is then
		// stored in the static.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			pickupAddress = extras.getString("address");
			customerId = extras.getString("customerid");
			latitude = extras.getDouble("lat");
			longitude = extras.getDouble("lng");
			pickupEdit.setText(pickupAddress);
		}
		// When no extras arrive, an earlier submit or up navigation restores the last
		// pickupAddress. When extras do arrive, this sets the same text again.
		if (formSubmitted == 1) {
			pickupEdit.setText(pickupAddress);
		}
		pickupEdit.requestFocus();
		pickupEdit
				.setOnEditorActionListener(new ConfirmPrimaryEditorListener(
						this));
		messageEdit
				.setOnEditorActionListener(new ConfirmSecondaryEditorListener(
						this));
	}
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    default: 
      return super.onOptionsItemSelected(item);
    // Up navigation saves the form without validating and reuses any Mapviewcustomer already on
    // the stack. FLAG_ACTIVITY_CLEAR_TOP removes the activities above it.
    case android.R.id.home: 
      pickupAddress = this.pickupEdit.getText().toString();
      phoneNumber = this.phoneEdit.getText().toString();
      driverMessage = this.messageEdit.getText().toString();
      
      cabType = this.cabTypeSpinner.getSelectedItem().toString();
      radius = this.radiusSpinner.getSelectedItem().toString();
      creditCard = this.creditCardToggle.getText().toString();
      formSubmitted = 1;
      openDatabase();
      saveCustomerDetail();
      Intent intent = new Intent(this, Mapviewcustomer.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
    // This return is reached only from the home case and reports the item as handled.
    return true;
  }
}
