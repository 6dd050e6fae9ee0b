/*
 * Sends a customer's pickup request as JSON to the pickup endpoint on a background thread. The
 * request is built from static fields of Customerconfirmreport plus the device id and the
 * notification token. The outcome is passed back through requestResult (0 for success, 2 for
 * failure) and pendingText on the parent activity. TaxiRequestHandler reads these on the
 * constructing thread and either starts the countdown or shows pendingText. On success, the pickup
 * id and the request time are stored in AppState for later tasks. The progress dialog is dismissed
 * after the handler message is posted, on every path.
 */
package com.Dralelia;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Asynchronous task responsible for making a taxi request to the server. The
 * result (confirmation from server) is handled by
 * {@link TaxiRequestHandler}.
 * 
 */
final class TaxiRequestTask implements Runnable {

	private final ProgressDialog parentDialog;

	Handler taxiRequestHandler;

	final Customerconfirmreport parentActivity;

	TaxiRequestTask(Customerconfirmreport activity, ProgressDialog dialog) {
		parentActivity = activity;
		parentDialog = dialog;
		taxiRequestHandler = new TaxiRequestHandler(this);
	}

	public final void run() {
		try {
			/* Build a request and post it to the server API */
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					parentActivity.getString(R.string.customerPickDetails));
			// Any credit card value other than yes/on/no/off leaves creditCardFlag at its previous value.
			if (Customerconfirmreport.creditCard.toLowerCase(Locale.US)
					.equals("yes")
					|| Customerconfirmreport.creditCard
							.toLowerCase(Locale.US).equals("on")) {
				// The value is lowercased with Locale.US before comparing, so "YES" or "On" also
				// give "1", independent of the device locale.
				parentActivity.creditCardFlag = "1";
			}
			if (Customerconfirmreport.creditCard.toLowerCase(Locale.US)
					.equals("no")
					|| Customerconfirmreport.creditCard
							.toLowerCase(Locale.US).equals("off")) {
				parentActivity.creditCardFlag = "0";
			}
			// Radius labels map to miles, for example "10 Mile" gives "10"; any other label leaves
			// radiusMiles unchanged.
			if (Customerconfirmreport.radius.equals("5 Mile")) {
				// Unlike the credit card check, these matches are exact and case-sensitive, so "5
				// mile" keeps the previous radiusMiles.
				parentActivity.radiusMiles = "5";
			}
			if (Customerconfirmreport.radius.equals("10 Mile")) {
				parentActivity.radiusMiles = "10";
			}
			if (Customerconfirmreport.radius.equals("30 Mile")) {
				parentActivity.radiusMiles = "30";
			}
			TelephonyManager tm = (TelephonyManager) parentActivity
					.getSystemService(Context.TELEPHONY_SERVICE);
			String uuid = tm.getDeviceId();
			JSONObject json = new JSONObject();
			json.put("custmr_id", Customerconfirmreport.customerId);
			json.put("pick_at", Customerconfirmreport.address);
			json.put("custmr_phno", Customerconfirmreport.phone);
			json.put("custmr_msg", Customerconfirmreport.message);
			json.put("rad", parentActivity.radiusMiles);
			json.put("cab_typ", Customerconfirmreport.cabType);
			json.put("crd_card", parentActivity.creditCardFlag);
			json.put("latd", Customerconfirmreport.latitude);
			json.put("longtd", Customerconfirmreport.longitude);
			json.put("deviceid", uuid);
			json.put("notf_tkn", AppState.notificationToken);
			json.put("secretkey",
					parentActivity.getString(R.string.androidid));
			/* Log the request without the secret key */
			JSONObject loggedJson = new JSONObject(json.toString());
			// The copy is made by reparsing the serialized JSON, so removing the key from it
			// leaves json, which is the object sent, unchanged.
			loggedJson.remove("secretkey");
			// The same payload is logged twice, once at error level and once at info level, under
			// different tags.
			Log.e("data", loggedJson.toString());
			Log.i("TAXIREQUESTED", "Requested: " + loggedJson.toString());
			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			// This call blocks. Any exception from here on ends in the catch, which sets
			// pendingText to "Please try again!" and requestResult to 2.
			HttpResponse response = httpclient.execute(httppost);

			/* Read the reply from the server */
			HttpEntity respEntity = response.getEntity();
			if (respEntity != null) {
				InputStream instream = respEntity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(instream));
				StringBuilder builder = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				JSONObject jObject = null;
				jObject = new JSONObject(builder.toString());
				String status;
				status = String.valueOf(jObject.getString("success"));
				// If "msg" is missing, getString throws, so the request is reported as a failure
				// even when "success" is "true".
				parentActivity.pendingText =
						String.valueOf(jObject.getString("msg"));
				// Success is either a "true" status or the exact notified message. If "custpickid"
				// is then missing, the exception path reports failure and the request time is not
				// recorded.
				if (status.equals("true")
						|| parentActivity.pendingText
								.equals("Driver has been notified. Please wait for upto 3 minutes to get a response")) {
					AppState.custPickId = String.valueOf(jObject
							.getString("custpickid"));
					AppState.lastRequestTime = System.currentTimeMillis();
					// When the status is neither "true" nor "false" and the message differs from
					// the notified text, neither branch runs, and the handler acts on whatever
					// requestResult held before.
					parentActivity.requestResult = 0;
				}
				// An explicit "false" sets 2, as does an exception below.
				if (status.equals("false")) {
					parentActivity.requestResult = 2;
				}
			}
		} catch (Exception e) {
			parentActivity.pendingText = "Please try again!";
			parentActivity.requestResult = 2;
			e.printStackTrace();
		}
		// This line is reached on every path, so the handler always gets one message for each run.
		taxiRequestHandler.sendEmptyMessage(0);
		this.parentDialog.dismiss();
	}
}
