/*
 * Buys parking tickets on the main screen and checks the whole path: the price question, the text
 * message, the history row and the parked-state preferences. Other tests cover the free-time
 * question, the mandatory vehicle and zone, the rating prompt after the third ticket and the zone
 * suggestion from a location fix. Each test starts on a Wednesday at 10:00 local time, with
 * vehicle ".A123" and zone "212B" chosen in the application object. Prices are checked as the
 * exact confirmation text that priceMessage builds from the string resources.
 */
package com.fenlalor.DubaiMParking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.fenlalor.DubaiMParking.activities.ParkingActivity;
import com.fenlalor.DubaiMParking.model.History;
import com.fenlalor.DubaiMParking.model.Vehicle;
import com.fenlalor.DubaiMParking.model.Zone;
import com.fenlalor.DubaiMParking.utils.ParkingSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TicketTest extends AppTestBase {

    /**
     * Rows created in the setup, reused by tests that compare ids or clear the choice and set it
     * again.
     */
    private Vehicle vehicle;
    private Zone zone;

    @Before
    public void chooseVehicleAndZone() {
        // A paid time, so send goes straight to the price question unless a test moves the clock.
        setLocalTime(Calendar.WEDNESDAY, 10, 0);
        db.createVehicle(".A123", "Car");
        db.createZone("212B", "Souk");
        vehicle = db.getVehicleByLn(".A123");
        zone = db.getZoneByCode("212B");
        app.setVehicleChecked(vehicle);
        app.setZoneChecked(zone);
    }

    /**
     * Rebuilds the confirmation text from three message parts joined with the tariff, the hours
     * and the total, each separated by a space, then the currency text; for 212B at two hours this
     * gives tariff 4.0 and total 4.3.
     */
    private String priceMessage(String tariff, int hours, String total) {
        return app.getString(R.string.confirmation_msg1) + " " + tariff + " "
                + app.getString(R.string.confirmation_msg2) + " " + hours + " "
                + app.getString(R.string.confirmation_msg3) + " " + total + " "
                + app.getString(R.string.aed_text);
    }

    @Test
    public void ticketIsTextedRecordedAndItsFixLocatesTheZone() throws Exception {
        ParkingActivity activity = startParking().get();
        // Selects an hour button with touch rather than click; picking two hours must unselect the
        // one-hour button.
        touch(activity, R.id.btn_2h);
        assertTrue(activity.findViewById(R.id.btn_2h).isSelected());
        assertFalse(activity.findViewById(R.id.btn_1h).isSelected());
        click(activity, R.id.send_btn);
        assertEquals(priceMessage("4.0", 2, "4.3"), dialogMessage());
        confirm();

        // The text sent is the plate without its dot, the zone code and the hours: "A123 212B 2".
        assertTexted("A123 212B 2");
        List<History> histories = db.getAllHistories();
        assertEquals(1, histories.size());
        History history = histories.get(0);
        assertEquals(zone.getId(), history.getZone().getId());
        assertEquals(vehicle.getId(), history.getVehicle().getId());
        assertEquals(2, history.getDuration());
        assertEquals(4.3f, history.getPrice(), 0.0001f);
        // Compared at minute precision against the current time, so the check can fail if a minute
        // boundary passes between buying and this line.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy HH:mm").format(new Date()), history.getDate());
        ParkingSharedPreferences prefs = ParkingSharedPreferences.getInstance(app);
        assertEquals(vehicle.getId(), prefs.getParkedVehicleId());
        assertEquals("212B", prefs.getParkedZone());
        assertEquals(1, prefs.getNrTicketsBought());

        // The first fix after a ticket is stored on the parked zone and counted, giving a count of
        // 1.
        locate(25.2, 55.3);
        Zone located = db.getZoneById(zone.getId());
        assertEquals(25.2, located.getLat(), 1e-9);
        assertEquals(55.3, located.getLon(), 1e-9);
        assertEquals(1, located.getCount());
    }

    @Test
    public void sendWithoutAVehicleOrAZoneAsksForBoth() throws Exception {
        app.setVehicleChecked(null);
        ActivityController<ParkingActivity> controller = startParking();
        click(controller.get(), R.id.send_btn);
        assertEquals(app.getString(R.string.ln_and_zone_mandatory), dialogMessage());

        app.setVehicleChecked(vehicle);
        app.setZoneChecked(null);
        // Pause and resume make the screen reread the choices changed in the application object.
        controller.pause().resume();
        click(controller.get(), R.id.send_btn);
        assertEquals(app.getString(R.string.ln_and_zone_mandatory), dialogMessage());
        // Neither attempt may reach the SMS manager.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void freeTimesAskFirstAndYesGoesOnToThePrice() throws Exception {
        ParkingActivity activity = startParking().get();
        // Free times found by these cases: all of Friday, and on Monday before 7:45, from 13:00 to
        // 15:44 and from 21:00; so Monday 7:45 to 12:59 and 15:45 to 20:59 are paid.
        int[][] times = { // day, hour, minute, 1 when free
                {Calendar.FRIDAY, 10, 0, 1}, {Calendar.MONDAY, 7, 44, 1},
                {Calendar.MONDAY, 7, 45, 0}, {Calendar.MONDAY, 15, 44, 1},
                {Calendar.MONDAY, 15, 45, 0}, {Calendar.MONDAY, 6, 59, 1},
                {Calendar.MONDAY, 8, 0, 0}, {Calendar.MONDAY, 12, 59, 0},
                {Calendar.MONDAY, 13, 0, 1}, {Calendar.MONDAY, 20, 59, 0},
                {Calendar.MONDAY, 21, 0, 1}};
        String free = app.getString(R.string.no_need_to_pay);
        for (int[] time : times) {
            setLocalTime(time[0], time[1], time[2]);
            click(activity, R.id.send_btn);
            String at = time[0] + " " + time[1] + ":" + time[2];
            // On a paid time the latest dialog is the price question, which differs from the free
            // text; the day, hour and minute label a failing case.
            assertEquals(at, time[3] == 1, free.equals(dialogMessage()));
        }
        // The last case, Monday 21:00, is free; saying yes moves on to the price of the default
        // hour: 2.0 plus 0.30 gives 2.3.
        confirm();
        assertEquals(priceMessage("2.0", 1, "2.3"), dialogMessage());
    }

    @Test
    public void totalIsTheZonesTariffPlusThirtyFils() throws Exception {
        ActivityController<ParkingActivity> controller = startParking();
        // Each row is zone code, hours, tariff and total; for example, 211A for 3 hours costs 8.0,
        // or 8.3 with the 0.30 added. Index 0 of buttons is a placeholder, so the hour count
        // indexes its button directly.
        Object[][] cases = {{"211A", 3, "8.0", "8.3"}, {"21C", 4, "11.0", "11.3"},
                {"113C", 3, "6.0", "6.3"}, {"117S", 4, "7.0", "7.3"}};
        int[] buttons = {0, R.id.btn_1h, R.id.btn_2h, R.id.btn_3h, R.id.btn_4h};
        for (Object[] c : cases) {
            db.createZone((String) c[0], "");
            app.setZoneChecked(db.getZoneByCode((String) c[0]));
            // The screen reads the newly chosen zone only after pause and resume.
            controller.pause().resume();
            touch(controller.get(), buttons[(Integer) c[1]]);
            click(controller.get(), R.id.send_btn);
            assertEquals(priceMessage((String) c[2], (Integer) c[1], (String) c[3]),
                    dialogMessage());
        }
    }

    @Test
    public void thirdTicketAsksForARating() throws Exception {
        ParkingActivity activity = startParking().get();
        String rate = app.getString(R.string.rate_app_text);
        for (int ticket = 1; ticket <= 3; ticket++) {
            click(activity, R.id.send_btn);
            confirm();
            // Only the confirm of the third ticket leaves the rating question as the latest
            // dialog.
            assertEquals(ticket == 3, rate.equals(dialogMessage()));
        }
        // Accepting the rating opens the app's store page through an ACTION_VIEW intent.
        confirm();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.fenlalor.DubaiMParking", market.getDataString());
    }

    @Test
    public void aFixWithinFiftyMetresOfAKnownZoneSuggestsIt() throws Exception {
        // Gives the zone a known spot while no zone is chosen, so only a fix can pick it.
        db.updateZoneLocation(zone.getId(), 25.2, 55.3);
        app.setZoneChecked(null);
        ActivityController<ParkingActivity> far = startParking();
        // 0.001 degrees of latitude is about 111 m, too far away: nothing is chosen and no
        // suggestion shows.
        locate(25.201, 55.3); // about 111 m
        assertNull(app.getZoneChecked());
        assertEquals(View.GONE, far.get().findViewById(R.id.text_suggestion).getVisibility());
        far.pause().stop().destroy();

        ParkingActivity near = startParking().get();
        // 0.0003 degrees is about 33 m, within fifty metres: the zone is chosen, shown with its
        // description and named on the send button.
        locate(25.2003, 55.3); // about 33 m
        assertEquals(zone.getId(), app.getZoneChecked().getId());
        assertEquals(View.VISIBLE, near.findViewById(R.id.text_suggestion).getVisibility());
        assertEquals("212B Souk", ((TextView) near.findViewById(R.id.zone_id)).getText().toString());
        assertNotEquals(-1, ((TextView) near.findViewById(R.id.send_btn)).getText().toString()
                .indexOf("212B"));
    }
}
