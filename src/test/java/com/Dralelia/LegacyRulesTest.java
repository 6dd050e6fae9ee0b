/*
 * Robolectric tests of the older driver app against the stub server: confirming a pickup near its
 * point, signing out after a refused settings save, failures reported as failures when the server
 * is gone, the Play services dialog across a rotation, and the saved request form. Before each
 * test the stub API is reset and the app's static holders are cleared. Tests drive screens and
 * services through Robolectric controllers. They wait on results through LegacySupport.await,
 * which idles the main looper between polls while the app's background work finishes.
 */
package com.Dralelia;

import static com.Dralelia.LegacySupport.await;
import static com.Dralelia.LegacySupport.click;
import static com.Dralelia.LegacySupport.dialog;
import static com.Dralelia.LegacySupport.open;
import static com.Dralelia.LegacySupport.press;
import static com.Dralelia.LegacySupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.dralelia.AppTestRunner;
import com.google.android.gms.common.ConnectionResult;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.LegacyApi;
import stubs.server.StubServer;

/** Rules the older app's jobs rest on: the pickup steps, sign-out, failures shown as such, the saved request form. */
@RunWith(AppTestRunner.class)
@Config(shadows = {LegacySupport.PlayServices.class, LegacySupport.Sms.class})
public class LegacyRulesTest {
    // The stub server's legacy API; the tests read the pickups it recorded and the pushes it
    // queued per device.
    private LegacyApi api;

    @Before
    public void start() throws Exception {
        // Runs before every test, so static values a test sets, such as AppState.pickupState,
        // never reach the next one.
        api = LegacySupport.server();
    }

    /** Near the accepted pickup the driver is asked to confirm it: picked up asks the customer's feedback, or no show. */
    @Test
    public void pickupIsConfirmedNearThePickupPoint() throws Exception {
        // The pickup id the server returns is the key for the accept call and the app's state
        // below.
        String id = LegacySupport.request(api, "a-customer-device");
        // Accepting through the raw API, as the other app would, queues the first push to the
        // customer's device, which is checked further down.
        LegacySupport.post("TripAcceptOrReject", "driver_id", "1", "custpickid", id, "mode", "ACCEPT");
        // The app's static state is set as if this pickup had been accepted; the distance service
        // is expected to move pickupState from "1" to "3" once the driver is near.
        AppState.custPickId = id;
        AppState.pickupLatitude = "" + LegacySupport.LAT;
        AppState.pickupLongitude = "" + LegacySupport.LNG;
        AppState.pickupState = "1";
        Robolectric.buildActivity(Driverhomepage.class).setup();
        // Robolectric records service starts without running them, so the service the home screen
        // started is taken here and run by hand.
        Intent watch = shadowOf(LegacySupport.app()).getNextStartedService();
        // 0.0003 degrees of latitude is about 33 m from the pickup.
        LegacyDriverJobsTest.here(LegacySupport.LAT + 0.0003, LegacySupport.LNG);
        Robolectric.buildService(Distanceservice.class, watch).create().startCommand(0, 1);
        await("near the pickup", () -> "3".equals(AppState.pickupState));
        // A new home screen is built once the state reads "3"; this instance's pickups button is
        // used again later.
        Driverhomepage home = Robolectric.buildActivity(Driverhomepage.class).setup().get();
        // The positive button means picked up, and it starts the feedback service, whose intent is
        // run by calling sendFeedback directly.
        press(dialog("Confirm Pickup"), AlertDialog.BUTTON_POSITIVE);
        Intent feedback = shadowOf(LegacySupport.app()).getNextStartedService();
        Robolectric.buildService(Feedbackservice.class, feedback).get().sendFeedback();
        // Index 0 is the only pickup, because the server was reset before the test.
        assertEquals("pickedup", api.pickups.get(0).status);
        // take returns the pushes queued for that device in order: the acceptance, then the
        // feedback request.
        assertEquals(Arrays.asList("Your taxi is on the way: Carlos Díaz accepted your request",
                "Please give your feedback about the driver"), api.take("a-customer-device"));

        click(home, R.id.pickups);
        // The negative button of the same dialog records a no show, awaited because the server
        // update is not on the main thread.
        press(dialog("Confirm Pickup"), AlertDialog.BUTTON_NEGATIVE);
        await("no show", () -> "noshow".equals(api.pickups.get(0).status));
    }

