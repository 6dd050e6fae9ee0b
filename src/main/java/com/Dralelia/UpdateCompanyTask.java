package com.Dralelia;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

// task to update the company for the driver
final class UpdateCompanyTask implements Runnable {
	/**
	 * Used only for resource strings; the fragment must still be attached when run starts.
	 */
	final CompanyDialogFragment dialog;
	private final int companyId;
	private final String companyName;

	
	UpdateCompanyTask(CompanyDialogFragment companyDialog,int companyid,String companyname) {
		dialog = companyDialog;
		companyId = companyid;
		companyName = companyname;
	}

	@Override
	public final void run() {	
		
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(dialog.getString(R.string.updateDriverCompany));
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("driverid", AppState.driverId);
			jsonObject.put("companyid", companyId);
			// companyname is "" unless "Other" was chosen, where companyid is 0.
			jsonObject.put("companyname", companyName);
			jsonObject.put("secretkey",dialog.getString(R.string.androidid));
			
			StringEntity se = new StringEntity(jsonObject.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
			httpPost.setEntity(se);
			// The response is ignored; failures are only printed.
			httpClient.execute(httpPost);
		
		} catch (Exception e) {

			e.printStackTrace();
		}

		
	}
	

		
}
