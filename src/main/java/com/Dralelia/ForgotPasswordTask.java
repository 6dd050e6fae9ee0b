/*
 * Worker that posts the given email and a key as JSON to the forgot-password endpoint and writes
 * the outcome to Driverlogin.mode. It sets 1 when the reply's success is "false" or the request
 * throws, and 0 for any other reply. It then sends one empty message to
 * ForgotPasswordResultHandler, which shows the matching alert, and dismisses the progress dialog.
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
import org.json.JSONObject;

final class ForgotPasswordTask implements Runnable {
    final Driverlogin loginPage;
    /**
     * Created in the constructor, so its alerts run on the constructing thread's Looper.
     */
    Handler handler;
    private final String email;
    private final ProgressDialog progressDialog;

    ForgotPasswordTask(Driverlogin loginPage, String email, ProgressDialog progressDialog) {
        this.loginPage = loginPage;
        this.email = email;
        this.progressDialog = progressDialog;
        this.handler = new ForgotPasswordResultHandler(this);
    }

    @Override
    public final void run() {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(loginPage.getString(R.string.forgotPassword));
            JSONObject requestJson = new JSONObject();
            requestJson.put("email", email);
            requestJson.put("secretkey", loginPage.getString(R.string.androidid));
            StringEntity entity = new StringEntity(requestJson.toString());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            httpPost.setEntity(entity);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity responseEntity = response.getEntity();
            // With no response entity, mode keeps whatever value it already had.
            if (responseEntity != null) {
                InputStream inputStream = responseEntity.getContent();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder responseBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    responseBuilder.append(line);
                }
                String responseString = responseBuilder.toString();
                JSONObject responseJson = new JSONObject(responseString);
                String success = String.valueOf(responseJson.getString("success"));
                // Only the exact string "false" counts as failure. Values such as "0" or "no" are
                // treated as success.
                if (success.equals("false")) {
                    loginPage.mode = 1;
                } else {
                    loginPage.mode = 0;
                }
            }
        } catch (Exception e) {
            // A network or parse error is reported as a failed request.
            loginPage.mode = 1;
            e.printStackTrace();
        }
        // Sent on every path after mode is written, so the handler reads this run's result.
        handler.sendEmptyMessage(0);
        // Dialog.dismiss from a worker thread is posted to the dialog's own handler.
        progressDialog.dismiss();
    }
}
