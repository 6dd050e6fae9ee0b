/*
 * Asks the server to cancel the current pickup off the UI thread. Only when the reply's success is
 * true does it store msg and reset retryCount, so that CancelTaxiHandler displays it. The handler
 * is built in the constructor, so the task must be created on a thread with a looper.
 */
package com.Dralelia;

import android.app.ProgressDialog;
import android.os.Handler;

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

final class CancelTaxiTask implements Runnable {
	final Acceptpage acceptPage;
	private final ProgressDialog progressDialog;
	Handler resultHandler;

	CancelTaxiTask(Acceptpage acceptpage, ProgressDialog prgcardrequest) {
		acceptPage = acceptpage;
		progressDialog = prgcardrequest;
		resultHandler = new CancelTaxiHandler(this);
		
		
	}

	@Override
	public final void run() {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(
					acceptPage.getString(R.string.cancelTaxiRequest));
			JSONObject jsonObject = new JSONObject();
			// Only the pickup id and the key held in a string resource are sent; no driver id is
			// included.
			jsonObject.put("custpickid", AppState.custPickId);
			jsonObject.put("secretkey", acceptPage.getString(R.string.androidid));

			StringEntity se = new StringEntity(jsonObject.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				InputStream is = httpEntity.getContent();
				BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is));
				StringBuilder stringBuilder = new StringBuilder();

				String line = null;
				while ((line = bufferReader.readLine()) != null) {
					stringBuilder.append(line);
				}

				
				JSONObject jsonResponse = new JSONObject(stringBuilder.toString());
				String status=String.valueOf(jsonResponse.getString("success"));
				// A success of false changes nothing, so the handler shows no new text; a reply
				// without success or msg throws and is caught below.
				if (status.equals("true"))
				{
					acceptPage.statusText=String.valueOf(jsonResponse.getString("msg"));
								acceptPage.retryCount = 0;
				}
			

			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		// The finish message and the dismissal follow even after an exception.
		resultHandler.sendEmptyMessage(0);

		progressDialog.dismiss();

	}
}
