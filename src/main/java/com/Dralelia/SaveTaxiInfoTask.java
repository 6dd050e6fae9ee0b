/*
 * Saves a driver's taxi details from the Settingdriver form on a worker thread. It formats the
 * phone number, maps the credit-card radios to "1", "0" or "", and posts those values with cab
 * type, taxi number, static driver id and secret key as JSON. It then signals SaveTaxiInfoHandler
 * and dismisses the progress dialog.
 */
package com.Dralelia;

import android.app.ProgressDialog;
import android.os.Handler;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

final class SaveTaxiInfoTask implements Runnable {
	final Settingdriver settingDriver;
	Handler handler;
	private final ProgressDialog dialog;

	SaveTaxiInfoTask(Settingdriver settingdriver,
			ProgressDialog progressdialog) {
		this.settingDriver = settingdriver;
		this.dialog = progressdialog;
		handler = new SaveTaxiInfoHandler(this);
	}

	public final void run() {
		try {
			// Builds the formatted number from the first 10 characters: "0123456789" becomes
			// "(012)345-6789". Any extra characters are dropped.
			String phone_number = "";
			for (int index = 0; index < 10; index++) {
				if (index == 0) {
					phone_number += "(";
				}
				if (index == 3) {
					phone_number += ")";
				}
				if (index == 6) {
					phone_number += "-";
				}
				// Input shorter than 10 characters throws StringIndexOutOfBoundsException, which
				// skips the request entirely and goes to the catch.
				phone_number = phone_number
						+ settingDriver.phoneNumberInput.getText()
								.toString().charAt(index);

			}
			String taxi_credit_option;
			String driver_credit_option = "";
			// If neither radio is checked the value is ""; "No" is tested last, so it wins if both
			// report checked.
			if (settingDriver.creditCardYesRadio.isChecked()) {
				driver_credit_option = "1";
			}
			if (settingDriver.creditCardNoRadio.isChecked()) {
				driver_credit_option = "0";
			}
			taxi_credit_option = driver_credit_option;
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(
					settingDriver
							.getString(R.string.driverInfo));
			JSONObject json = new JSONObject();
			// The driver id comes from the static Settingdriver.driverIdIntent, not from the
			// instance.
			json.put("driver_id", Settingdriver.driverIdIntent);
			json.put("cab_typ", String.valueOf(settingDriver.cabTypeSpinner
					.getSelectedItem()));
			json.put("taxi_no", this.settingDriver.taxiNumberInput
					.getText().toString());
			json.put("phno", phone_number);
			json.put("crd_card", taxi_credit_option);
			json.put("secretkey", settingDriver.getString(R.string.androidid));

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// The response entity is fetched but not read, so the outcome of the save is not
			// checked.
			httpResponse.getEntity();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// The handler is notified and the dialog closed whether or not the request succeeded.
		this.handler.sendEmptyMessage(0);
		this.dialog.dismiss();

	}
}
