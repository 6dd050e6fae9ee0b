/*
 * Posts the driver's company choice to the server as JSON and ignores the reply, so the picker
 * gets no confirmation or error.
 */
package com.Dralelia;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

// task to update the company for the driver
final class UpdateCompanyTask implements Runnable {
	final CompanyDialogFragment dialog;
	/**
	 * For resource strings: taken at construction, as the picker is dismissed (and detached) while
	 * this runs.
	 */
	private final Context context;
	/**
	 * A listed company's id, or 0 when the driver typed a name under "Other".
	 */
	private final int companyId;
	/**
	 * The typed name for "Other", or the empty string passed by submitCompanyId.
	 */
	private final String companyName;

	
	UpdateCompanyTask(CompanyDialogFragment companyDialog,int companyid,String companyname) {
		dialog = companyDialog;
		context = companyDialog.getActivity().getApplicationContext();
		companyId = companyid;
		companyName = companyname;
	}

	@Override
	public final void run() {	
		
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(context.getString(R.string.updateDriverCompany));
			JSONObject jsonObject = new JSONObject();
			// The driver id is read from AppState when the thread runs, not when the choice is
			// made.
			jsonObject.put("driverid", AppState.driverId);
			jsonObject.put("companyid", companyId);
			jsonObject.put("companyname", companyName);
			jsonObject.put("secretkey",context.getString(R.string.androidid));
			
			StringEntity se = new StringEntity(jsonObject.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
			httpPost.setEntity(se);
			// The response is neither read nor checked; a failure is only printed by the catch
			// below.
			httpClient.execute(httpPost);
		
		} catch (Exception e) {

			e.printStackTrace();
		}

		
	}
	

		
}
