/*
 * AsyncTask that registers the device with Google Cloud Messaging on a background thread, using
 * the context and sender id held by GcmRegistrar. It passes the new id back to GcmRegistrar to
 * publish and store, and onPostExecute logs the result on the UI thread.
 */
package com.Dralelia;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

final class GcmRegisterTask extends AsyncTask {
    private static String registerGcm() {
        String msg = "";
        try {
            // Creates the instance only if it is missing. GcmRegistrar.context must already be
            // set.
            if (GcmRegistrar.gcmInstance == null) {
                GcmRegistrar.gcmInstance = GoogleCloudMessaging.getInstance(GcmRegistrar.context);
            }
            // register blocks until the service replies. An IOException skips both the publish
            // step and the store step.
            GcmRegistrar.registrationId = GcmRegistrar.gcmInstance.register(GcmRegistrar.senderId);
            msg = "Device registered, registration ID=" + GcmRegistrar.registrationId;
            GcmRegistrar.registerInBackground(GcmRegistrar.registrationId);
            GcmRegistrar.storeRegistrationId(GcmRegistrar.context, GcmRegistrar.registrationId);
        } catch (IOException e) {
            msg = "Error :" + e.getMessage();
        }
        return msg;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return registerGcm();
    }

    @Override
    protected final void onPostExecute(Object msg) {
        Log.i("GCMRegistration", "Post Executed: " + ((String) msg));
    }
}
