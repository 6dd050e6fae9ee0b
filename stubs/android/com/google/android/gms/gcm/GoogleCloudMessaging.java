// Stand-in for play-services-gcm (com.google.android.gms.gcm, not served): register() hands out this install's
// registration id for the sender (GCM takes only a numeric project number); deliver() is the GCM service's side:
// a message sent to an id handed out here reaches the app as the com.google.android.c2dm.intent.RECEIVE broadcast
// with the "message" extra, as GCM delivers it to the app's receiver.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static final Set<String> registered = new HashSet<String>();
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null) {
            throw new IOException("MISSING_SENDER");
        }
        if (!senderIds[0].matches("[0-9]+")) {
            throw new IOException("INVALID_SENDER");
        }
        String id = context.getPackageName() + ":" + senderIds[0] + ":" + UUID.randomUUID();
        synchronized (registered) {
            registered.add(id);
        }
        return id;
    }

    /** Delivers a message sent to registrationId; false when no registration of this device holds that id. */
    public static boolean deliver(Context context, String registrationId, String message) {
        synchronized (registered) {
            if (!registered.contains(registrationId)) {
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
