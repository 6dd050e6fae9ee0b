package com.Dralelia;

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
import org.json.JSONArray;
import org.json.JSONObject;

import com.cyrilmottier.polaris.Annotation;
import com.google.android.maps.GeoPoint;

/**
 * Asks the server for the working cabs near the customer's position, puts them on the map after the
 * user pin (each with its driver, for the call from its callout) and redraws on the UI thread.
 */
final class CabFetchTask implements Runnable {
	final Mapviewcustomer owner;

	CabFetchTask(Mapviewcustomer owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			// Without the user pin the position is not known yet, so there is nothing to ask.
			if (owner.markers.size() > 0) {
				final HttpClient httpclient = new DefaultHttpClient();
				final HttpPost httppost = new HttpPost(
						owner.getString(R.string.getNearbyCabs));

				final JSONObject jsonObject = new JSONObject();
				// The coordinates sent are the owner's latitude and longitude at the moment this
				// runs.
				jsonObject.put("secretkey", owner.getString(R.string.androidid));
				jsonObject.put("lat", owner.latitude);
				jsonObject.put("lng", owner.longitude);
				final StringEntity se = new StringEntity(jsonObject.toString());
				se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/json"));
				httppost.setEntity(se);

				// Blocks until the server answers, so this runnable belongs off the UI thread; the
				// redraw is posted back at the end.
				final HttpResponse response = httpclient.execute(httppost);

				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					final InputStream instream = entity.getContent();
					final BufferedReader reader = new BufferedReader(
							new InputStreamReader(instream));
					final StringBuilder builder = new StringBuilder();

					// Line breaks are dropped while joining, which JSON parsing does not need.
					for (String line; (line = reader.readLine()) != null;) {
						builder.append(line);
					}

					final JSONObject json = new JSONObject(builder.toString());
					// getString turns a JSON boolean true into "true" as well, so both forms pass;
					// any other value keeps the current markers.
					if (String.valueOf(json.getString("success")).equals("true")) {
						final JSONArray cabs = json.getJSONArray("cabs");
						// The map's resume and its first fix each start a fetch; one list rebuild at a time.
						synchronized (owner.markers) {
							// The pin is taken before clear() so it stays at index 0.
							final Object userPin = owner.markers.get(0);
							owner.markers.clear();
							owner.markers.add(userPin);
							owner.cabsById.clear();
							// Cab i sits at marker i + 1, the position the callout reports.
							for (int i = 0; i < cabs.length(); i++) {
								final JSONObject cab = cabs.getJSONObject(i);
								// Degrees to microdegrees for GeoPoint: -3.25 becomes -3250000;
								// the cast truncates toward zero.
								final GeoPoint where = new GeoPoint(
										(int) (cab.getDouble("latitude") * 1E6),
										(int) (cab.getDouble("longitude") * 1E6));
								owner.markers.add(new Annotation(where, cab.getString("driver_f_name")
										+ " " + cab.getString("driver_l_name"),
										"Driver's Phone Number: " + cab.getString("phone_no")));
								// Key i + 1 matches the marker index just added, since index 0 is
								// the user pin.
								owner.cabsById.put(i + 1, new DriverInfo(owner,
										cab.getString("driver_id"), cab.getString("phone_no")));
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors are only logged; the redraw below runs regardless.
			e.printStackTrace();
		}
		// Posted on every run, even with no pin or a failed fetch, so the map always redraws.
		owner.runOnUiThread(new MapRefreshOnUiRunnable(this));
	}
}
