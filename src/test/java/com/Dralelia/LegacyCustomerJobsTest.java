/*
 * Two Robolectric tests play a customer while the stub server's API stands in for the driver.
 * start() takes the server from LegacySupport.server() and gives its first driver a push token. It
 * also puts the device's last known GPS fix at LAT, LNG. customerRequestsATaxi walks from the map
 * through confirmation and report, then checks the stored pickup and the queued push. customerTrip
 * sets static AppState fields directly, posts accept and feedback events as the driver, and reads
 * the screens those pushes open.
 */
package com.Dralelia;

import static com.Dralelia.LegacySupport.LAT;
import static com.Dralelia.LegacySupport.LNG;
import static com.Dralelia.LegacySupport.await;
import static com.Dralelia.LegacySupport.click;
import static com.Dralelia.LegacySupport.dialog;
import static com.Dralelia.LegacySupport.open;
import static com.Dralelia.LegacySupport.press;
import static com.Dralelia.LegacySupport.pushes;
import static com.Dralelia.LegacySupport.started;
import static com.Dralelia.LegacySupport.tap;
import static com.Dralelia.LegacySupport.text;
import static com.Dralelia.LegacySupport.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.cyrilmottier.polaris.MapCalloutView;
import com.dralelia.AppTestRunner;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.LegacyApi;

/** The older app's customer screens against the stub server, the driver's side played by its API. */
@RunWith(AppTestRunner.class)
@Config(shadows = {LegacySupport.PlayServices.class, LegacySupport.Sms.class})
public class LegacyCustomerJobsTest {
    private LegacyApi api;
    private LegacyApi.Driver carlos;

    @Before
    public void start() throws Exception {
        api = LegacySupport.server();
        carlos = api.drivers.get(0);
        // Pushes meant for the driver are queued under this token, so api.take(carlos.token) can
        // read them back later.
        carlos.token = "a-driver-device";
        LegacyDriverJobsTest.here(LAT, LNG);
    }

    /** Taps the callout of the map's annotation at position. */
    private static void callout(Mapviewcustomer map, int position) {
        map.mapView.setSelectedAnnotation(position);
        for (int i = 0; i < map.mapView.getChildCount(); i++) {
            View v = map.mapView.getChildAt(i);
            if (v instanceof MapCalloutView) {
                v.performClick();
            }
        }
    }

    /** The map shows the customer and the cabs near, the companies drawer dials, a taxi is requested once. */
    @Test
    public void customerRequestsATaxi() throws Exception {
        // A working driver 0.01 degrees from the customer is what the await expects as the only
        // cab: two markers in all, with cab id 1 present.
        carlos.working = true;
        carlos.lat = LAT + 0.01;
        carlos.lng = LNG;
        Mapviewcustomer map = LegacySupport.fromLogo("C", "", Mapviewcustomer.class);
        await("cabs near", () -> map.markers.size() == 2 && map.cabsById.get(1) != null);
        assertEquals("2920401010", ((DriverInfo) map.cabsById.get(1)).phoneNo);
        await("companies", () -> map.drawerList.getAdapter() != null);
        // Drawer row 2 dials straight away, whereas row 1 opens a list of numbers whose row 1 is
        // dialled; both dials are expected among the calls the server logs.
        map.drawerList.performItemClick(map.drawerList.getAdapter().getView(2, null, map.drawerList), 2, 2);
        assertEquals("tel:2920433333", LegacyDriverJobsTest.dialled());
        map.drawerList.performItemClick(map.drawerList.getAdapter().getView(1, null, map.drawerList), 1, 1);
        await("numbers", () -> map.mapListener.getDialog() != null);
        AlertDialog numbers = (AlertDialog) map.mapListener.getDialog();
        numbers.getListView().performItemClick(null, 1, 1);
        assertEquals("tel:2920422222", LegacyDriverJobsTest.dialled());
        await("calls logged", () -> api.calls.size() == 2);

        // Annotation 0 opens the confirmation form; submitting it empty must give the
        // mandatory-fields dialog before the fields are filled.
        callout(map, 0);
        Confirm confirm = open(Confirm.class);
        click(confirm, R.id.submit);
        dialog("Please fill all mandatory fields");
        type(confirm, R.id.pickupmeat, "San Martín 120");
        type(confirm, R.id.phoneno, "2920455555");
        ((Spinner) confirm.findViewById(R.id.cabtype)).setSelection(1);
        click(confirm, R.id.submit);
        Customerconfirmreport report = open(Customerconfirmreport.class);
        click(report, R.id.submit);
        // Closing the notice with its negative button should return to the map.
        press(dialog("Driver has been notified."), AlertDialog.BUTTON_NEGATIVE);
        started(Mapviewcustomer.class);
        LegacyApi.Pickup p = api.pickups.get(0);
        // The stored pickup must be offered to driver id 1 and carry this device's token so
        // replies reach the customer.
        assertEquals(Integer.valueOf(1), p.offeredTo);
        assertEquals(AppState.notificationToken, p.customerToken);
        assertEquals(Arrays.asList("You gotta trip request: pickup at San Martín 120"), api.take(carlos.token));
        // A second request right after the first must hit the three-minute limit instead of
        // creating another pickup.
        callout(map, 0);
        dialog("Cab requests are limited to once every 3 minutes.");
    }

