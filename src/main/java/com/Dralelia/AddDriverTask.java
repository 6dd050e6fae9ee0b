/*
 * Posts the driver signup form of a Createnewaccountdriver activity as JSON to the add-driver
 * endpoint on a background thread, then hands control to AddDriverHandler. Results are passed
 * through fields of the parent activity rather than a return value: run writes pendingErrors and
 * driverId, and the handler reads them afterwards to decide between opening the driver settings
 * and flagging the email field. The progress dialog is dismissed only after the handler message
 * has been posted.
 */
package com.Dralelia;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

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

/**
 * Asynchronous task for adding a new driver to the server. The progress dialog
 * passed to the constructor is dismissed once the request has finished.
 * 
 */
final class AddDriverTask implements Runnable {

	private final ProgressDialog parentDialog;

	final Createnewaccountdriver parentActivity;

	Handler newDriverHandler;

	AddDriverTask(Createnewaccountdriver activity, ProgressDialog dialog) {
		parentActivity = activity;
		parentDialog = dialog;
		// A Handler built with no Looper argument binds to the Looper of the thread running this
		// constructor, so handleMessage runs there and not on the thread that executes run.
		newDriverHandler = new AddDriverHandler(this);
	}

	public final void run() {
		try {

			/* Build a request and post it to the server API */
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					parentActivity.getString(R.string.addDriver));
			TelephonyManager tm = (TelephonyManager) parentActivity
					.getSystemService(Context.TELEPHONY_SERVICE);
			String uuid = tm.getDeviceId();
			JSONObject json = new JSONObject();
			json.put("fname", parentActivity.firstNameEdit.getText().toString());
			json.put("lname", parentActivity.lastNameEdit.getText().toString());
			json.put("email", parentActivity.emailEdit.getText().toString());
			json.put("pwd", parentActivity.passwordEdit.getText().toString());
			json.put("phno", "0");
			json.put("deviceid", uuid);
			json.put("notf_tkn", "");
			json.put("secretkey",
					parentActivity.getString(R.string.androidid));
			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			// This call blocks until the server replies. Any network or JSON failure jumps to the
			// catch, which leaves pendingErrors and driverId as they were, but the handler is
			// still messaged.
			HttpResponse response = httpclient.execute(httppost);

			/* Read the JSON reply from the server */
			HttpEntity respEntity = response.getEntity();
			if (respEntity != null) {
				InputStream instream = respEntity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(instream));
				StringBuilder builder = new StringBuilder();
				String line = null;
				// readLine strips line terminators, so a reply spread over several lines is joined
				// without newlines before it is parsed.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}

				/* Populate the parent activity with whatever it needs to know */
				JSONObject jObject = null;
				jObject = new JSONObject(builder.toString());
				String messageCheck;
				String createUserAccountStatus;
				// getString throws if "success" or "msg" is missing, and that abandons the rest of
				// the parsing.
				createUserAccountStatus = String.valueOf(jObject
						.getString("success"));
				messageCheck = String.valueOf(jObject.getString("msg"));
				// Only this exact message text sets pendingErrors to 1. The handler treats a
				// nonzero pendingErrors or an empty driverId as a failure.
				if (messageCheck.equals("Driver Already Exist")) {
					parentActivity.pendingErrors = 1;
				}

				// Either condition counts as success. pendingErrors is reset to 0 afterwards, so a
				// reply with success "true" and the duplicate message still ends as a success. If
				// "driver_id" is missing, getString throws before saveDriverAccount runs.
				if (createUserAccountStatus.equals("true")
						|| messageCheck.equals("driver Added Successfully")) {
					parentActivity.driverId = String.valueOf(jObject
							.getString("driver_id"));
					AppState.driverId = String.valueOf(jObject
							.getString("driver_id"));
					parentActivity.saveDriverAccount();
					parentActivity.pendingErrors = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This line is reached on every path, including after an exception, so the handler always
		// runs once for each call to run.
		newDriverHandler.sendEmptyMessage(0);
		this.parentDialog.dismiss();
	}
}
