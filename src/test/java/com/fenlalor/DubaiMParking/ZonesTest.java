/*
 * Works the zone list reached from the main screen. The predefined zones from the zones_array
 * resource are seeded on first opening behind a progress dialog, and the list can be filtered by
 * code prefix, extended with user zones, edited, and pruned of user zones only. Loading and saving
 * run as background tasks, so each step that changes the list waits for them before reading it.
 * Choosing a row sets the zone in the application object and highlights it, and the tests check
 * that this choice survives list reloads and filters.
 */
package com.fenlalor.DubaiMParking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlalor.DubaiMParking.activities.ParkingActivity;
import com.fenlalor.DubaiMParking.model.Zone;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class ZonesTest extends AppTestBase {

    /**
     * Waits for the seeding, so the returned list is complete.
     */
    private ParkingActivity openZones() throws Exception {
        ParkingActivity activity = startParking().get();
        click(activity, R.id.zone_layout);
        waitForTasks();
        return activity;
    }

    /**
     * Reads every adapter item through getCount, including rows not drawn on screen.
     */
    private static List<String> listed(ParkingActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.zone_list);
        List<String> codes = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            codes.add(((Zone) list.getItemAtPosition(i)).getZoneCode());
        }
        return codes;
    }

    /** The code of the row drawn highlighted, or null when none is. */
    private static String highlighted(ParkingActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.zone_list);
        // Looks only at rows laid out as children, so a chosen row scrolled out of view reads as
        // null. The colour equals 0xFF00BFFF, the same highlight used for vehicles.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((ColorDrawable) row.getBackground()).getColor() == Color.rgb(0, 191, 255)) {
                return ((TextView) row.findViewById(R.id.zone_serie)).getText().toString();
            }
        }
        return null;
    }

    /**
     * Saving reloads the list in the background, and the wait covers that reload before callers
     * check the highlight.
     */
    private static void addZone(ParkingActivity activity, String code) throws Exception {
        clickMenu(activity, R.id.AddMenu);
        type(activity, R.id.zone_code, code);
        clickMenu(activity, R.id.SaveMenu);
        waitForTasks();
    }

    @Test
    public void predefinedZonesAreSeededOnceAndSearchedByPrefix() throws Exception {
        ParkingActivity activity = startParking().get();
        click(activity, R.id.zone_layout);
        // The latest dialog right after the click is the seeding progress dialog; it must close
        // once the tasks finish.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitForTasks();
        assertFalse(progress.isShowing());
        String[] predefined = app.getResources().getStringArray(R.array.zones_array);
        assertEquals(predefined.length, listed(activity).size());
        assertEquals("111A", listed(activity).get(0));

        type(activity, R.id.searchChar, "21");
        // A prefix match: "21" keeps 211A, 212B, 213C and 21C, and the expected order is plain
        // string order, where '3' sorts before 'C'.
        assertEquals(List.of("211A", "212B", "213C", "21C"), listed(activity));

        clickMenu(activity, android.R.id.home);
        click(activity, R.id.zone_layout);
        waitForTasks();
        // Opening the list a second time must not seed again, so the zone count still equals the
        // resource array length.
        assertEquals(predefined.length, db.getAllZones().size());
    }

    @Test
    public void addsAUserZone() throws Exception {
        ParkingActivity activity = openZones();
        clickMenu(activity, R.id.AddMenu);
        type(activity, R.id.zone_code, "999X");
        type(activity, R.id.zone_description, "Home");
        clickMenu(activity, R.id.SaveMenu);
        waitForTasks();
        Zone added = db.getZoneByCode("999X");
        assertEquals("Home", added.getDescription());
        // Mode 1 is what a zone added by the user gets.
        assertEquals(1, added.getMode());
        assertTrue(listed(activity).contains("999X"));
    }

    @Test
    public void editsAZonesDescription() throws Exception {
        ParkingActivity activity = openZones();
        ListView list = tapRow(activity, R.id.zone_list, listed(activity).indexOf("212B"));
        assertEquals("212B", app.getZoneChecked().getZoneCode());
        clickMenu(activity, R.id.EditMenu);
        assertEquals("212B", ((TextView) activity.findViewById(R.id.zone_code))
                .getText().toString());
        type(activity, R.id.zone_description, "Souk");
        clickMenu(activity, R.id.SaveMenu);
        waitForTasks();
        assertEquals("Souk", db.getZoneByCode("212B").getDescription());
        list = (ListView) activity.findViewById(R.id.zone_list);
        // Finds the position again after the reload, since the list view is fetched anew.
        assertEquals("Souk", ((Zone) list.getItemAtPosition(listed(activity).indexOf("212B")))
                .getDescription());
    }

    @Test
    public void deletesAUserZoneWithItsHistoryAndSelectsTheFirst() throws Exception {
        // Seeds the predefined zones directly, so 111A exists and leads the list before the screen
        // opens.
        db.createIfNotExistZones();
        db.createZone("999X", "Home");
        db.createVehicle(".A1", "");
        // A history row tied to the zone, which the delete must remove along with it.
        db.createHistory(history(".A1", "999X"));

        ParkingActivity activity = openZones();
        tapRow(activity, R.id.zone_list, listed(activity).indexOf("999X"));
        clickMenu(activity, R.id.DeleteMenu);
        assertEquals(app.getString(R.string.confirmation_question), dialogMessage());
        confirm();
        assertNull(db.getZoneByCode("999X"));
        assertTrue(db.getAllHistories().isEmpty());
        assertFalse(listed(activity).contains("999X"));
        // After the chosen zone is deleted, the first listed zone, 111A, becomes the choice.
        assertEquals("111A", app.getZoneChecked().getZoneCode());
        type(activity, R.id.searchChar, "99");
        // The search must not find the deleted zone either.
        assertFalse(listed(activity).contains("999X"));
    }

    @Test
    public void predefinedZonesStayAndAZoneNeedsACode() throws Exception {
        ParkingActivity activity = openZones();
        // Row 0 is the predefined 111A, which delete refuses with the zone_cant_remove message.
        tapRow(activity, R.id.zone_list, 0);
        clickMenu(activity, R.id.DeleteMenu);
        assertEquals(app.getString(R.string.zone_cant_remove), dialogMessage());
        assertNotNull(db.getZoneByCode("111A"));

        int zones = db.getAllZones().size();
        clickMenu(activity, R.id.AddMenu);
        type(activity, R.id.zone_description, "No code");
        clickMenu(activity, R.id.SaveMenu);
        assertEquals(app.getString(R.string.zone_field_mandatory), dialogMessage());
        // A zone with a description but no code is refused, and the count stays unchanged.
        assertEquals(zones, db.getAllZones().size());
    }

    @Test
    public void theChosenZoneStaysWhenTheListComesBack() throws Exception {
        ParkingActivity activity = openZones();
        tapRow(activity, R.id.zone_list, listed(activity).indexOf("113C"));
        // Adding a zone reloads the list; the earlier choice must be kept and drawn as highlighted
        // again.
        addZone(activity, "100X");
        assertEquals("113C", app.getZoneChecked().getZoneCode());
        assertEquals("113C", highlighted(activity));

        // With the "11" filter active, the same zone is chosen again and two more zones are added,
        // and each reload must keep the choice.
        type(activity, R.id.searchChar, "11");
        tapRow(activity, R.id.zone_list, listed(activity).indexOf("113C"));
        addZone(activity, "377D");
        addZone(activity, "378D");
        assertEquals("113C", app.getZoneChecked().getZoneCode());
        assertEquals("113C", highlighted(activity));
    }
}
