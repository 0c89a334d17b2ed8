/*
 * Drives parking extension from an incoming SMS. Before marks a stored vehicle and zone as parked,
 * receiveSms broadcasts a built PDU, and the tests check the extend panel, the SMS sent on
 * confirm, the History row written and the stored SMS time stamp. A message from 9717275 with both
 * phrases shows the panel, while messages missing a phrase or sent from 4455 do not. On a later
 * start the panel shows only while the stored time stamp is recent.
 */
package com.fenlalor.DubaiMParking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.android.internal.telephony.GsmAlphabet;
import com.fenlalor.DubaiMParking.activities.ParkingActivity;
import com.fenlalor.DubaiMParking.model.History;
import com.fenlalor.DubaiMParking.utils.ParkingSharedPreferences;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class ExtendTest extends AppTestBase {

    /**
     * Holds both phrases together: the expiry notice and the offer to reply.
     */
    private static final String EXPIRY = "Parking 212B: the ticket will expire on 16/12 15:00. "
            + "Extension only possible within the same zone. Reply with Y to extend.";

    private ParkingSharedPreferences prefs;

    /**
     * Runs before startParking, so the screen opens with a vehicle and zone already parked.
     */
    @Before
    public void parkedEarlier() {
        prefs = ParkingSharedPreferences.getInstance(app);
        db.createVehicle(".A123", "Car");
        db.createZone("212B", "");
        prefs.setParkedVehicleId(db.getVehicleByLn(".A123").getId());
        prefs.setParkedZone("212B");
    }

    /** Broadcasts an incoming SMS as the phone does: one SMS-DELIVER PDU in 7-bit GSM. */
    private void receiveSms(String sender, String body) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[] {0x00, 0x04, (byte) sender.length(), (byte) 0x81});
        // Digits are packed two per byte, with the first digit in the low nibble, and an odd count
        // is padded with F. For example, 9717275 becomes 9717275F and is written as 0x79, 0x71,
        // 0x72, 0xF5.
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4
                    | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(new byte[] {0x00, 0x00, 0x62, 0x21, 0x61, 0x41, 0x00, 0x00, 0x00});
        pdu.write(GsmAlphabet.stringToGsm7BitPacked(body));
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The pdus extra holds one byte array per PDU. Here there is a single PDU.
        sms.putExtra("pdus", new Object[] {pdu.toByteArray()});
        app.sendBroadcast(sms);
        idle();
    }

    @Test
    public void expirySmsOffersOneHourMoreForTheParkedVehicle() throws Exception {
        ParkingActivity activity = startParking().get();
        View panel = activity.findViewById(R.id.extend_layout);
        assertEquals(View.GONE, panel.getVisibility());

        receiveSms("9717275", EXPIRY);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Receiving the SMS stores its time, which the window for showing the panel again counts
        // from.
        assertTrue(prefs.getSmsTimeStamp() > 0);
        click(activity, R.id.extend_btn);
        assertEquals(app.getString(R.string.extend_msg_confirmation), dialogMessage());
        confirm();

        // The plate goes out without its leading dot, followed by the zone and one hour.
        assertTexted("A123 212B 1");
        List<History> histories = db.getAllHistories();
        assertEquals(1, histories.size());
        assertEquals(1, histories.get(0).getDuration());
        // The extension is stored as a one-hour History row for the parked vehicle and zone.
        assertEquals(2.3f, histories.get(0).getPrice(), 0.0001f);
        assertEquals("212B", histories.get(0).getZone().getZoneCode());
        assertEquals(prefs.getParkedVehicleId(), histories.get(0).getVehicle().getId());
        assertEquals(View.GONE, panel.getVisibility());
        // Extending hides the panel and resets the stored time stamp to 0.
        assertEquals(0L, prefs.getSmsTimeStamp());
        // The next location fix is saved as the position of the extended zone.
        locate(25.2, 55.3);
        assertEquals(25.2, db.getZoneByCode("212B").getLat(), 1e-9);
    }

    @Test
    public void aMessageLackingAPhraseOrFromAnotherSenderShowsNoPanel() throws Exception {
        ParkingActivity activity = startParking().get();
        receiveSms("7275", "The ticket will expire on 16/12 15:00.");
        receiveSms("7275", "Extension only possible within the same zone. Reply with Y to extend.");
        receiveSms("4455", EXPIRY);
        assertEquals(View.GONE, activity.findViewById(R.id.extend_layout).getVisibility());
        assertEquals(0L, prefs.getSmsTimeStamp());
    }

    @Test
    public void panelShowsAgainOnlyWithinFifteenMinutesOfTheSms() throws Exception {
        // At 14 minutes old the panel shows and at 16 it does not, so the limit lies between the
        // two. Each start reads the stored time stamp afresh.
        prefs.setSmsTimeStamp(System.currentTimeMillis() - 14 * 60 * 1000);
        ParkingActivity recent = startParking().get();
        assertEquals(View.VISIBLE, recent.findViewById(R.id.extend_layout).getVisibility());

        prefs.setSmsTimeStamp(System.currentTimeMillis() - 16 * 60 * 1000);
        ParkingActivity old = startParking().get();
        assertEquals(View.GONE, old.findViewById(R.id.extend_layout).getVisibility());
    }
}
