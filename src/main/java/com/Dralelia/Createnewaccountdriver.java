/*
 * Driver sign-up form that checks names, email and password, then runs AddDriverTask on a new
 * thread with a progress dialog, or shows a generic alert on failure. saveDriverAccount is public
 * and not called here. It writes the driver's id and names into row '1' of the local appdetail
 * table and marks billing and login status as "1". It only updates an existing row, so nothing is
 * written when that row is missing.
 */
package com.Dralelia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Createnewaccountdriver extends SherlockActivity implements View.OnClickListener {
    private Button submitButton;
    private Button resetButton;
    EditText emailEdit;
    EditText passwordEdit;
    private EditText retypePasswordEdit;
    EditText firstNameEdit;
    EditText lastNameEdit;
    private LinearLayout driverLoginLayout;
    SQLiteDatabase database;
    /**
     * saveDriverAccount writes this value, which stays empty unless other code assigns it before
     * the save.
     */
    String driverId = "";
    int pendingErrors = 0;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit: {
                AppState.userType = "D"; // set the user type
                String email;
                Matcher matcherEmail;
                // Every check runs even after a failure, so all bad fields get their error marks
                // in one tap.
                boolean valid = true;
                if (firstNameEdit.getText().toString().equals("")) {
                    firstNameEdit.setError("Invalid Firstname");
                    valid = false;
                }
                if (lastNameEdit.getText().toString().equals("")) {
                    lastNameEdit.setError("Invalid Lastname");
                    valid = false;
                }
                email = emailEdit.getText().toString();
                Pattern emailPattern = Pattern.compile(
                        "[a-zA-Z0-9+._%\\-+]{1,256}@[a-zA-Z0-9][a-zA-Z0-9-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9-]{0,25})+");
                matcherEmail = emailPattern.matcher(email);
                // matches() needs the whole string to fit, so empty input already fails before the
                // equals check.
                if (!matcherEmail.matches() || emailEdit.getText().toString().equals("")) {
                    emailEdit.setError("Invalid Email id");
                    valid = false;
                }
                // Passwords under 4 characters fail: abc is rejected and abcd accepted.
                if (passwordEdit.getText().length() < 4 || passwordEdit.getText().toString().equals("")) {
                    passwordEdit.setError("Invalid Password");
                    valid = false;
                }
                if (!passwordEdit.getText().toString().equals(retypePasswordEdit.getText().toString())) {
                    retypePasswordEdit.setError("Password not match");
                    valid = false;
                }
                // The mismatch and empty checks can both fire on the retype field, and the later
                // setError message replaces the earlier one.
                if (retypePasswordEdit.getText().toString().equals("")) {
                    retypePasswordEdit.setError("Invalid retype password");
                    valid = false;
                }
                if (!valid) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setMessage("Please fill all mandatory fields");
                    alertDialog.setNegativeButton("OK", new CancelDialogListener(this));
                    alertDialog.show();
                } else {
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("Please wait... ");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();
                    new Thread(new AddDriverTask(this, progressDialog))
                            .start();
                }
            }
            break;
            case R.id.reset: {
                emailEdit.setText("");
                passwordEdit.setText("");
                retypePasswordEdit.setText("");
                firstNameEdit.setText("");
                lastNameEdit.setText("");
            }
            break;
            // Tapping the layout background hides the keyboard. getCurrentFocus may be null when
            // nothing has focus.
            case R.id.driverlogin: {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.createnewaccountdriver);
        emailEdit = (EditText) findViewById(R.id.email);
        passwordEdit = (EditText) findViewById(R.id.password);
        retypePasswordEdit = (EditText) findViewById(R.id.retypepassword);
        firstNameEdit = (EditText) findViewById(R.id.firstname);
        lastNameEdit = (EditText) findViewById(R.id.lastname);
        driverLoginLayout = (LinearLayout) findViewById(R.id.driverlogin);
        submitButton = (Button) findViewById(R.id.submit);
        resetButton = (Button) findViewById(R.id.reset);
        submitButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        driverLoginLayout.setOnClickListener(this);

    }

    /**
     * Opens or creates the database and the appdetail table, then updates row '1' only when it
     * exists. Any exception is swallowed.
     */
    public final void saveDriverAccount() {
        try {
            database = openOrCreateDatabase("dralelia.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
            database.setVersion(1);
            database.setLocale(Locale.getDefault());
            database.setLockingEnabled(true);
            // Creating the table when it is absent makes the select return no rows on a fresh
            // install instead of failing.
            database.execSQL("create table if not exists appdetail(id text,appid text,billing text,loginstatus text,fname text,lname text,driverid text)");
            Cursor cursor = database.rawQuery("select * from appdetail where id='1'", null);
            if (cursor.moveToFirst()) {
                // loginFlag is set in memory before the update, so it stays "1" even if the write
                // fails.
                AppGlobals.loginFlag = "1";
                ContentValues contentValues = new ContentValues();
				contentValues.put("billing", "1");
				contentValues.put("driverid", driverId);
				contentValues
						.put("fname", firstNameEdit.getText().toString());
				contentValues.put("lname", lastNameEdit.getText().toString());
				contentValues.put("loginstatus", "1");
				database.update("appdetail", contentValues, "id=?",
						new String[] { "1" });

            }
        } catch (Exception ex) {
        }
    }

}
