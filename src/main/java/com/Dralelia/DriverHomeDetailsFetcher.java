/*
 * Background job for the driver home page. It waits until a push token exists, then posts the
 * driver id, the token and a key as JSON to the home-details endpoint. On a successful reply it
 * stores the rating, a formatted subscription end date and the app URL in static fields, and
 * dismisses any open "setcompany" dialog. If the reply lists companies, it shows a new company
 * picker under that tag. Finally it posts DriverHomeUiUpdater to the UI thread to display the
 * stored values. Any exception ends the job after its stack trace is printed.
 */
package com.Dralelia;

import android.support.v4.app.DialogFragment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

final class DriverHomeDetailsFetcher implements Runnable {
    final Driverhomepage homePage;

    DriverHomeDetailsFetcher(Driverhomepage homePage) {
        this.homePage = homePage;
    }

    @Override
    public final void run() {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(homePage.getString(R.string.getDriverHomeDetails));
            // Wait until the push notification token is available
            while (AppState.notificationToken == null || AppState.notificationToken.length() == 0) {
                // Polls every 500 ms with no upper bound, so this thread stays here until
                // GcmRegistrar puts a non-empty token into AppState.notificationToken.
                Thread.sleep(500L);
            }
            JSONObject requestData = new JSONObject();
            requestData.put("driverid", Driverhomepage.driverId);
            requestData.put("notf_tkn", AppState.notificationToken);
            requestData.put("secretkey", homePage.getString(R.string.androidid));
            StringEntity stringEntity = new StringEntity(requestData.toString());
            stringEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
            httpPost.setEntity(stringEntity);
            // This is a blocking network call, so run must execute off the main thread, where
            // Android rejects network I/O.
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                InputStream inputStream = httpEntity.getContent();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder responseBuilder = new StringBuilder();
                String line;
                // Lines are joined without separators, which is harmless for JSON because newlines
                // between tokens are only whitespace.
                while ((line = bufferedReader.readLine()) != null) {
                    responseBuilder.append(line);
                }
                String responseString = responseBuilder.toString();
                Log.e("Data", responseString);
                JSONObject responseJson = new JSONObject(responseString);
                // A JSON boolean true also passes, since getString coerces it to "true". A missing
                // "success" key throws JSONException, which the outer catch absorbs, so nothing is
                // updated.
                if (String.valueOf(responseJson.getString("success")).equals("true")) {
                    Driverhomepage.ratingText = String.valueOf(responseJson.getString("rating"));
                    // tripStatus holds the raw epoch-seconds text at first; the block below
                    // replaces it with the formatted date.
                    Driverhomepage.tripStatus = String.valueOf(responseJson.getString("subscriptionenddate"));
                    AppState.appUrl = String.valueOf(responseJson.getString("appurl"));
                    // A picker left over from an earlier fetch is dismissed before a new one may
                    // be shown under the same tag.
                    if (homePage.getSupportFragmentManager().findFragmentByTag("setcompany") != null) {
                        DialogFragment dialogFragment = (DialogFragment) homePage.getSupportFragmentManager().findFragmentByTag("setcompany");
                        dialogFragment.dismiss();
                    }
                    if (responseJson.has("companylist")) {
                        JSONArray companyArray = responseJson.getJSONArray("companylist");
                        // The two arrays are parallel: companyNames[i] and companyIds[i] describe
                        // the same list entry.
                        String[] companyNames = new String[companyArray.length()];
                        int[] companyIds = new int[companyArray.length()];
                        for (int i = 0; i < companyArray.length(); i++) {
                            JSONObject companyObject = companyArray.getJSONObject(i);
                            companyNames[i] = companyObject.getString("name");
                            companyIds[i] = companyObject.getInt("company_id");
                        }
                        DialogFragment companyDialog = CompanyDialogFragment.newInstance("Hello World", companyNames, companyIds);
                        companyDialog.show(homePage.getSupportFragmentManager(), "setcompany");
                    }
                    DateFormat dateFormat = DateFormat.getInstance();
                    // The server sends the date as seconds since the epoch
                    if (Driverhomepage.tripStatus != null && Driverhomepage.tripStatus.length() > 0) {
                        // Date takes milliseconds, so the seconds are multiplied as longs, e.g.
                        // 1500000000 becomes 1500000000000. Non-numeric text throws
                        // NumberFormatException, which skips the UI update.
                        Date date = new Date(Long.valueOf(Driverhomepage.tripStatus).longValue() * 1000L);
                        dateFormat.format(date);
                        // Locale.US keeps the digits ASCII on any device. The pattern gives
                        // two-digit month and day and a four-digit year in the device's default
                        // time zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                        Date newDate = new Date(Long.valueOf(Driverhomepage.tripStatus).longValue() * 1000L);
                        Driverhomepage.tripStatus = sdf.format(newDate);
                    }
                    // Reached only on success. DriverHomeUiUpdater reads the static tripStatus and
                    // ratingText set above, so those assignments must come before this post.
                    homePage.runOnUiThread(new DriverHomeUiUpdater(this));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
