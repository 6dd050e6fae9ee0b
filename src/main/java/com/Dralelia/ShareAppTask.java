/*
 * Fetches the text used to share the app and hands it to the map screen. It posts the key string
 * as JSON and reads the whole reply into one string. When success is "true", it wraps the
 * "content" value in a plain-text ACTION_SEND intent and passes that to owner.setShareIntent. Any
 * other reply leaves the current share intent unchanged.
 */
package com.Dralelia;

import android.content.Intent;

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

final class ShareAppTask implements Runnable {
	final Mapviewcustomer owner;

	ShareAppTask(Mapviewcustomer owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			final HttpClient httpclient = new DefaultHttpClient();
			final HttpPost httppost = new HttpPost(
					owner.getString(R.string.getAppURL));

			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("secretkey", owner.getString(R.string.androidid));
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

				// Lines are joined without their breaks, which the JSON parser does not need.
				for (String line; (line = reader.readLine()) != null;) {
					builder.append(line);
				}

				final JSONObject json = new JSONObject(builder.toString());
				// The flag is compared as text, so only the exact string "true" counts as success.
				final String success = String.valueOf(json.getString("success"));
				if (success.equals("true")) {
					final Intent share = new Intent();
					share.setAction(Intent.ACTION_SEND);
					share.putExtra(Intent.EXTRA_TEXT, String.valueOf(json.getString("content")));
					share.setType("text/plain");
					owner.setShareIntent(share);
				}
			}
		} catch (Exception e) {
			// Network and JSON errors, including a missing key, are only printed, and this call
			// sets no share intent.
			e.printStackTrace();
		}
	}
}
