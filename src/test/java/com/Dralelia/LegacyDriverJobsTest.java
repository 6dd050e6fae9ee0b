/*
 * Robolectric tests that drive the driver side of the older app against the stub server, which
 * start() fetches before each test. Screens are reached from the splash through fromLogo or by
 * tapping pushes that the server queues for a token. Results are checked in three places: the
 * server's records, static AppState fields, and the appdetail row that saved() reads from
 * dralelia.db. here() sets the GPS fix and dialled() reads the last dial intent, and
 * LegacyCustomerJobsTest uses both as well.
 */
package com.Dralelia;

import static com.Dralelia.LegacySupport.await;
import static com.Dralelia.LegacySupport.click;
import static com.Dralelia.LegacySupport.dialog;
import static com.Dralelia.LegacySupport.fromLogo;
import static com.Dralelia.LegacySupport.open;
import static com.Dralelia.LegacySupport.press;
import static com.Dralelia.LegacySupport.pushes;
import static com.Dralelia.LegacySupport.tap;
import static com.Dralelia.LegacySupport.started;
import static com.Dralelia.LegacySupport.text;
import static com.Dralelia.LegacySupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.dralelia.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import stubs.server.LegacyApi;

/** The older app's driver screens, from its splash or a push, against the stub server. */
@RunWith(AppTestRunner.class)
@Config(shadows = {LegacySupport.PlayServices.class, LegacySupport.Sms.class})
public class LegacyDriverJobsTest {
    private LegacyApi api;

    @Before
    public void start() throws Exception {
        api = LegacySupport.server();
    }

    // Reads one column of the appdetail row with id '1', or null when there is no such row. The
    // name is pasted into the SQL, so it must be a plain column name.
    private static String saved(String column) {
        SQLiteDatabase db = LegacySupport.app().openOrCreateDatabase("dralelia.db", 0, null);
        Cursor c = db.rawQuery("select " + column + " from appdetail where id='1'", null);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return v;
    }

    /** A first start asks for the role; a driver accepts the terms and gets the login, a customer the map. */
    @Test
    public void splashRoleChoiceAndTerms() throws Exception {
        // Only create and start are run on the splash. The steps below depend on it having started
        // the role choice screen.
        Robolectric.buildActivity(logo.class).create().start();
        DraleLiaActivity main = open(DraleLiaActivity.class);
        click(main, R.id.driver);
        TermsAndCondition terms = open(TermsAndCondition.class);
        click(terms, R.id.accept);
        started(Driverlogin.class);
        // Accepting the terms is what saves the driver role "D". Choosing customer on the same
        // screen then overwrites it with "C", in both the database and AppState.
        assertEquals("D", saved("appid"));
        click(main, R.id.customer);
        started(Mapviewcustomer.class);
        assertEquals("C", saved("appid"));
        assertEquals("C", AppState.userType);
    }

    /** Empty and wrong logins are refused, a forgotten password is mailed, the driver logs in. */
    @Test
    public void driverLogsIn() throws Exception {
        Driverlogin login = fromLogo("D", "", Driverlogin.class);
        click(login, R.id.submit);
        dialog("Please fill all mandatory fields");
        type(login, R.id.email, LegacyApi.SEED_EMAIL);
        type(login, R.id.password, "wrong");
        // The error is cleared first so that the await sees a new refusal rather than one left
        // from before.
        login.passwordField.setError(null);
        click(login, R.id.submit);
        await("refusal", () -> login.passwordField.getError() != null);
        // A wrong password must start no activity.
        assertNull(shadowOf(LegacySupport.app()).getNextStartedActivity());

        click(login, R.id.forgotpassword);
        AlertDialog forgot = dialog("Enter Email ID");
        ((EditText) shadowOf(forgot).getView()).setText(LegacyApi.SEED_EMAIL);
        forgot.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog("Your password successfully changed.Please visit your Mail.");
        assertEquals(1, api.mails.size());

        type(login, R.id.password, LegacyApi.SEED_PASSWORD);
        click(login, R.id.submit);
        // A successful login opens the home page with the first name as an extra. It also saves
        // login status "1" and sets the driver id in AppState.
        assertEquals("Carlos", started(Driverhomepage.class).getStringExtra("firstname"));
        assertEquals("1", saved("loginstatus"));
        assertEquals("1", AppState.driverId);
    }

