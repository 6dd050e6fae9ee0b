/*
 * Worker that posts the typed email and password, with an empty notification token and a key, as
 * JSON to the auth endpoint. It records the outcome on the Driverlogin page: mode 1 on failure, or
 * the returned name and driver id on success. On every path it then sends one empty message to
 * DriverLoginResultHandler, which reads those fields to navigate or show errors, and dismisses the
 * progress dialog.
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

final class DriverLoginTask implements Runnable {
    final Driverlogin loginPage;
    /**
     * Created in the constructor, so it is tied to the constructing thread's Looper. That thread
     * must have a Looper, or the Handler constructor throws.
     */
    Handler handler;
    private final ProgressDialog progressDialog;

    DriverLoginTask(Driverlogin loginPage, ProgressDialog progressDialog) {
        this.loginPage = loginPage;
        this.progressDialog = progressDialog;
        this.handler = new DriverLoginResultHandler(this);
    }

    @Override
    public final void run() {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(loginPage.getString(R.string.driverAuth));
            JSONObject requestJson = new JSONObject();
            requestJson.put("uname", loginPage.emailField.getText().toString());
            requestJson.put("pwd", loginPage.passwordField.getText().toString());
            requestJson.put("notf_tkn", "");
            requestJson.put("secretkey", loginPage.getString(R.string.androidid));
            StringEntity entity = new StringEntity(requestJson.toString());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            httpPost.setEntity(entity);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity responseEntity = response.getEntity();
            // With no response entity, mode keeps its previous value, and the handler treats a 0
            // as a successful login.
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
                // If "success" or "msg" is missing, getString throws, and the catch below turns
                // that into a failed login.
                String success = String.valueOf(responseJson.getString("success"));
                String message = String.valueOf(responseJson.getString("msg"));
                // Either condition alone counts as failure, e.g. success "true" with msg "Login
                // Failed" still sets mode 1.
                if (success.equals("false") || message.equals("Login Failed")) {
                    loginPage.mode = 1;
                } else {
                    loginPage.firstName = String.valueOf(responseJson.getString("fname"));
                    loginPage.lastName = String.valueOf(responseJson.getString("lname"));
                    loginPage.driverId = String.valueOf(responseJson.getString("driver_id"));
                    // The driver id is also copied into AppState, where GcmTokenUpdateTask reads
                    // it for the token update.
                    AppState.driverId = String.valueOf(responseJson.getString("driver_id"));
                    loginPage.saveLoginDetails();
                }
            }
        } catch (Exception e) {
            loginPage.mode = 1;
            e.printStackTrace();
        }
        // Sent on every path, after mode and the driver fields are written, so the handler sees
        // this attempt's result.
        handler.sendEmptyMessage(0);
        // Dialog.dismiss can be called from this worker thread; Android posts the dismissal to the
        // dialog's own handler.
        progressDialog.dismiss();
    }
}
