package com.Dralelia;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;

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

/**
 * Asynchronous task used to populate the list of taxi companies. The server
 * API is queried for the list of companies and a checkbox preference is added
 * for each of them.
 * 
 */
final class CompaniesLoadTask implements Runnable {

	/* Reference to the parent Settings page activity */
	final CustomerSettings settings;

	/**
	 * Creates a new Customer Settings load task
	 * 
	 * @param parent
	 */
	CompaniesLoadTask(CustomerSettings parent) {
		// Runs without a handler, so preferences are added from the worker thread.
		this.settings = parent;
	}

	public final void run() {
		try {

			/* Build a request and post it to the server API */
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					this.settings.getString(R.string.getAllCompanies));
			JSONObject json = new JSONObject();
			json.put("secretkey",
					this.settings.getString(R.string.androidid));
			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse response = httpclient.execute(httppost);

			/* Read the JSON reply from the server */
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

				/* Populate the parent activity with whatever it needs to know */
				JSONObject jObject = null;
				jObject = new JSONObject(builder.toString());
				String downloadStatus;
				downloadStatus = String.valueOf(jObject.getString("success"));

				/*
				 * On success, add each returned company to the companies
				 * category
				 */
				if (downloadStatus.equals("true")) {
					// The category key must match the key defined in the settings XML, or this
					// cast fails and the error is only logged.
					PreferenceCategory advancedCategory = (PreferenceCategory) this.settings
							.findPreference("pref_key_companies_visable");
					JSONArray companies = jObject.getJSONArray("companies");
					for (int i = 0; i < companies.length(); ++i) {
						JSONObject company = companies.getJSONObject(i);
						CheckBoxPreference newPref;
						newPref = new CheckBoxPreference(this.settings);
						// The key is built from the company id, for example id 7 gives
						// "company_7", so the saved checkbox state follows the id rather than the
						// name.
						newPref.setKey("company_"
								+ company.getString("company_id"));
						newPref.setTitle(company.getString("name"));
						// New companies are shown as enabled until the user changes them.
						newPref.setDefaultValue(true);
						advancedCategory.addPreference(newPref);
						// The dependency is set after the preference is added because
						// setDependency needs the preference attached to the hierarchy.
						newPref.setDependency("pref_show_all");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
