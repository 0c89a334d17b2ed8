/*
 * Watches incoming SMS for the parking service's expiry notice. It decodes the first PDU and
 * lower-cases its body. When the sender contains Const.NUMBER_OF_SERVICE and the body contains
 * both phrases, it posts an SmsEvent on the default EventBus and saves the current time through
 * ParkingSharedPreferences.
 */
package com.fenlalor.DubaiMParking.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.fenlalor.DubaiMParking.events.SmsEvent;

import de.greenrobot.event.EventBus;

public class SMSReceiver extends BroadcastReceiver {

    /**
     * Both phrases are lowercase because the message body is lower-cased before it is matched.
     */
    private static final String TIME_EXPIRE_1 = "extension only possible within the same zone. reply with y to extend";
    private static final String TIME_EXPIRE_2 = "the ticket will expire on";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle myBundle = intent.getExtras();
        SmsMessage[] messages = null;

        Object [] pdus = (Object[]) myBundle.get("pdus");
        // Only the first PDU is decoded, so text carried in later parts of a multi-part message is
        // not matched.
        messages = new SmsMessage[1];
        messages[0] = SmsMessage.createFromPdu((byte[])pdus[0]);

        String number = messages[0].getOriginatingAddress();
        String message = messages[0].getMessageBody().toLowerCase();

        if(number.contains(Const.NUMBER_OF_SERVICE)&&message.contains(TIME_EXPIRE_1)
                             &&message.contains(TIME_EXPIRE_2)){

            EventBus.getDefault().post(new SmsEvent());
            ParkingSharedPreferences.getInstance(context).setSmsTimeStamp(System.currentTimeMillis());

        }
    }
}