    /** The sign-up form is checked, a known e-mail refused, a new driver set up and sent home. */
    @Test
    public void driverSignsUp() throws Exception {
        click(fromLogo("D", "", Driverlogin.class), R.id.createnewuser);
        Createnewaccountdriver form = open(Createnewaccountdriver.class);
        type(form, R.id.firstname, "Ana");
        type(form, R.id.lastname, "Ruiz");
        // A malformed address plus passwords that differ give the mandatory-fields dialog and an
        // error on the e-mail field.
        type(form, R.id.email, "ana@mailcom");
        type(form, R.id.password, "abc");
        type(form, R.id.retypepassword, "abd");
        click(form, R.id.submit);
        dialog("Please fill all mandatory fields");
        assertEquals("Invalid Email id", String.valueOf(form.emailEdit.getError()));

        // Valid input with the seeded e-mail must be refused by the server, shown as an error on
        // the e-mail field.
        type(form, R.id.email, LegacyApi.SEED_EMAIL);
        type(form, R.id.password, "abcd");
        type(form, R.id.retypepassword, "abcd");
        click(form, R.id.submit);
        await("refusal", () -> "This Driver Id Already Exist".equals(String.valueOf(form.emailEdit.getError())));

        // Once the e-mail is new, the server adds a second driver and the taxi settings screen
        // opens.
        type(form, R.id.email, "ana@mail.com");
        click(form, R.id.submit);
        Settingdriver settings = open(Settingdriver.class);
        assertEquals(2, api.drivers.size());
        ((Spinner) settings.findViewById(R.id.cabtype)).setSelection(2);
        type(settings, R.id.taxinumber, "T-202");
        type(settings, R.id.phonenumber, "2920402020");
        ((RadioButton) settings.findViewById(R.id.yes)).setChecked(true);
        click(settings, R.id.submit);
        assertEquals("2", started(Driverhomepage.class).getStringExtra("driverid"));
        LegacyApi.Driver ana = api.drivers.get(1);
        await("taxi settings", () -> "Van".equals(ana.cabType));
        assertEquals("(292)040-2020", ana.phno);
        assertEquals("1", ana.card);
        assertTrue(ana.pwd.equals("abcd") && "1".equals(saved("loginstatus")));
    }

    // Puts a GPS fix at lat, lng, stamped with the current time, as the last known location the
    // app will read.
    static void here(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) LegacySupport.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    // Returns the data URI of the next started activity. Each call consumes one entry, so it reads
    // one dial; if nothing was started, the null intent throws.
    static String dialled() {
        return shadowOf(LegacySupport.app()).getNextStartedActivity().getData().toString();
    }