    /** A refused save of the settings does not keep the driver from signing out. */
    @Test
    public void signOutAfterARefusedSave() throws Exception {
        // The tests expect the server to refuse the save for driver id 99.
        Intent unknown = new Intent(LegacySupport.app(), Settingdriverhomescreen.class).putExtra("driverid", "99");
        Settingdriverhomescreen settings = Robolectric.buildActivity(Settingdriverhomescreen.class, unknown).setup().get();
        click(settings, R.id.back);
        // Home is expected to open at once, before the refused save is counted.
        started(Driverhomepage.class);
        await("refused save", () -> settings.counter == 1);
        click(settings, R.id.signout);
        started(Driverlogin.class);
    }

    /** Without the server, a password reminder, a sign-up, a taxi request and feedback are failures, not successes. */
    @Test
    public void networkFailuresAreNotSuccesses() throws Exception {
        // Starting and then stopping the stub server leaves nothing for the app's calls below to
        // reach.
        StubServer.start().stop();
        try {
            Driverlogin login = Robolectric.buildActivity(Driverlogin.class).setup().get();
            login.runWithProgress(LegacyApi.SEED_EMAIL);
            dialog("Invalid Email Id");
            click(login, R.id.createnewuser);
            Createnewaccountdriver form = open(Createnewaccountdriver.class);
            LegacySupport.type(form, R.id.firstname, "Ana");
            LegacySupport.type(form, R.id.lastname, "Ruiz");
            LegacySupport.type(form, R.id.email, "ana@mail.com");
            LegacySupport.type(form, R.id.password, "abcd");
            LegacySupport.type(form, R.id.retypepassword, "abcd");
            click(form, R.id.submit);
            await("refusal", () -> form.emailEdit.getError() != null);
            // A failed sign-up must not move on to another screen.
            assertEquals(null, shadowOf(LegacySupport.app()).getNextStartedActivity());
            Intent request = new Intent(LegacySupport.app(), Customerconfirmreport.class).putExtra("address", "San Martín 120")
                    .putExtra("radiusdata", "5 Mile").putExtra("creditcarddata", "OFF");
            click(Robolectric.buildActivity(Customerconfirmreport.class, request).setup().get(), R.id.submit);
            dialog("Please try again!");
            // Without the server, sendFeedback is expected to throw rather than return.
            assertThrows(Exception.class, () -> Robolectric.buildService(Feedbackservice.class).get().sendFeedback());
        } finally {
            // Restarting and resetting the server here keeps later tests working even if an
            // assertion above fails.
            LegacySupport.server();
        }
    }

    /** Without Play services the driver's home shows their dialog, and again after a rotation. */
    @Test
    public void playServicesDialogOutlivesARotation() {
        // The PlayServices shadow returns this static status, so the finally block puts back
        // SUCCESS for later tests.
        LegacySupport.PlayServices.status = ConnectionResult.SERVICE_MISSING;
        try {
            ActivityController<Driverhomepage> home = Robolectric.buildActivity(Driverhomepage.class).setup();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // After recreate, the dialog must come back from a DialogFragment under the tag
            // "Location Updates"; a plain dialog would not survive the new instance.
            home.recreate();
            DialogFragment holder = (DialogFragment) home.get().getSupportFragmentManager().findFragmentByTag("Location Updates");
            assertNotNull(holder.getDialog());
            assertTrue(holder.getDialog().isShowing());
        } finally {
            LegacySupport.PlayServices.status = ConnectionResult.SUCCESS;
        }
    }

    /** The request form comes back as the customer saved it, card toggle included. */
    @Test
    public void savedRequestFormIsRestored() throws Exception {
        // The database and its customerdetail row exist before Confirm starts, so Confirm finds
        // them when it is set up.
        SQLiteDatabase db = LegacySupport.app().openOrCreateDatabase("dralelia.db", 0, null);
        db.execSQL("create table customerdetail(id text,phoneno text,message text,radius text,cabtype text,creditcard text)");
        ContentValues row = new ContentValues();
        row.put("id", "1");
        row.put("phoneno", "2920455555");
        row.put("message", "Two bags");
        row.put("radius", "10 Mile");
        row.put("cabtype", "Van");
        // "ON" is what the toggle is expected to show as checked.
        row.put("creditcard", "ON");
        db.insert("customerdetail", null, row);
        db.close();
        Confirm confirm = Robolectric.buildActivity(Confirm.class).setup().get();
        assertEquals("2920455555", ((EditText) confirm.findViewById(R.id.phoneno)).getText().toString());
        assertTrue(((ToggleButton) confirm.findViewById(R.id.creditcardonoff)).isChecked());
    }
}
