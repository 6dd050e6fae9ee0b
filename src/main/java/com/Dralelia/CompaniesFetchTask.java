/*
 * Fetches the taxi companies near the map screen's current position and turns them into the drawer
 * list. It posts a JSON body holding the key string and the owner's latitude and longitude, then
 * reads the whole reply into one string. On success it builds a header row plus one row per
 * company, and fills owner.cabOverlays with each company's id, numbers and name. The new adapter
 * is stored on the owner and attached to the drawer by CompaniesListUpdater on the UI thread.
 */
package com.Dralelia;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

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

final class CompaniesFetchTask implements Runnable {
	final Mapviewcustomer owner;

	CompaniesFetchTask(Mapviewcustomer owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			final HttpClient httpclient = new DefaultHttpClient();
			final HttpPost httppost = new HttpPost(
					owner.getString(R.string.getTaxiCompanies));

			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("secretkey", owner.getString(R.string.androidid));
			jsonObject.put("lat", owner.latitude);
			jsonObject.put("lng", owner.longitude);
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

				// readLine drops the line breaks, which the JSON parser does not need.
				for (String line; (line = reader.readLine()) != null;) {
					builder.append(line);
				}

				final JSONObject json = new JSONObject(builder.toString());
				final String success = String.valueOf(json.getString("success"));
				// Any other value, including "false", ends the task quietly with no list update
				// and no error handling.
				if (success.equals("true")) {
					final List items = new ArrayList();
					items.add(new HeaderRow(
							String.valueOf(json.getString("header"))));

					final JSONArray companies = json.getJSONArray("companies");
					for (int i = 0; i < companies.length(); i++) {
						final JSONObject company = companies.getJSONObject(i);
						items.add(new CompanyRow(company.getString("name"),
								owner.decodeImage(company.getString("logo")),
								company.getString("numbers"), company
										.getString("description")));
						// The overlay key is the company's array index i, while its list row sits
						// at i + 1 because the header takes position 0; with this offset, company
						// 2 appears at row 3.
						owner.cabOverlays
								.put(i,
										new CompanyInfo(
												owner,
                                                company.getString("company_id"),
												company.getString("numbers")
														.split(";"),
												company.getString("name")));
					}

					owner.drawerContent = new CompanyListAdapter(owner,
                        owner.getBaseContext(), items);

					// Views may only be touched on the UI thread, so the adapter is attached there
					// and not from this task.
					owner.runOnUiThread(new CompaniesListUpdater(this));
				}
			}
		} catch (Exception e) {
			// Network, read and JSON failures, including a missing key, all end up here.
			e.printStackTrace();
			owner.handleCompaniesError();
		}
	}
}
