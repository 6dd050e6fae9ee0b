/*
 * Fetches the current position of the driver in AppState.driverId and shows it on the map. When
 * the network is available, it posts the driver id and key string as JSON. On a "true" success
 * flag, it stores the returned latitude and longitude text in Mapviewcustomer's static fields. If
 * both values are non-empty, they are converted to integer microdegrees and passed, together with
 * the whole reply, to owner.showDriverLocation. Without a network, it only shows a toast.
 */
package com.Dralelia;

import android.widget.Toast;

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

final class TrackDriverTask implements Runnable {
	final Mapviewcustomer owner;

	TrackDriverTask(Mapviewcustomer owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			if (owner.isNetworkAvailable()) {

				final HttpClient httpclient = new DefaultHttpClient();
				final HttpPost httppost = new HttpPost(
						owner.getString(R.string.TrackDriverGPS));

				final JSONObject jsonObject = new JSONObject();
				jsonObject.put("driverid", AppState.driverId);
				jsonObject.put("secretkey",
						owner.getString(R.string.androidid));
				final StringEntity se = new StringEntity(jsonObject.toString());
				se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/json"));
				httppost.setEntity(se);

				final HttpResponse response = httpclient.execute(httppost);

				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					final InputStream instream = entity.getContent();
					final BufferedReader reader = new BufferedReader(
							new InputStreamReader(instream));
					final StringBuilder builder = new StringBuilder();

					for (String line; (line = reader.readLine()) != null;) {
						builder.append(line);
					}

					final JSONObject json = new JSONObject(builder.toString());
					final String success = String.valueOf(json
							.getString("success"));
					if (success.equals("true")) {
						// The text is stored before the empty check, so empty values still
						// overwrite the previous ones.
						Mapviewcustomer.driverLatitude = String.valueOf(json
								.getString("latitude"));
						Mapviewcustomer.driverLongitude = String.valueOf(json
								.getString("longitude"));

						if (!Mapviewcustomer.driverLatitude.equals("")
								&& !Mapviewcustomer.driverLongitude.equals("")) {
							// Scaling by 1E6 and casting truncates toward zero, so "12.3456789"
							// gives 12345678.9, kept as 12345678; text that is not a number makes
							// Double.valueOf throw, which skips the map update.
							final double latitudeDouble = Double
									.valueOf(Mapviewcustomer.driverLatitude)
									* 1E6;
							final int latitude = (int) latitudeDouble;
							final double longitudeDouble = Double
									.valueOf(Mapviewcustomer.driverLongitude)
									* 1E6;
							final int longitude = (int) longitudeDouble;
							owner.showDriverLocation(latitude, longitude, json);
						}
					}
				}
			} else {
				Toast.makeText(owner.getApplicationContext(),
						"Internet Connection not available", Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
