/*
 * Checks the app against a running local Parse server. Each test writes rows with the master key,
 * then starts the main screen so that its startup queries read those rows, and asserts on the
 * database and on AppCore. Every row made through put is recorded and deleted after the test, so
 * later tests do not see it. The server address comes from the parse_server string, and the key
 * comes from backend/config.json.
 */
package com.fenlalor.DubaiMParking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlalor.DubaiMParking.activities.ParkingActivity;
import com.fenlalor.DubaiMParking.model.CustomDate;
import com.fenlalor.DubaiMParking.model.Zone;
import com.fenlalor.DubaiMParking.utils.Const;

import org.junit.After;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Needs the local Parse server running: backend/backend.sh start. */
public class BackendTest extends AppTestBase {

    /**
     * Paths of the form classes/Name/objectId for the rows this test created. removeRows deletes
     * each one.
     */
    private final List<String> rows = new ArrayList<String>();

    /** Puts a row in with the master key, as the backend's owner does. */
    private void put(String className, String json) throws Exception {
        String reply = request("POST", "classes/" + className, json);
        // The new row's id is cut from the JSON reply with a regex. A reply without an id fails
        // the test and shows the reply as the message.
        Matcher id = Pattern.compile("\"objectId\":\"([^\"]+)\"").matcher(reply);
        assertTrue(reply, id.find());
        rows.add("classes/" + className + "/" + id.group(1));
    }

    @After
    public void removeRows() throws Exception {
        for (String row : rows) {
            request("DELETE", row, null);
        }
    }

    private String request(String method, String path, String json) throws Exception {
        // The config is read again on every request. The key comes from the first "masterKey":
        // "..." pair, which must have exactly one space after the colon.
        String config = new String(Files.readAllBytes(Paths.get("backend/config.json")),
                StandardCharsets.UTF_8);
        Matcher masterKey = Pattern.compile("\"masterKey\": \"([^\"]+)\"").matcher(config);
        masterKey.find();
        HttpURLConnection http = (HttpURLConnection) new URL(
                app.getString(R.string.parse_server) + path).openConnection();
        http.setRequestMethod(method);
        http.setRequestProperty("X-Parse-Application-Id", Const.PARSE_APPLICATION_ID);
        http.setRequestProperty("X-Parse-Master-Key", masterKey.group(1));
        if (json != null) {
            http.setRequestProperty("Content-Type", "application/json");
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // With \A as the delimiter, next() returns the whole body as one token, and an empty body
        // gives "". An error status makes getInputStream throw, which fails the test.
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }

    /** A CustomDate row for the local day of its start, from now plus the given hours. */
    private void customDate(int fromHours, int toHours) throws Exception {
        long now = System.currentTimeMillis();
        // The hours are multiplied as a long. For example, 48 hours is 172800000 ms ahead of now.
        Date start = new Date(now + fromHours * 3600000L);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The day is formatted in the default zone, which setLocalTime may have shifted. The start
        // and end are sent as Parse Date objects in UTC.
        put("CustomDate", "{\"day\":\"" + new SimpleDateFormat("yyyy-MM-dd").format(start)
                + "\",\"startDate\":{\"__type\":\"Date\",\"iso\":\"" + iso.format(start)
                + "\"},\"endDate\":{\"__type\":\"Date\",\"iso\":\""
                + iso.format(new Date(now + toHours * 3600000L)) + "\"}}");
    }

    @Test
    public void newZonesReachTheDatabaseAndLocalCodesStay() throws Exception {
        // 777Q has a description and 888R has none. 111A is expected to exist locally already, and
        // after startup it must still appear once, with mode 0 and an empty description, so the
        // server row neither duplicates it nor overwrites it. Server zones come in with mode 1.
        put("NewZone", "{\"name\":\"777Q\",\"description\":\"Airport\"}");
        put("NewZone", "{\"name\":\"888R\"}");
        put("NewZone", "{\"name\":\"111A\",\"description\":\"From the server\"}");
        startParking();
        Zone airport = db.getZoneByCode("777Q");
        assertEquals("Airport", airport.getDescription());
        assertEquals(1, airport.getMode());
        assertEquals("", db.getZoneByCode("888R").getDescription());
        int local = 0;
        for (Zone zone : db.getAllZones()) {
            local += zone.getZoneCode().equals("111A") ? 1 : 0;
        }
        assertEquals(1, local);
        assertEquals("", db.getZoneByCode("111A").getDescription());
        assertEquals(0, db.getZoneByCode("111A").getMode());
    }

    @Test
    public void todaysCustomDatesReachTheApp() throws Exception {
        setLocalTime(Calendar.WEDNESDAY, 10, 0);
        // The first range surrounds now and should load. The second starts two days later, on
        // another day, and should be left out.
        customDate(-1, 1);
        customDate(48, 49);
        long now = System.currentTimeMillis();
        startParking();
        assertTrue(app.isCustomDate());
        int ours = 0;
        for (CustomDate date : app.getDates()) {
            assertTrue(date.getStartDate() < now + 24 * 3600000L);
            // A date counts as ours when both of its ends lie within 5 seconds of now minus and
            // plus one hour. The slack covers the gap between this now and the one read inside
            // customDate.
            ours += Math.abs(date.getStartDate() - (now - 3600000L)) < 5000
                    && Math.abs(date.getEndDate() - (now + 3600000L)) < 5000 ? 1 : 0;
        }
        assertEquals(1, ours);
    }

    @Test
    public void aCustomDateDecidesWhetherSendAsksToPay() throws Exception {
        db.createVehicle(".A1", "");
        db.createZone("212B", "");
        app.setVehicleChecked(db.getVehicleByLn(".A1"));
        app.setZoneChecked(db.getZoneByCode("212B"));
        String free = app.getString(R.string.no_need_to_pay);

        // On Friday, with a range that covers now, Send asks to confirm a paid ticket. On
        // Wednesday, with the only range an hour ahead, Send says no payment is needed. So the
        // ranges decide the outcome, not the weekday.
        setLocalTime(Calendar.FRIDAY, 10, 0);
        customDate(-1, 1);
        ParkingActivity holdsNow = startParking().get();
        click(holdsNow, R.id.send_btn);
        assertTrue(dialogMessage().startsWith(app.getString(R.string.confirmation_msg1)));

        // The first range is deleted before the second start, so that start sees only the later
        // range. The list is cleared so that After does not delete those rows again.
        removeRows();
        rows.clear();
        setLocalTime(Calendar.WEDNESDAY, 10, 0);
        customDate(1, 2);
        ParkingActivity later = startParking().get();
        click(later, R.id.send_btn);
        assertEquals(free, dialogMessage());
    }
}
