/*
 * Drives the settings screen of ParkingActivity through the base class helpers and checks what
 * each setting leaves behind: the stored preference, the selected buttons and the screen that
 * follows. Language switches go through switchLanguage, which expects the activity to finish and
 * restart itself with a clear-top intent, then builds that restart by hand. The GPS test compares
 * location listener counts around a fresh start. The clearing test follows a confirmation and then
 * a progress dialog through to zeroed zone rows.
 */
package com.fenlalor.DubaiMParking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalor.DubaiMParking.activities.InfoActivity;
import com.fenlalor.DubaiMParking.activities.ParkingActivity;
import com.fenlalor.DubaiMParking.model.Zone;
import com.fenlalor.DubaiMParking.utils.ParkingSharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

public class SettingsTest extends AppTestBase {

    /**
     * Returns the same activity, so a call can wrap startParking().get() and hand the screen on in
     * one expression.
     */
    private ParkingActivity openSettings(ParkingActivity activity) {
        clickMenu(activity, R.id.SettingsMenu);
        return activity;
    }

    /** Switches the language on the settings screen and starts what it asks for. */
    private ParkingActivity switchLanguage(ParkingActivity activity, int button) throws Exception {
        click(activity, button);
        // A language change must end the current screen; without the finish, the restart below
        // would leave two main screens.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Masks out only the clear-top bit, so other flags on the intent do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The restarted screen is a new instance; the old one stays finishing and is not used for
        // later clicks.
        ParkingActivity restarted = Robolectric.buildActivity(ParkingActivity.class, next).setup().get();
        // Lets background work started by the new screen finish before the caller reads its
        // labels.
        waitForTasks();
        return restarted;
    }

    private static String text(ParkingActivity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    @Test
    public void arabicAndBackRestartTheMainScreenInThatLanguage() throws Exception {
        ParkingActivity english = openSettings(startParking().get());
        assertTrue(english.findViewById(R.id.englButton).isSelected());
        ParkingActivity arabic = switchLanguage(english, R.id.arButton);
        // The stored language is a locale code: ar_AE here and en_GB after switching back.
        assertEquals("ar_AE", ParkingSharedPreferences.getInstance(app).getLanguage());
        assertEquals("المنطقة", text(arabic, R.id.zone_label));

        openSettings(arabic);
        assertTrue(arabic.findViewById(R.id.arButton).isSelected());
        // Clicking the language already in use must do nothing: no finish and no restart intent,
        // as the next two asserts check.
        click(arabic, R.id.arButton);
        assertFalse(arabic.isFinishing());
        assertNull(shadowOf(arabic).getNextStartedActivity());

        ParkingActivity back = switchLanguage(arabic, R.id.englButton);
        assertEquals("en_GB", ParkingSharedPreferences.getInstance(app).getLanguage());
        assertEquals("Zone", text(back, R.id.zone_label));
    }

    @Test
    public void gpsOffIsStoredShownAndAsksForNoLocation() throws Exception {
        ParkingActivity activity = openSettings(startParking().get());
        // GPS starts on by default, so the off click is a real change.
        assertTrue(activity.findViewById(R.id.onButton).isSelected());
        click(activity, R.id.offButton);
        assertFalse(ParkingSharedPreferences.getInstance(app).getGpsPermission());
        assertTrue(activity.findViewById(R.id.offButton).isSelected());
        assertFalse(activity.findViewById(R.id.onButton).isSelected());

        ShadowLocationManager location =
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The count is taken before the new start; an equal count afterwards means the new screen
        // registered no location listener while GPS is off.
        int listening = location.getLocationUpdateListeners().size();
        ParkingActivity next = openSettings(startParking().get());
        assertEquals(listening, location.getLocationUpdateListeners().size());
        assertTrue(next.findViewById(R.id.offButton).isSelected());
    }

    @Test
    public void clearingZoneLocationsAsksThenZeroesEveryZone() throws Exception {
        // Two zones with set coordinates give the clear step rows to reset; any zone left nonzero
        // fails the loop below.
        db.createZone("212B", "");
        db.createZone("311A", "");
        for (Zone zone : db.getAllZones()) {
            db.updateZoneLocation(zone.getId(), 25.2, 55.3);
        }
        ParkingActivity activity = openSettings(startParking().get());
        click(activity, R.id.clear_zones_location);
        assertEquals(app.getString(R.string.clear_gps_location), dialogMessage());
        confirm();
        // The latest dialog after confirming is the progress dialog of the background clear, which
        // must be gone once the tasks have run.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitForTasks();
        assertFalse(progress.isShowing());
        for (Zone zone : db.getAllZones()) {
            assertEquals(0.0, zone.getLat(), 0);
            assertEquals(0.0, zone.getLon(), 0);
            // The fix count is reset along with latitude and longitude.
            assertEquals(0, zone.getCount());
        }
    }

    @Test
    public void infoOpensTheInfoPage() throws Exception {
        ParkingActivity activity = startParking().get();
        clickMenu(activity, R.id.InfoButton);
        Intent next = shadowOf(activity).getNextStartedActivity();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, next).setup().get();
        ViewGroup content = (ViewGroup) info.findViewById(android.R.id.content);
        // Relies on the info layout nesting: the first child of the content view is a group whose
        // first child is the page text.
        TextView page = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(app.getString(R.string.info_page), page.getText().toString());
    }
}
