/*
 * Shared constants used across the app: analytics and Parse keys, the SMS service number, locale
 * codes, analytics event names, keys for passing vehicle, zone and ticket data, keys for Parse
 * fields, and one time period. All are static finals, so they are inlined wherever they are used.
 */
package com.fenlalor.DubaiMParking.utils;

public class Const {

    public static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";

    /**
     * SMSReceiver checks whether the sender address contains this text, so an address with a
     * prefix in front of it still matches.
     */
    public static final String NUMBER_OF_SERVICE = "7275";

    /**
     * ParkingSharedPreferences.getLanguage returns this when no language has been saved.
     */
    public static final String EN_LOCALE = "en_GB";

    public static final String AR_LOCALE = "ar_AE";

    public static final String NEW_PARKING_EVENT = "New Parking";
    public static final String NEW_ZONE_EVENT = "Add new Zone";
    public static final String NEW_CAR_EVENT = "Add new car";

    public static final String KEY_VEHICLE = "vehicle";
    public static final String KEY_ZONE = "zone";
    public static final String KEY_TIME = "time";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_PRICE = "price";
    public static final String KEY_CARNUMBER = "carnumber";
    public static final String KEY_NAME = "name";
    public static final String KEY_DESCRIPTION = "description";

    /**
     * Parse Constants
     */

    public static final String PARSE_APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
    public static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";

    public static final String CUSTOM_DATE_KEY = "CustomDate";

    public static final String DAY_KEY = "day";

    /**
     * Same value as KEY_NAME and NAME_KEY; DESCRIPTION_KEY likewise equals KEY_DESCRIPTION.
     */
    public static final String NAME_KEY = "name";

    public static final String START_DATE_KEY = "startDate";

    public static final String END_DATE_KEY = "endDate";

    public static final String DESCRIPTION_KEY = "description";


    public static final String NEW_ZONE_KEY = "NewZone";

    public static final String CREATE_AT_KEY = "createdAt";

    /**
     * 15 * 60 * 1000 = 900000 milliseconds, which is fifteen minutes; the L suffix makes the
     * result a long.
     */
    public static final long EXTEND_OFFER_PERIOD = 15*60*1000L;
}
