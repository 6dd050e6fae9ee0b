/*
 * Uploads one GPS fix for the current driver. When the network is available, it posts the driver
 * id, both coordinates as text and the key string as JSON. It logs the position, and logs one more
 * line if the reply has a body. Each instance carries the fix it was created with, so every fix
 * needs a new task.
 */
package com.Dralelia;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

final class LocationUploadTask implements Runnable {
	private final double latitude;
	private final double longitude;
    final Myservice owner;

	LocationUploadTask(Myservice owner, final double latitude,
			final double longitude) {
        this.owner = owner;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public final void run() {
		try {
			if (owner.isNetworkAvailable()) {

				final HttpClient httpclient = new DefaultHttpClient();
				final HttpPost httppost = new HttpPost(
						owner.getString(R.string.UpdateDriverGPS));

				final JSONObject jsonObject = new JSONObject();
				jsonObject.put("driverid", AppState.driverId);
				// The coordinates are sent as strings, so 51.5 becomes "51.5" and not a JSON
				// number.
				jsonObject.put("latitude", String.valueOf(latitude));
				jsonObject.put("longitude", String.valueOf(longitude));
				jsonObject.put("secretkey",
						owner.getString(R.string.androidid));
				final StringEntity se = new StringEntity(jsonObject.toString());
				se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/json"));
				httppost.setEntity(se);
				// the request body holds the secret key, so only the position is logged
				Log.i("TAPYOURTAXILOCATIONUPDATE", "Location Updated "
						+ String.valueOf(latitude) + ","
						+ String.valueOf(longitude));
				// Executing the request and retrieving the response
				final HttpResponse response = httpclient.execute(httppost);
				final HttpEntity entity = response.getEntity();
				// The response body is never read or parsed; only whether one exists changes what
				// gets logged.
				if (entity != null) {
					Log.i("TAPYOURTAXILOCATIONUPDATE", "Location Response "
							+ entity.toString());
				}
			}
		} catch (Exception e) {
			// Every failure ends here as a single error log line, and that fix is dropped.
			Log.e("TAPYOURTAXILOCATIONUPDATE", "Location Error " + e.toString());
		}
	}
}
