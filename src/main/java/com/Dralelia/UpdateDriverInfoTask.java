/*
 * Updates a driver's cab type, taxi number, phone number and credit-card option from the
 * home-screen settings form on a worker thread. It posts them as JSON with the static driver id
 * and secret key. When the reply's "success" is "false" it sets the screen's shared counter to 1.
 * It then signals UpdateDriverInfoHandler and dismisses the progress dialog.
 */
package com.Dralelia;

import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

final class UpdateDriverInfoTask implements Runnable {
	final Settingdriverhomescreen screen;
	Handler handler;
	private final ProgressDialog dialog;

	UpdateDriverInfoTask(Settingdriverhomescreen settingdriverhomescreen,
			ProgressDialog progressdialog) {
		this.screen = settingdriverhomescreen;
		this.dialog = progressdialog;
		handler = new UpdateDriverInfoHandler(this);
	}

	public final void run() {
		try {
			String taxi_credit_option;
			// The option stays "" when neither radio is checked; "No" is tested after "Yes", so it
			// wins if both are checked.
			String driver_credit_option = "";
			String phone_number = "";
			if (screen.yesRadio.isChecked()) {
				driver_credit_option = "1";
			}
			if (screen.noRadio.isChecked()) {
				driver_credit_option = "0";
			}
			taxi_credit_option = driver_credit_option;
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(screen
					.getString(R.string.driverInfo));
			// Only input of exactly 10 characters is formatted; empty or other lengths send phno
			// as "" rather than failing.
			if (!screen.phoneNumberInput.getText().toString().equals("")
					&& screen.phoneNumberInput.getText().length() == 10) {
				// Formats "0123456789" as "(012)345-6789" by inserting "(" before index 0, ")"
				// before 3 and "-" before 6.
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
					phone_number = phone_number
							+ screen.phoneNumberInput.getText().toString()
									.charAt(index);

				}
			}
			JSONObject json = new JSONObject();
			// The driver id is read from the static Settingdriverhomescreen.driverId.
			json.put("driver_id", Settingdriverhomescreen.driverId);
			json.put("cab_typ", String.valueOf(screen.cabTypeSpinner.getSelectedItem()));
			json.put("taxi_no", screen.taxiNumberInput.getText().toString());
			json.put("phno", phone_number);
			json.put("crd_card", taxi_credit_option);
			json.put("secretkey", screen.getString(R.string.androidid));

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httpPost.setEntity(se);

			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity sendResponse = httpResponse.getEntity();
			if (sendResponse != null) {
				InputStream is = sendResponse.getContent();
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						is));
				StringBuilder builder = new StringBuilder();
				String line;
				while ((line = rd.readLine()) != null) {
					builder.append(line);
				}
				Log.e("data", builder.toString());
				JSONObject obj = new JSONObject(builder.toString());
				// counter is set to 1 on failure but never set back to 0 here; it stays 1 until
				// another task such as ChangePasswordTask or ChangePasswordHandler resets it.
				if (String.valueOf(obj.getString("success")).equals("false")) {
					screen.counter = 1;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Notified after any Exception has been caught; the paired handler does nothing, so the
		// counter is the only trace of a failure.
		this.handler.sendEmptyMessage(0);
		this.dialog.dismiss();

	}
}
