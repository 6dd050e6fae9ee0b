/*
 * Worker that posts the driver id, registration token, user type, a key and the device's Android
 * id as JSON to the token-update endpoint, then logs the reply text. It does this only when the
 * user type is "D". It reads the Context held by GcmRegistrar and ids from AppState, so those must
 * be set before it runs. Every exception ends the run without being rethrown.
 */
package com.Dralelia;

import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

final class GcmTokenUpdateTask implements Runnable {
    private final String registrationToken;

    GcmTokenUpdateTask(String registrationToken) {
        this.registrationToken = registrationToken;
    }

    @Override
    public final void run() {
        try {
            // A null userType throws here and the outer catch absorbs it; any value other than "D"
            // also skips the request.
            if (AppState.userType.equals("D")) {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(GcmRegistrar.context.getString(R.string.AndroidUpdateToken));
                try {
                    JSONObject requestJson = new JSONObject();
                    // JSONObject.put with a null value removes the key instead of storing it.
                    requestJson.put("id", AppState.driverId);
                    requestJson.put("notification_token", registrationToken);
                    requestJson.put("usertype", AppState.userType);
                    requestJson.put("secretkey", GcmRegistrar.context.getString(R.string.androidid));
                    requestJson.put("deviceid", Settings.Secure.getString(GcmRegistrar.context.getContentResolver(), "android_id"));
                    // Log.e throws NullPointerException on a null message, so a null driverId or
                    // userType ends the run before the request is sent.
                    Log.e("id", AppState.driverId);
                    Log.e("notification_token", registrationToken);
                    Log.e("usertype", AppState.userType);
                    StringEntity entity = new StringEntity(requestJson.toString());
                    entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                    httpPost.setEntity(entity);
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity responseEntity = response.getEntity();
                    if (responseEntity != null) {
                        InputStream inputStream = responseEntity.getContent();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder responseBuilder = new StringBuilder();
                        String line;
                        // Lines are concatenated without separators; the text is only logged.
                        while ((line = bufferedReader.readLine()) != null) {
                            responseBuilder.append(line);
                        }
                        Log.e("registration", responseBuilder.toString());
                    }
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } catch (JSONException e) {
                    // Only JSON errors reach this trace. ClientProtocolException and IOException
                    // are caught above it and print nothing.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
