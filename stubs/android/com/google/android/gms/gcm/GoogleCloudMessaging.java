// Stand-in for play-services-gcm (com.google.android.gms.gcm, not served): register() hands out this install's
// registration id for the sender, the same on every call (GCM takes only a numeric project number); deliver() is
// the GCM service's side: a message sent to an id handed out here reaches the app as the
// com.google.android.c2dm.intent.RECEIVE broadcast with the "message" extra, as GCM delivers it to the app's receiver.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static final Map<String, String> registered = new HashMap<String, String>();
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        // This stub returns a new object on each call, where the library keeps one instance; ids
        // still match across objects through the static map.
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null) {
            throw new IOException("MISSING_SENDER");
        }
        if (!senderIds[0].matches("[0-9]+")) {
            throw new IOException("INVALID_SENDER");
        }
        synchronized (registered) {
            if (!registered.containsKey(senderIds[0])) {
                registered.put(senderIds[0], context.getPackageName() + ":" + senderIds[0] + ":" + UUID.randomUUID());
            }
            return registered.get(senderIds[0]);
        }
    }

    /** Delivers a message sent to registrationId; false when no registration of this device holds that id. */
    public static boolean deliver(Context context, String registrationId, String message) {
        synchronized (registered) {
            if (!registered.containsValue(registrationId)) {
                return false;
            }
        }
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
        return true;
    }
}
