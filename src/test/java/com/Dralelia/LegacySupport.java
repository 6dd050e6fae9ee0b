package com.Dralelia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import stubs.server.LegacyApi;
import stubs.server.StubServer;

/** What the older app's tests share: the stub server, a fresh process, the device's services, waiting on the app. */
final class LegacySupport {
    /** Viedma, where the stub server's companies and drivers are. */
    static final double LAT = -40.8135, LNG = -62.9967;

    /** The test device has Google Play services, unless a test sets another status. */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServices {
        static int status = ConnectionResult.SUCCESS;

        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return status;
        }
    }

    /** The test device's SMS service: splits a text into SMS parts (160 characters, else 153 each). */
    @Implements(SmsManager.class)
    public static class Sms extends ShadowSmsManager {
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            ArrayList<String> parts = new ArrayList<String>();
            for (int i = 0; i < text.length(); i += text.length() <= 160 ? 160 : 153) {
                parts.add(text.substring(i, Math.min(text.length(), i + (text.length() <= 160 ? 160 : 153))));
            }
            return parts;
        }
    }

    private LegacySupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stub server in its first state, and the app's static holders as in a new process. */
    static LegacyApi server() throws Exception {
        LegacyApi api = StubServer.start().legacy;
        api.reset();
        for (Class<?> c : new Class<?>[] {AppState.class, AppGlobals.class, SessionData.class}) {
            for (Field f : c.getDeclaredFields()) {
                f.set(null, f.getType() == String.class ? "" : f.getType() == int.class ? (Object) 0 : (Object) 0L);
            }
        }
        Myservice.running = false;
        return api;
    }

    /** Runs the main looper until done holds (the app's tasks run on their own threads). */
    static void await(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The next activity the app starts, which must be of the given type. */
    static Intent started(Class<?> type) throws Exception {
        final Intent[] next = new Intent[1];
        await(type.getSimpleName(), () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static <T extends Activity> T open(Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** The app as saved by an earlier run (appdetail), then its splash, which opens the given screen. */
    static <T extends Activity> T fromLogo(String appId, String loginStatus, Class<T> expected) throws Exception {
        SQLiteDatabase db = app().openOrCreateDatabase("dralelia.db", 0, null);
        db.execSQL("create table appdetail(id text,appid text,billing text,loginstatus text,fname text,"
                + "lname text,driverid text,emailid text,password text)");
        ContentValues row = new ContentValues();
        row.put("id", "1");
        row.put("appid", appId);
        row.put("loginstatus", loginStatus);
        row.put("fname", "D".equals(appId) ? "Carlos" : "");
        row.put("lname", "D".equals(appId) ? "Díaz" : "");
        row.put("driverid", "D".equals(appId) ? "1" : "");
        db.insert("appdetail", null, row);
        db.close();
        Robolectric.buildActivity(logo.class).create().start();
        return open(expected);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The latest alert dialog, once its message starts with the given text. */
    static AlertDialog dialog(final String message) throws Exception {
        await("dialog \"" + message + "\"", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(message));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A registration id of this device, as GCM hands it to the app. */
    static String gcmId() throws Exception {
        return GoogleCloudMessaging.getInstance(app()).register(app().getString(R.string.gcm_defaultSenderId));
    }

    /** GCM hands the device the pushes the stub server sent to id; the app's notification for the last one. */
    static Notification pushes(LegacyApi api, String id) throws Exception {
        for (String message : api.take(id)) {
            GoogleCloudMessaging.deliver(app(), id, message);
        }
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(1);
    }

    /** The screen a notification opens. */
    static <T extends Activity> T tap(Notification n, Class<T> type) {
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** One call of the older app's API, as the other side of a trip (the other app) makes it. */
    static JSONObject post(String name, Object... fields) throws Exception {
        JSONObject body = new JSONObject().put("secretkey", LegacyApi.SECRET);
        for (int i = 0; i < fields.length; i += 2) {
            body.put((String) fields[i], fields[i + 1]);
        }
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/legacy/" + name).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("ISO-8859-1"));
        out.close();
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** A customer's request near the seeded driver, who is working there; its pickup id. */
    static String request(LegacyApi api, String customerToken) throws Exception {
        LegacyApi.Driver d = api.drivers.get(0);
        d.working = true;
        d.lat = LAT + 0.01;
        d.lng = LNG;
        return post("customerPickDetails", "pick_at", "San Martín 120", "custmr_phno", "2920455555", "custmr_msg",
                "Two bags", "rad", "5", "cab_typ", "Select", "crd_card", "0", "latd", LAT, "longtd", LNG,
                "notf_tkn", customerToken).getString("custpickid");
    }
}
