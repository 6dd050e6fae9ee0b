/*
 * Worker that builds a JSON body with the pickup id from AppState and a key. It posts the body to
 * the endpoint named by a home-page string resource, ignores the reply, and prints the stack trace
 * of any failure.
 */
package com.Dralelia;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * Posts the no-show report for AppState.custPickId to the server.
 */
final class NoShowRequestTask implements Runnable {
    final NoShowDialogListener listener;

    NoShowRequestTask(NoShowDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(listener.homePage.getString(R.string.noShowRequest));
            JSONObject requestJson = new JSONObject();
            // custPickId is read when the thread runs, not when the dialog was clicked, so a
            // change in between is what gets sent.
            requestJson.put("custpickid", AppState.custPickId);
            requestJson.put("secretkey", listener.homePage.getString(R.string.androidid));
            StringEntity entity = new StringEntity(requestJson.toString());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            httpPost.setEntity(entity);
            // The reply is discarded. The dialog was already cancelled before this thread started,
            // so the user sees no result either way.
            httpClient.execute(httpPost);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
