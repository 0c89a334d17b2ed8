/*
 * Orders History records newest first. Each call parses both date strings with the pattern
 * MM/dd/yyyy HH:mm and compares the second against the first.
 */
package com.fenlalor.DubaiMParking.utils;

import com.fenlalor.DubaiMParking.model.History;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class HistoryComparator implements Comparator<History> {

    @Override
    public int compare(History lhs, History rhs) {
        String sdate1 = lhs.getDate();
        String sdate2 = rhs.getDate();
        DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        int returnValue = 0;
        try {
            Date date1 = formatter.parse(sdate1);
            Date date2 = formatter.parse(sdate2);
            // The order is reversed on purpose: when rhs is later than lhs the result is positive,
            // so lhs sorts after rhs.
            returnValue = date2.compareTo(date1);

        } catch (ParseException e) { e.printStackTrace(); }
        //newest first
        return returnValue;
    }
}
