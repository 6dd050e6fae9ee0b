/*
 * Tests where the splash routes by what dralelia.db holds. With no saved state it opens the role
 * choice screen and sets exitFlag to 1. With an appdetail row for a logged-in driver it opens the
 * home page and loads that driver id.
 */
package com.Dralelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;

import com.dralelia.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The older app starts at its splash, which routes by the state saved in dralelia.db. */
@RunWith(AppTestRunner.class)
public class LegacyStartTest {
    @Before
    public void freshProcess() {
        AppState.exitFlag = 0;
        AppState.appType = "";
        AppState.loginStatus = "";
    }

    /**
     * Polls the splash for a started activity up to 100 times, 50 ms apart, so about 5 seconds. It
     * returns null if none appears in that time.
     */
    private Intent startLogo() throws InterruptedException {
        logo splash = Robolectric.buildActivity(logo.class).create().start().get();
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void firstStartOpensTheChoiceScreen() throws Exception {
        Intent next = startLogo();
        assertNotNull(next);
        assertEquals(DraleLiaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, AppState.exitFlag);
        DraleLiaActivity main = Robolectric.buildActivity(DraleLiaActivity.class, next).setup().get();
        assertEquals("Driver", ((Button) main.findViewById(R.id.driver)).getText().toString());
    }

    @Test
    public void loggedInDriverGoesToTheHomePage() throws Exception {
        // The table is created by hand with the columns the app reads. Its single row, id "1",
        // marks driver 7 as logged in.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("dralelia.db", 0, null);
        db.execSQL("create table appdetail(id text,appid text,billing text,loginstatus text,fname text,"
                + "lname text,driverid text,emailid text,password text)");
        ContentValues row = new ContentValues();
        row.put("id", "1");
        row.put("appid", "D");
        row.put("loginstatus", "1");
        row.put("driverid", "7");
        db.insert("appdetail", null, row);
        db.close();
        Intent next = startLogo();
        assertNotNull(next);
        assertEquals(Driverhomepage.class.getName(), next.getComponent().getClassName());
        assertEquals("7", AppState.driverId);
    }
}
