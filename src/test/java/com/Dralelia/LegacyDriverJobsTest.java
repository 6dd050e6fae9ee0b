package com.Dralelia;

import static com.Dralelia.LegacySupport.await;
import static com.Dralelia.LegacySupport.click;
import static com.Dralelia.LegacySupport.dialog;
import static com.Dralelia.LegacySupport.fromLogo;
import static com.Dralelia.LegacySupport.open;
import static com.Dralelia.LegacySupport.started;
import static com.Dralelia.LegacySupport.text;
import static com.Dralelia.LegacySupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.LegacyApi;

/** The older app's driver screens (jobs 13-14), from its splash against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacySupport.PlayServices.class)
public class LegacyDriverJobsTest {
    private LegacyApi api;

    @Before
    public void start() throws Exception {
        api = LegacySupport.server();
    }

    private static String saved(String column) {
        SQLiteDatabase db = LegacySupport.app().openOrCreateDatabase("dralelia.db", 0, null);
        Cursor c = db.rawQuery("select " + column + " from appdetail where id='1'", null);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return v;
    }

    /** Job 13: a first start asks for the role; a driver accepts the terms and gets the login, a customer the map. */
    @Test
    public void splashRoleChoiceAndTerms() throws Exception {
        Robolectric.buildActivity(logo.class).create().start();
        DraleLiaActivity main = open(DraleLiaActivity.class);
        click(main, R.id.driver);
        TermsAndCondition terms = open(TermsAndCondition.class);
        click(terms, R.id.accept);
        started(Driverlogin.class);
        assertEquals("D", saved("appid"));
        click(main, R.id.customer);
        started(Mapviewcustomer.class);
        assertEquals("C", saved("appid"));
        assertEquals("C", AppState.userType);
    }

    /** Job 14: empty and wrong logins are refused, a forgotten password is mailed, the driver logs in. */
    @Test
    public void driverLogsIn() throws Exception {
        Driverlogin login = fromLogo("D", "", Driverlogin.class);
        click(login, R.id.submit);
        dialog("Please fill all mandatory fields");
        type(login, R.id.email, LegacyApi.SEED_EMAIL);
        type(login, R.id.password, "wrong");
        login.passwordField.setError(null);
        click(login, R.id.submit);
        await("refusal", () -> login.passwordField.getError() != null);
        assertNull(shadowOf(LegacySupport.app()).getNextStartedActivity());

        click(login, R.id.forgotpassword);
        AlertDialog forgot = dialog("Enter Email ID");
        ((EditText) shadowOf(forgot).getView()).setText(LegacyApi.SEED_EMAIL);
        forgot.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog("Your password successfully changed.Please visit your Mail.");
        assertEquals(1, api.mails.size());

        type(login, R.id.password, LegacyApi.SEED_PASSWORD);
        click(login, R.id.submit);
        assertEquals("Carlos", started(Driverhomepage.class).getStringExtra("firstname"));
        assertEquals("1", saved("loginstatus"));
        assertEquals("1", AppState.driverId);
    }

    /** Job 14: the sign-up form is checked, a known e-mail refused, a new driver set up and sent home. */
    @Test
    public void driverSignsUp() throws Exception {
        click(fromLogo("D", "", Driverlogin.class), R.id.createnewuser);
        Createnewaccountdriver form = open(Createnewaccountdriver.class);
        type(form, R.id.firstname, "Ana");
        type(form, R.id.lastname, "Ruiz");
        type(form, R.id.email, "ana@mailcom");
        type(form, R.id.password, "abc");
        type(form, R.id.retypepassword, "abd");
        click(form, R.id.submit);
        dialog("Please fill all mandatory fields");
        assertEquals("Invalid Email id", String.valueOf(form.emailEdit.getError()));

        type(form, R.id.email, LegacyApi.SEED_EMAIL);
        type(form, R.id.password, "abcd");
        type(form, R.id.retypepassword, "abcd");
        click(form, R.id.submit);
        await("refusal", () -> "This Driver Id Already Exist".equals(String.valueOf(form.emailEdit.getError())));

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
}
