/*
 * Tells the server that the selected company was called, sending its id and its first phone number
 * with the key string; the reply is ignored.
 */
package com.Dralelia;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

final class LogCompanyCallTask implements Runnable {
	final Mapviewcustomer owner;

	LogCompanyCallTask(Mapviewcustomer owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			final HttpClient httpclient = new DefaultHttpClient();
			final HttpPost httppost = new HttpPost(
					owner.getString(R.string.logCompanyCall));

			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("secretkey", owner.getString(R.string.androidid));
			// This reads the entry at owner.statusCode, so it must run after a row tap has set
			// that index; only numbers[0] is sent as the phone number.
			jsonObject.put("companyid", owner.cabOverlays.get(owner.statusCode).companyId);
			jsonObject.put("phoneno", owner.cabOverlays.get(owner.statusCode).numbers[0]);
			final StringEntity se = new StringEntity(jsonObject.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);

			httpclient.execute(httppost);
		} catch (Exception e) {
			// Failures are only printed; nothing is retried or shown to the user.
			e.printStackTrace();
		}
	}
}