    /** Home details and company, work on and off, then settings: save, share by SMS, password, sign out. */
    @Test
    public void driverHome() throws Exception {
        LegacyApi.Driver carlos = api.drivers.get(0);
        // One stored rating of 4 should show as exactly 4 stars.
        carlos.ratings.add(4);
        Driverhomepage home = fromLogo("D", "1", Driverhomepage.class);
        assertEquals("Carlos", text(home, R.id.firstname));
        await("home details", () -> home.getSupportFragmentManager().findFragmentByTag("setcompany") != null);
        assertEquals(4f, home.ratingBar.getRating(), 0f);
        // The trip field must show a date in dd/dd/20dd form.
        assertTrue(text(home, R.id.trip).matches("\\d\\d/\\d\\d/20\\d\\d"));
        // Opening home registers this device's push token with the server.
        assertEquals(AppState.notificationToken, carlos.token);
        AlertDialog picker = (AlertDialog) ((CompanyDialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("setcompany")).getDialog();
        ((Spinner) picker.findViewById(R.id.company_spinner)).setSelection(1);
        // The looper is idled so that the spinner selection is handled before the dialog's
        // positive button reads it.
        shadowOf(Looper.getMainLooper()).idle();
        press(picker, AlertDialog.BUTTON_POSITIVE);
        await("company", () -> "1".equals(carlos.company));

        // The fix is set before work starts so that the service reports LAT as the driver's
        // position.
        here(LegacySupport.LAT, LegacySupport.LNG);
        click(home, R.id.togglework);
        assertEquals("Stop work", text(home, R.id.togglework));
        // Starting work launches a service. The test builds that service from the captured intent
        // and runs one start command so that the position reaches the server.
        Intent work = shadowOf(LegacySupport.app()).getNextStartedService();
        ServiceController<Myservice> service = Robolectric.buildService(Myservice.class, work).create().startCommand(0, 1);
        await("position", () -> carlos.working && carlos.lat == LegacySupport.LAT);
        // Stopping work and destroying the service must leave the driver not working on the
        // server.
        click(home, R.id.togglework);
        service.destroy();
        await("stop", () -> !carlos.working);
        assertEquals("Start work", text(home, R.id.togglework));
        click(home, R.id.pickups);
        dialog("Pickup Not Available");
        click(home, R.id.checkcurrenttrip);
        dialog("Data Not Available");

        // The menu key opens the settings screen. There, the back button saves cab type and taxi
        // number and returns home.
        home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Settingdriverhomescreen settings = open(Settingdriverhomescreen.class);
        ((Spinner) settings.findViewById(R.id.cabtype)).setSelection(2);
        type(settings, R.id.taxinumber, "T-303");
        click(settings, R.id.back);
        started(Driverhomepage.class);
        await("saved", () -> "Van".equals(carlos.cabType) && "T-303".equals(carlos.taxiNo));

        // Sharing sends the invitation as a multipart SMS to the typed number, its first part
        // starting with "Book your taxi".
        click(settings, R.id.signupdriverpage);
        AlertDialog share = dialog("Enter the recipient's phone number:");
        ((EditText) shadowOf(share).getView()).setText("2920499999");
        press(share, AlertDialog.BUTTON_POSITIVE);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        await("sms", () -> sms.getLastSentMultipartTextMessageParams() != null);
        assertEquals("2920499999", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertTrue(sms.getLastSentMultipartTextMessageParams().getParts().get(0).startsWith("Book your taxi"));

        click(settings, R.id.changepassword);
        AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
        // The change-password dialog holds three EditTexts in order: old, new and repeated
        // password.
        LinearLayout fields = (LinearLayout) shadowOf(change).getView();
        ((EditText) fields.getChildAt(0)).setText(LegacyApi.SEED_PASSWORD);
        ((EditText) fields.getChildAt(1)).setText("nueva123");
        ((EditText) fields.getChildAt(2)).setText("nueva123");
        press(change, AlertDialog.BUTTON_POSITIVE);
        dialog("Your password successfully changed!");
        assertEquals("nueva123", carlos.pwd);

        // Signing out must mark a working driver as not working and show the login.
        carlos.working = true;
        click(settings, R.id.signout);
        started(Driverlogin.class);
        assertFalse(carlos.working);
    }

    /** After a restart with a saved login: a pushed offer is accepted (current trip, call) or rejected
     *  (cancelled trip); a customer's cancel shows. */
    @Test
    public void tripOffers() throws Exception {
        LegacyApi.Driver carlos = api.drivers.get(0);
        // The driver's token is this device's push id, so offers pushed to him reach the app here.
        carlos.token = LegacySupport.gcmId();
        // With a saved login, the splash goes straight to the home page.
        fromLogo("D", "1", Driverhomepage.class);
        String first = LegacySupport.request(api, "");
        Acceptpage offer = tap(pushes(api, carlos.token), Acceptpage.class);
        await("offer", () -> "San Martín 120".equals(text(offer, R.id.pickmeat)));
        assertEquals("2920455555", text(offer, R.id.phoneno));
        click(offer, R.id.accept);
        await("accept", () -> text(offer, R.id.message).startsWith("Trip accepted"));
        // Accepting marks the pickup accepted and sets pickup state "1" in AppState.
        assertEquals("accepted", api.pickups.get(0).status);
        assertEquals("1", AppState.pickupState);
        // Leaving the accepted offer returns home and starts Distanceservice.
        click(offer, R.id.cancel);
        Driverhomepage home = open(Driverhomepage.class);
        assertEquals(Distanceservice.class.getName(), shadowOf(LegacySupport.app()).getNextStartedService().getComponent().getClassName());
        click(home, R.id.checkcurrenttrip);
        Drivercurrent current = open(Drivercurrent.class);
        assertEquals("Two bags", text(current, R.id.customermessage));
        click(current, R.id.phoneno);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("tel:2920455555", dialled());

        LegacySupport.request(api, "");
        Acceptpage second = tap(pushes(api, carlos.token), Acceptpage.class);
        await("second offer", () -> "San Martín 120".equals(text(second, R.id.pickmeat)));
        click(second, R.id.cancel);
        await("reject", () -> "Trip rejected".equals(text(second, R.id.message)));
        // Rejecting clears the second pickup's offeredTo, so it is no longer offered to this
        // driver.
        assertEquals(null, api.pickups.get(1).offeredTo);
        click(home, R.id.checkcanceltrip);
        click(open(Drivercancel.class), R.id.phoneno);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("tel:2920455555", dialled());

        // A customer cancel of the first pickup is pushed to the driver; opening it shows the
        // notice and clears the stored current trip address.
        LegacySupport.post("cancelTaxiRequest", "custpickid", first);
        Acceptpage cancelled = tap(pushes(api, carlos.token), Acceptpage.class);
        assertEquals("This Customer has cancelled the Taxi", text(cancelled, R.id.message));
        assertEquals("", AppState.currentTripAddress);
    }
}
