package com.fenlalor.DubaiMParking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fenlalor.DubaiMParking.activities.ParkingActivity;
import com.fenlalor.DubaiMParking.databases.DatabaseHelper;
import com.fenlalor.DubaiMParking.databases.DatabaseManager;
import com.fenlalor.DubaiMParking.fragments.ParkingFragment;
import com.fenlalor.DubaiMParking.model.History;
import com.fenlalor.DubaiMParking.utils.ParkingSharedPreferences;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.parse.Parse;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Runs each test in the app as the manifest declares it, and resets the static state that
 * outlives a test inside one Robolectric sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static final TimeZone ZONE = TimeZone.getDefault();

    protected AppCore app;
    protected DatabaseManager db;

    @Before
    public void setUpApp() {
        app = (AppCore) RuntimeEnvironment.getApplication();
        db = new DatabaseManager(app);
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    @After
    public void resetStatics() throws Exception {
        waitForTasks();
        TimeZone.setDefault(ZONE);
        OpenHelperManager.releaseHelper();
        setStatic(DatabaseHelper.class, "mInstance", null);
        setStatic(ParkingSharedPreferences.class, "mInstance", null);
        setStatic(ParkingFragment.class, "instance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        // Parse.destroy() fails on its command cache here: reset what initialize set instead.
        setStatic(Parse.class, "eventuallyQueue", null);
        Object core = call(Class.forName("com.parse.ParseCorePlugins"), null, "getInstance");
        call(core.getClass(), core, "reset");
        call(Class.forName("com.parse.ParsePlugins"), null, "reset");
    }

    private static Object call(Class<?> type, Object target, String name) throws Exception {
        Method method = type.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Makes the local time now the given weekday and time of this week, through the default time
     * zone, which the app's Calendar reads. The epoch time stays real.
     */
    protected static void setLocalTime(int dayOfWeek, int hour, int minute) {
        Calendar local = Calendar.getInstance(ZONE);
        long now = local.getTimeInMillis();
        local.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        local.set(Calendar.HOUR_OF_DAY, hour);
        local.set(Calendar.MINUTE, minute);
        local.set(Calendar.SECOND, 0);
        local.set(Calendar.MILLISECOND, 0);
        int offset = (int) (local.getTimeInMillis() + ZONE.getOffset(local.getTimeInMillis()) - now);
        TimeZone.setDefault(new SimpleTimeZone(offset, "Test"));
    }

    /** Waits for the AsyncTasks queued so far, then runs what they posted to the main thread. */
    protected static void waitForTasks() throws Exception {
        FutureTask<Void> marker = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(60, TimeUnit.SECONDS);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the main screen as StartupActivity does, once its background queries have ended. */
    protected ActivityController<ParkingActivity> startParking() throws Exception {
        ActivityController<ParkingActivity> controller =
                Robolectric.buildActivity(ParkingActivity.class).setup();
        waitForTasks();
        return controller;
    }

    protected static void clickMenu(SherlockFragmentActivity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    protected static void touch(SherlockFragmentActivity activity, int viewId) {
        activity.findViewById(viewId).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    protected static void click(SherlockFragmentActivity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    protected static void type(SherlockFragmentActivity activity, int viewId, String text) {
        ((EditText) activity.findViewById(viewId)).setText(text);
        idle();
    }

    protected static ListView tapRow(SherlockFragmentActivity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        list.performItemClick(null, position, 0);
        idle();
        return list;
    }

    protected static void click(View root, int viewId) {
        root.findViewById(viewId).performClick();
        idle();
    }

    /** The message of the dialog shown last, for comparing with a string resource. */
    protected String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected static void clickDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    /** Delivers a location fix from the GPS provider. */
    protected void locate(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        idle();
    }

    /** A History row of the stored vehicle and zone with these codes, not yet stored. */
    protected History history(String plate, String zoneCode) {
        History history = new History();
        history.setVehicle(db.getVehicleByLn(plate));
        history.setZone(db.getZoneByCode(zoneCode));
        return history;
    }

    /** Asserts that the last SMS sent went to the service number with this text. */
    protected static void assertTexted(String body) {
        ShadowSmsManager.TextSmsParams sms =
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("7275", sms.getDestinationAddress());
        assertEquals(body, sms.getText());
    }

    protected static void confirm() {
        clickDialog(AlertDialog.BUTTON_POSITIVE);
    }
}