    /** The driver's details and call, tracking, calling a taxi off; after a ride, the rating. */
    @Test
    public void customerTrip() throws Exception {
        // The device acts as a customer under its push id; request returns the new pickup id,
        // which is kept in AppState as the app would.
        String me = LegacySupport.gcmId();
        AppState.notificationToken = me;
        AppState.userType = "C";
        AppState.custPickId = LegacySupport.request(api, me);
        // Posting the accept as driver 1 makes the server push to me, and tapping that push opens
        // the details screen.
        LegacySupport.post("TripAcceptOrReject", "driver_id", "1", "custpickid", AppState.custPickId, "mode", "ACCEPT");
        Acceptpage details = tap(pushes(api, me), Acceptpage.class);
        await("driver", () -> "Carlos".equals(text(details, R.id.pickmeat)));
        assertEquals("2920401010", text(details, R.id.customermessage));
        click(details, R.id.customermessage);
        // Tapping the number asks for confirmation; only the positive button dials.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("tel:2920401010", LegacyDriverJobsTest.dialled());
        click(details, R.id.accept);
        open(Mapviewcustomer.class);
        // Tracking counts as live once the map's driver latitude, a String, equals the server's
        // position of the driver.
        await("driver on the map", () -> String.valueOf(carlos.lat).equals(Mapviewcustomer.driverLatitude));
        click(details, R.id.cancel);
        press(dialog("Would you like to cancel the taxi"), AlertDialog.BUTTON_POSITIVE);
        await("called off", () -> "Your taxi request has been called off".equals(text(details, R.id.message)));
        assertEquals("cancelled", api.pickups.get(0).status);

        // With the driver's card set to "0", the rating screen must hide its credit-card question.
        carlos.card = "0";
        AppState.custPickId = LegacySupport.request(api, me);
        LegacySupport.post("TripAcceptOrReject", "driver_id", "1", "custpickid", AppState.custPickId, "mode", "ACCEPT");
        LegacySupport.post("TriggerCustomerFeedback", "custpickid", AppState.custPickId);
        Customerrating rating = tap(pushes(api, me), Customerrating.class);
        await("card question hidden", () -> rating.creditCardYesButton.getVisibility() == View.INVISIBLE);
        ((RadioButton) rating.findViewById(R.id.good)).setChecked(true);
        ((RadioButton) rating.findViewById(R.id.ontimeyes)).setChecked(true);
        // The assertion expects these two answers to be stored on the driver as the single rating
        // 5.
        click(rating, R.id.submit);
        dialog("Thanks for Your feedback!");
        assertEquals(Arrays.asList(5), carlos.ratings);
    }
}
