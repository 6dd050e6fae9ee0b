/*
 * Records a call to the selected driver by posting the id and phone number from owner.selectedCab
 * with the key string; the response is not read.
 */
package com.Dralelia;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

final class LogDriverCallTask implements Runnable {
	final Mapviewcustomer owner;

	LogDriverCallTask(Mapviewcustomer owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			final HttpClient httpclient = new DefaultHttpClient();
			final HttpPost httppost = new HttpPost(
					owner.getString(R.string.logDriverCall));

			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("secretkey", owner.getString(R.string.androidid));
			// selectedCab must be set before this runs; if it is null, this line throws, and the
			// call is not logged beyond the printed stack trace.
			jsonObject.put("driverid", owner.selectedCab.driverId);
			jsonObject.put("phoneno", owner.selectedCab.phoneNo);
			final StringEntity se = new StringEntity(jsonObject.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);

			httpclient.execute(httppost);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
