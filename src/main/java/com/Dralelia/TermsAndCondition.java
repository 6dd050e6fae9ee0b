/*
 * Shows the bundled terms page in a WebView with Cancel and Accept buttons. Cancel returns to
 * DraleLiaActivity. Accept opens or creates the local dralelia.db and ensures the appdetail table
 * exists. If AppState.appId is empty, it marks the stored row with id '1' as a driver app. It then
 * sets appId and billingStatus to "D" and opens Driverlogin. The database work sits inside a catch
 * that discards errors, so the AppState values and the navigation happen even if that work fails.
 */
package com.Dralelia;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.Locale;

public class TermsAndCondition extends SherlockActivity implements
		View.OnClickListener {
	private Button accept;
	private Button cancel;
	private WebView web;
	SQLiteDatabase taxidb;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancel:
			startActivity(new Intent(TermsAndCondition.this,
					DraleLiaActivity.class));
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		case R.id.accept:
			try {
				taxidb = this.openOrCreateDatabase("dralelia.db",
						SQLiteDatabase.CREATE_IF_NECESSARY, null);
				taxidb.setVersion(1);
				taxidb.setLocale(Locale.getDefault());
				taxidb.setLockingEnabled(true);
				taxidb.execSQL("create table if not exists appdetail(id text,appid text,"
						+ "billing text," + "loginstatus text," + "fname text,"
						+ "lname text," + "driverid text)");

				// If app id is not set then the driver has signed-in for the
				// first time
				if (AppState.appId.equals("")) {
					Cursor cursor = taxidb
							.rawQuery(
									"select * from appdetail where id='1'",
									null);
					// Only an existing row with id '1' is updated. When no such row exists,
					// nothing is inserted, although appId is still set to "D" below.
					if (cursor.moveToFirst()) {

						// Mark the stored row as a driver app.
						ContentValues newRow = new ContentValues();
						AppState.appId = "D";
						newRow.put("appid", AppState.appId);
						taxidb.update("appdetail", newRow, "id=?",
								new String[] { "1" });

					}
					cursor.close();
				}
				taxidb.close();
			} catch (Exception e) {
			}
			// This is set unconditionally after the database step, so appId ends as "D" whether
			// the update ran, was skipped or failed.
			AppState.appId = "D";
			AppState.billingStatus = "D";
			startActivity(new Intent(TermsAndCondition.this, Driverlogin.class));
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.termsandconditon);
		web = (WebView) findViewById(R.id.webView);
		accept = (Button) findViewById(R.id.accept);
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		accept.setOnClickListener(this);
		WebSettings webSettings = web.getSettings();
		webSettings.setJavaScriptEnabled(true);

		web.loadUrl("file:///android_asset/termsandconditon.html");
	}
}
