/*
 * Registers a push-notification token on a background thread. It records the token and the
 * device's ANDROID_ID in AppState and the receiver. For drivers only (user type "D") it posts the
 * token, user type, device id and secret key as JSON to the token-update URL. The token is handed
 * back to onPostExecute, which sets it on the receiver again on the UI thread.
 */
package com.Dralelia;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings.Secure;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A raw AsyncTask: parameters, progress and result are all plain Objects and are cast by hand.
 */
final class RegistrationTask extends AsyncTask {
	final RegistrationReceiver receiver;
	private final Context context;

	RegistrationTask(RegistrationReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	protected final Object doInBackground(Object... tokens) {
		// Only the first element of the parameters is used as the token; any further ones are
		// ignored.
		return registerDevice(this.context, ((String[]) tokens)[0]);
	}

	protected final void onPostExecute(Object token) {
		// Sets the registration id to this task's result, which is the token the background step
		// also stored.
		this.receiver.registrationId = (String) token;
	}

	private String registerDevice(Context context, String notification_token) {
		// The token and device id go into AppState before any network work, so they are stored
		// even when the request is skipped or fails.
		AppState.notificationToken = notification_token;
		receiver.registrationId = notification_token;
		AppState.deviceId = Secure.getString(context.getContentResolver(),
				Secure.ANDROID_ID);

		// Any other user type, including "C" as set by CheckConnectionHandler, skips the request
		// and only records the token locally.
		if (AppState.userType.equals("D")) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					context
							.getString(R.string.AndroidUpdateToken));
			try {
				JSONObject parameter = new JSONObject();
				// Add data to the object
				parameter.put("id", AppState.driverId);
				// The request gets the device id from a second Secure.getString call rather than
				// from AppState.deviceId.
				parameter.put("notification_token", notification_token);
				parameter.put("usertype", AppState.userType);
				parameter.put("secretkey", context.getString(R.string.androidid));
				parameter
						.put("deviceid", Secure.getString(context
								.getContentResolver(), Secure.ANDROID_ID));

				// The driver id, token and user type are written to the error log on each driver
				// registration.
				Log.e("id", AppState.driverId);
				Log.e("notification_token", notification_token);
				Log.e("usertype", AppState.userType);
			

				StringEntity se = new StringEntity(parameter.toString());
				se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/json"));
				httppost.setEntity(se);
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity registrationResponse = response.getEntity();
				// The reply is read and logged only; nothing in it changes AppState or the
				// receiver.
				if (registrationResponse != null) {

					InputStream is = registrationResponse.getContent();
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(is));
					StringBuilder builder = new StringBuilder();
					String line;
					while ((line = rd.readLine()) != null) {
						builder.append(line);
					}
					Log.e("registration", builder.toString());

				}

			}

			catch (ClientProtocolException e) {
				// ignored
			} catch (IOException e) {
				// ignored
			} catch (JSONException e) {
				// ClientProtocolException and IOException end the request silently, while only
				// JSONException prints a stack trace.
				e.printStackTrace();
			}
		}
		// The token is returned on every path; onPostExecute depends on this.
		return notification_token;
	}

}
