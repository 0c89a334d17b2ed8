/*
 * Static helpers: split a license number into its first character and the rest, format today's
 * date as yyyy-MM-dd, and price a ticket from a zone code and a number of hours.
 */
package com.fenlalor.DubaiMParking.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

    public static final String[] getStringsWithLicenseNumber(String ln){
        // Splits after the first character, so ".A12" gives {".", "A12"}; an empty string throws.
        return new String[]{ln.substring(0,1),ln.substring(1)};
    }

    public static String getDateInServerFormat(){
        Date dt = Calendar.getInstance().getTime();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(dt);
    }

    public static float getTicketPrice(String zone, int nrH){

        float price = 0f;
        // B, S and F are checked first, so a code containing both B and A uses this table; hours
        // outside 1 to 4 leave the price at 0.
        if (zone.contains("B")||zone.contains("S")||zone.contains("F")) {
            switch (nrH){
                case 1: price=2f;break;
                case 2: price=4f;break;
                case 3: price=5f;break;
                case 4: price=7f;break;
            }
        } else if (zone.contains("A")||zone.contains("E")||zone.length()==3){
            switch (nrH){
                case 1: price=2f;break;
                case 2: price=5f;break;
                case 3: price=8f;break;
                case 4: price=11f;break;
            }
        } else {
            // Any other zone costs 2 per hour, so 3 hours gives 6; there is no cap on the hours
            // here.
            price = 2*nrH;
        }
        return price;
    }
}
