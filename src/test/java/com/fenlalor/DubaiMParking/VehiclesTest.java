/*
 * Works the vehicle list reached from the main screen. It covers adding Dubai plates from a letter
 * and a number, adding non-Dubai plates as free text, choosing a row, editing, deleting with
 * history, and refusing plates with a missing part. Dubai plates are stored as a dot, the
 * upper-cased letter and the number (".A12345"), and the main screen shows them without the dot,
 * followed by the name. The chosen vehicle lives in the application object and its id in
 * preferences, and the tests check both after each change.
 */
package com.fenlalor.DubaiMParking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlalor.DubaiMParking.activities.ParkingActivity;
import com.fenlalor.DubaiMParking.model.History;
import com.fenlalor.DubaiMParking.model.Vehicle;
import com.fenlalor.DubaiMParking.utils.ParkingSharedPreferences;

import org.junit.Test;

public class VehiclesTest extends AppTestBase {

    /**
     * Opens the list by clicking the vehicle area of a fresh main screen; the returned activity
     * hosts the list.
     */
    private ParkingActivity openVehicles() throws Exception {
        ParkingActivity activity = startParking().get();
        click(activity, R.id.vehicle_layout);
        return activity;
    }

    private static String text(ParkingActivity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    @Test
    public void addsADubaiPlateChoosesItAndEditsIt() throws Exception {
        // A second vehicle, so the list has two rows and the new plate is found at row 1.
        db.createVehicle(".B1", "");
        ParkingActivity activity = openVehicles();
        clickMenu(activity, R.id.AddMenu);
        // A lower-case letter is stored in upper case, as the lookup of ".A12345" shows.
        type(activity, R.id.license_l, "a");
        type(activity, R.id.license_n, "12345");
        type(activity, R.id.vehicle_name, "Family");
        clickMenu(activity, R.id.SaveMenu);
        Vehicle saved = db.getVehicleByLn(".A12345");
        assertEquals("Family", saved.getName());

        ListView list = tapRow(activity, R.id.vehicles_list_view, 1);
        assertEquals(2, list.getCount());
        assertEquals(saved.getId(), app.getVehicleChecked().getId());
        // The chosen row is drawn with the opaque colour 0xFF00BFFF.
        assertEquals(0xFF00BFFF, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());

        clickMenu(activity, R.id.EditMenu);
        // Editing splits the stored plate back into its letter and number fields.
        assertEquals("A", text(activity, R.id.license_l));
        assertEquals("12345", text(activity, R.id.license_n));
        type(activity, R.id.license_n, "54321");
        clickMenu(activity, R.id.SaveMenu);
        // Changing only the number keeps the name and the row id.
        assertEquals("Family", db.getVehicleById(saved.getId()).getName());
        assertEquals(".A54321", db.getVehicleById(saved.getId()).toString());

        InputMethodManager keyboard =
                (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard first, so the next check proves that going home hides it.
        keyboard.showSoftInput(activity.findViewById(R.id.vehicles_list_view), 0);
        clickMenu(activity, android.R.id.home);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertEquals("A54321 Family", text(activity, R.id.vechicle_id));
    }

    @Test
    public void addsAndEditsANonDubaiPlate() throws Exception {
        ParkingActivity activity = openVehicles();
        clickMenu(activity, R.id.AddMenu);
        click(activity, R.id.addNonDubaiPlateNumberButton);
        type(activity, R.id.license_number, "AD 4521");
        type(activity, R.id.vehicle_name, "Trip");
        clickMenu(activity, R.id.SaveMenu);
        Vehicle saved = db.getVehicleByLn("AD 4521");
        assertEquals("Trip", saved.getName());
        // A plate typed in the non-Dubai field is stored as typed, without the dot.
        assertFalse(saved.isDubaiPlate());

        clickMenu(activity, android.R.id.home);
        tapRow(activity, R.id.vehicles_list_view, 0);
        clickMenu(activity, R.id.EditMenu);
        assertEquals("AD 4521", text(activity, R.id.license_number));
        type(activity, R.id.vehicle_name, "Work");
        clickMenu(activity, R.id.SaveMenu);
        assertEquals("Work", db.getVehicleById(saved.getId()).getName());
        // Editing the chosen vehicle also updates the copy held in the application object, and
        // saving returns to the list.
        assertEquals("Work", app.getVehicleChecked().getName());
        assertTrue(activity.findViewById(R.id.vehicles_list_view).isShown());
    }

    @Test
    public void deletingTheLastVehicleRemovesItsHistoryAndForgetsIt() throws Exception {
        db.createVehicle(".C77", "");
        db.createZone("311A", "");
        History history = history(".C77", "311A");
        db.createHistory(history);
        // Stores the vehicle's id as the chosen one, so the delete must also reset it to 0.
        ParkingSharedPreferences.getInstance(app).setVehicleId(history.getVehicle().getId());

        ParkingActivity activity = openVehicles();
        // With a single vehicle, delete acts on it after the confirmation question.
        clickMenu(activity, R.id.DeleteMenu);
        assertEquals(app.getString(R.string.confirmation_question), dialogMessage());
        confirm();
        assertTrue(db.getAllVehicles().isEmpty());
        assertTrue(db.getAllHistories().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_no_vehicles).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.vehicles_list_view).getVisibility());
        assertNull(app.getVehicleChecked());
        // Both the in-memory choice and the stored id are cleared when the chosen vehicle goes.
        assertEquals(0, ParkingSharedPreferences.getInstance(app).getVehicleId());
    }

    @Test
    public void anEmptyPlateIsRefused() throws Exception {
        ParkingActivity activity = openVehicles();
        clickMenu(activity, R.id.AddMenu);
        type(activity, R.id.license_l, "A");
        clickMenu(activity, R.id.SaveMenu);
        assertEquals(app.getString(R.string.vehicle_field_mandatory), dialogMessage());
        ((EditText) activity.findViewById(R.id.license_l)).setText("");
        // The letter is now empty, so this save has a number only.
        type(activity, R.id.license_n, "123");
        clickMenu(activity, R.id.SaveMenu);
        assertEquals(app.getString(R.string.vehicle_field_mandatory), dialogMessage());

        // A non-Dubai plate with only a name is refused too, and none of the three attempts leaves
        // a row.
        click(activity, R.id.addNonDubaiPlateNumberButton);
        type(activity, R.id.vehicle_name, "Nameless");
        clickMenu(activity, R.id.SaveMenu);
        assertEquals(app.getString(R.string.vehicle_field_mandatory), dialogMessage());
        assertTrue(db.getAllVehicles().isEmpty());
    }

    @Test
    public void deleteOrEditWithNothingSelectedSaysSo() throws Exception {
        ParkingActivity activity = openVehicles();
        // An empty list shows the no-vehicles text, and delete and edit answer with the empty-list
        // message instead of acting.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_no_vehicles).getVisibility());
        clickMenu(activity, R.id.DeleteMenu);
        assertEquals(app.getString(R.string.empty_list_text), dialogMessage());
        clickMenu(activity, R.id.EditMenu);
        assertEquals(app.getString(R.string.empty_list_text), dialogMessage());
    }
}
