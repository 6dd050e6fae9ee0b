/*
 * An Android service that, once created, starts a background thread running a FeedbackServiceTask
 * built with this service. sendFeedback posts a JSON body holding AppState.custPickId and a key
 * from string resources to an endpoint URL read from resources, and throws when the reply status
 * is 300 or above. It does blocking network I/O, so it must not run on the main thread.
 */
package com.Dralelia;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.IOException;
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

public class Feedbackservice extends Service {    
	
	
	/* Send Feedback to server; throws when it was not sent */
	public final void sendFeedback() throws Exception{
		try{
        	HttpClient httpclient = new DefaultHttpClient();
	        HttpPost downloadappdetails = new HttpPost(getString(R.string.TriggerCustomerFeedback)); 
	        JSONObject json = new JSONObject();
	        // AppState.custPickId is read when the call runs, so it sends whatever value is set at
	        // that moment.
	        json.put("custpickid",AppState.custPickId);
	        json.put("secretkey",getString(R.string.androidid));
	        StringEntity se = new StringEntity(json.toString());  
	        se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
	        downloadappdetails.setEntity(se);
	        HttpResponse httpresponse = httpclient.execute(downloadappdetails);
	        // Only statuses below 300 pass; a 302 or 404, for example, throws an IOException
	        // carrying the status line.
	        if (httpresponse.getStatusLine().getStatusCode() >= 300) throw new IOException(httpresponse.getStatusLine().toString());
	        HttpEntity resEntityGet = httpresponse.getEntity();  	        	        
	        if (resEntityGet != null) {
				// read the whole response
				InputStream feedbackstatus = resEntityGet.getContent();
				BufferedReader r = new BufferedReader(new InputStreamReader(feedbackstatus));
				StringBuilder total = new StringBuilder();
				String empty_stat;
				// readLine drops line breaks, so a body of "a\nb" builds "ab".
				while ((empty_stat = r.readLine()) != null) {
			    total.append(empty_stat);
				}
			}
		}catch(Exception e){		
			throw e;
		}
	}
	
	
	/* END of Send Feedback to server */
	
	@Override
	public IBinder onBind(Intent intent) {
		
		// Returning null refuses binding, so the service runs only when started.
		return null;
	}
	
	@Override
    public void onCreate() {          
        super.onCreate(); // call the super function        
        
           /* set the thread */
            Thread feedbackthread = new Thread(new FeedbackServiceTask(this));            
            feedbackthread.start();
              
          }    
	
	@Override
public void onStart(Intent intent, int startid) {
	super.onStart(intent, startid); // call the super method
     }	
	
}
