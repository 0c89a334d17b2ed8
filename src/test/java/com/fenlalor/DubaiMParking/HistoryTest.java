/*
 * Exercises the History screen as the user reaches it from the main screen's menu. Tickets are
 * stored directly as History rows dated relative to now. openHistory starts the main screen,
 * clicks the History item and builds HistoryActivity from the intent that was started. The tests
 * check the week, month and all tabs with their newest-first order and totals, deleting one row or
 * all rows after a confirm dialog, and parking again from a tapped row.
 */
package com.fenlalor.DubaiMParking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlalor.DubaiMParking.activities.HistoryActivity;
import com.fenlalor.DubaiMParking.activities.ParkingActivity;
import com.fenlalor.DubaiMParking.model.History;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryTest extends AppTestBase {

    /**
     * Kept so that a test can bring the main screen back after History finishes.
     */
    private ActivityController<ParkingActivity> parking;

    @Before
    public void vehicleAndZone() {
        db.createVehicle(".A1", "");
        db.createZone("212B", "Souk");
    }

    /** A ticket bought the given time and minutes ago, or with the given text as its date. */
    private History ticket(float price, int field, int amount, int minutes) {
        // The date moves back by the given amount of the field, then by the minutes, and negative
        // minutes move it forward. For example, 7 days and -1 minute gives one minute less than a
        // week ago.
        Calendar when = Calendar.getInstance();
        when.add(field, -amount);
        when.add(Calendar.MINUTE, -minutes);
        // Stored as MM/dd/yyyy HH:mm text, so seconds are dropped.
        return ticket(price, new SimpleDateFormat("MM/dd/yyyy HH:mm").format(when.getTime()));
    }

    private History ticket(float price, String date) {
        // Relies on Before having stored .A1 and 212B.
        History history = history(".A1", "212B");
        history.setDuration(1);
        history.setDate(date);
        history.setPrice(price);
        db.createHistory(history);
        return history;
    }

    /** Opens the History screen from the main screen's menu, as the user does. */
    private HistoryActivity openHistory() throws Exception {
        parking = startParking();
        clickMenu(parking.get(), R.id.HistoryButton);
        // The started intent is captured instead of launched. The main screen is then paused and
        // stopped, as a real switch would do.
        Intent next = shadowOf(parking.get()).getNextStartedActivity();
        parking.pause().stop();
        return Robolectric.buildActivity(HistoryActivity.class, next).setup().get();
    }

    private static List<Float> listed(HistoryActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.history_list_view);
        List<Float> prices = new ArrayList<Float>();
        for (int i = 0; i < list.getCount(); i++) {
            prices.add(((History) list.getItemAtPosition(i)).getPrice());
        }
        return prices;
    }

    private static String total(HistoryActivity activity) {
        // Keeps only digits and dots, so padding or words around the number fall away.
        return ((TextView) activity.findViewById(R.id.total_costs)).getText().toString()
                .replaceAll("[^0-9.]", "");
    }

    @Test
    public void weekFirstThenMonthAndAllNewestFirstWithTotals() throws Exception {
        // The tickets are 10, 1 and 40 days old. Week shows the 1-day ticket, month adds the
        // 10-day one and all adds the 40-day one, each list newest first. The totals are 2.3, then
        // 2.3+4.3=6.6, then 6.6+7.3=13.9.
        ticket(4.3f, Calendar.DAY_OF_MONTH, 10, 0);
        ticket(2.3f, Calendar.DAY_OF_MONTH, 1, 0);
        ticket(7.3f, Calendar.DAY_OF_MONTH, 40, 0);
        HistoryActivity activity = openHistory();
        assertTrue(activity.findViewById(R.id.week_history).isSelected());
        assertEquals(List.of(2.3f), listed(activity));
        assertEquals("2.3", total(activity));

        click(activity, R.id.month_history);
        assertTrue(activity.findViewById(R.id.month_history).isSelected());
        assertEquals(List.of(2.3f, 4.3f), listed(activity));
        assertEquals("6.6", total(activity));

        click(activity, R.id.all_history);
        assertEquals(List.of(2.3f, 4.3f, 7.3f), listed(activity));
        assertEquals("13.9", total(activity));
    }

    @Test
    public void deletingOneEntryAsksThenUpdatesListAndTotal() throws Exception {
        ticket(2.3f, Calendar.DAY_OF_MONTH, 1, 0);
        ticket(4.3f, Calendar.DAY_OF_MONTH, 2, 0);
        HistoryActivity activity = openHistory();
        ListView list = (ListView) activity.findViewById(R.id.history_list_view);
        // Row 0 is the newest ticket, 2.3, so only 4.3 remains.
        click(list.getChildAt(0), R.id.delete_this_history);
        assertEquals(app.getString(R.string.delete_history), dialogMessage());
        confirm();
        assertEquals(List.of(4.3f), listed(activity));
        assertEquals("4.3", total(activity));
        assertEquals(1, db.getAllHistories().size());
    }

    @Test
    public void clearingAllAsksThenEmptiesListAndTotal() throws Exception {
        ticket(2.3f, Calendar.DAY_OF_MONTH, 1, 0);
        HistoryActivity activity = openHistory();
        clickMenu(activity, R.id.DeleteMenu);
        assertEquals(app.getString(R.string.clear_history_confirmation), dialogMessage());
        confirm();
        assertTrue(listed(activity).isEmpty());
        // With no rows, the label shows 0.0 padded with a space on each side.
        assertEquals(" 0.0 ", ((TextView) activity.findViewById(R.id.total_costs)).getText());
        assertTrue(db.getAllHistories().isEmpty());
    }

    @Test
    public void anEntryTappedParksAgainWithItsVehicleAndZone() throws Exception {
        History history = ticket(2.3f, Calendar.DAY_OF_MONTH, 1, 0);
        HistoryActivity activity = openHistory();
        ((ListView) activity.findViewById(R.id.history_list_view)).getChildAt(0).performClick();
        assertEquals(app.getString(R.string.select_history_confirmation), dialogMessage());
        confirm();
        // Confirming finishes History. The main screen picks up the row's vehicle and zone when it
        // restarts.
        assertTrue(activity.isFinishing());

        parking.restart().resume();
        assertEquals(history.getZone().getId(), app.getZoneChecked().getId());
        assertEquals("212B Souk",
                ((TextView) parking.get().findViewById(R.id.zone_id)).getText().toString());
        // The vehicle label is the plate without its dot, then a space, then the empty name.
        assertEquals("A1 ",
                ((TextView) parking.get().findViewById(R.id.vechicle_id)).getText().toString());
    }

    @Test
    public void weekAndMonthEndAtTheSameTimeAgoAndSkipAnUndatedRow() throws Exception {
        // Tickets fall just inside and just outside a week (1 and 2) and a month (8 and 4), plus
        // one with an empty date. Week totals 1 and month totals 1+2+8=11. All totals
        // 1+2+4+8+16=31, so the undated row appears only under all.
        ticket(1f, Calendar.DAY_OF_MONTH, 7, -1);
        ticket(2f, Calendar.DAY_OF_MONTH, 7, 1);
        ticket(4f, Calendar.MONTH, 1, 1);
        ticket(8f, Calendar.MONTH, 1, -1);
        ticket(16f, "");
        HistoryActivity activity = openHistory();
        assertEquals("1.0", total(activity));
        click(activity, R.id.month_history);
        assertEquals("11.0", total(activity));
        click(activity, R.id.all_history);
        assertEquals("31.0", total(activity));
        assertEquals(5, listed(activity).size());
    }
}
