/*
 * Static holder for GCM registration. register must run first, because it sets the Context and
 * sender id that GcmRegisterTask and GcmTokenUpdateTask read. If an id saved in shared preferences
 * matches the current app version code, register publishes it straight to
 * AppState.notificationToken. Otherwise it starts GcmRegisterTask, which gets a fresh id,
 * publishes it and sends it to the server through registerInBackground, then saves it with
 * storeRegistrationId.
 */
package com.Dralelia;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.concurrent.atomic.AtomicInteger;

public final class GcmRegistrar {
    static GoogleCloudMessaging gcmInstance;
    static AtomicInteger requestCounter = new AtomicInteger();
    static String registrationId;
    static Context context;
    static String senderId;

    public static void register(Context ctx) {
        context = ctx;
        // The GCM sender id is the project number of the app's Google settings.
        senderId = ctx.getString(R.string.gcm_defaultSenderId);
        gcmInstance = GoogleCloudMessaging.getInstance(context);
        SharedPreferences prefs = getGcmPreferences(context);
        // A missing key yields "", which TextUtils.isEmpty treats the same as null.
        registrationId = prefs.getString("registration_id", "");
        if (TextUtils.isEmpty(registrationId)) {
            Log.i("GCMRegistration", "Registration not found.");
            registrationId = "";
        } else {
            // Integer.MIN_VALUE as the default cannot match a valid positive versionCode, so an id
            // saved without a version is discarded.
            int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
            // An id saved under another version is dropped. For example, an id saved at version 3
            // while running version 4 forces a new registration.
            if (registeredVersion != getAppVersion(context)) {
                Log.i("GCMRegistration", "App version changed.");
                registrationId = "";
            }
        }
        if (TextUtils.isEmpty(registrationId)) {
            // doInBackground ignores its arguments; the three nulls only fill the varargs array.
            new GcmRegisterTask().execute(new String[]{null, null, null});
        } else {
            // A reused id is published locally only; just a fresh id goes through
            // registerInBackground to the server.
            AppState.notificationToken = registrationId;
        }
    }

    public static void storeRegistrationId(Context ctx, String regId) {
        SharedPreferences prefs = getGcmPreferences(ctx);
        int appVersion = getAppVersion(ctx);
        Log.i("GCMRegistration", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        // commit writes synchronously on the calling thread, which here is the AsyncTask worker.
        editor.commit();
    }

    public static void registerInBackground(String regId) {
        // Setting this field releases DriverHomeDetailsFetcher, which polls it.
        AppState.notificationToken = regId;
        AppState.deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        // The server update runs on its own thread and reads context and AppState, so both must be
        // set before this line.
        new Thread(new GcmTokenUpdateTask(regId)).start();
    }

    private static SharedPreferences getGcmPreferences(Context ctx) {
        // Preferences are keyed by logo's simple class name, so all callers here share one
        // preferences file.
        return ctx.getSharedPreferences(logo.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context ctx) {
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Wraps the checked exception in an unchecked one, so callers need not declare it.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
