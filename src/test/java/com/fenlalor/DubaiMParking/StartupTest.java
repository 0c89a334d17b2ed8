/*
 * Covers the app start and the keeping of the user's choices across starts. The splash screen
 * hides its action bar and, after a delay, finishes and starts ParkingActivity with
 * ParkingFragment in its parking frame. When the main screen goes away, the ids of the chosen
 * vehicle and zone are written to preferences, and the next start restores them into the
 * application object.
 */
package com.fenlalor.DubaiMParking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fenlalor.DubaiMParking.activities.ParkingActivity;
import com.fenlalor.DubaiMParking.fragments.ParkingFragment;
import com.fenlalor.DubaiMParking.model.Vehicle;
import com.fenlalor.DubaiMParking.model.Zone;
import com.fenlalor.DubaiMParking.utils.ParkingSharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartupTest extends AppTestBase {

    @Test
    public void splashOpensTheMainScreenAfterTwoSeconds() throws Exception {
        StartupActivity splash = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertFalse(splash.getSupportActionBar().isShowing());
        assertFalse(splash.isFinishing());

        // Sleeps past the two-second delay in real time, then idle runs the due work on the main
        // looper; the extra half second keeps the check from racing the timer.
        Thread.sleep(2500);
        idle();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ParkingActivity.class.getName(), next.getComponent().getClassName());

        ParkingActivity main = Robolectric.buildActivity(ParkingActivity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.parking_frame)
                instanceof ParkingFragment);
    }

    @Test
    public void vehicleAndZoneAreSavedOnPauseAndRestoredAtTheNextStart() throws Exception {
        db.createVehicle(".A123", "Family car");
        db.createZone("318C", "Mall");
        Vehicle vehicle = db.getVehicleByLn(".A123");
        Zone zone = db.getZoneByCode("318C");
        app.setVehicleChecked(vehicle);
        app.setZoneChecked(zone);

        // Going through pause, stop and destroy is what writes the ids; the asserts read them
        // straight from preferences.
        startParking().pause().stop().destroy();
        ParkingSharedPreferences prefs = ParkingSharedPreferences.getInstance(app);
        assertEquals(vehicle.getId(), prefs.getVehicleId());
        assertEquals(zone.getId(), prefs.getZoneId());

        // Clearing the in-memory choices makes the next start depend only on the stored ids.
        app.setVehicleChecked(null);
        app.setZoneChecked(null);
        ActivityController<ParkingActivity> next = startParking();
        assertEquals(vehicle.getId(), app.getVehicleChecked().getId());
        assertEquals(zone.getId(), app.getZoneChecked().getId());
        TextView shown = (TextView) next.get().findViewById(R.id.vechicle_id);
        // The stored plate ".A123" is shown without its leading dot, followed by the vehicle name.
        assertEquals("A123 Family car", shown.getText().toString());
    }
}
