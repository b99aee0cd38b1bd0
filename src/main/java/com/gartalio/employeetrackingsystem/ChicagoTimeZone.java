package com.gartalio.employeetrackingsystem;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * All times the program stores and shows are in America/Chicago.
 */
public class ChicagoTimeZone {

    private static final ZoneId ZONE_ID = ZoneId.of("America/Chicago");
    private static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter READABLE_FORMAT = DateTimeFormatter.ofPattern("MMMM d, yyyy hh:mm:ss a z");

    public static ZoneId getZoneId() {
        return ZONE_ID;
    }

    /** Now, as "yyyy-MM-dd HH:mm:ss". */
    public static String getChicagoTimeDate() {
        return ZonedDateTime.now(ZONE_ID).format(TIMESTAMP_FORMAT);
    }

    /** The given moment, as "yyyy-MM-dd HH:mm:ss". */
    public static String formatTimestamp(Long epochMillis) {
        return Instant.ofEpochMilli(epochMillis).atZone(ZONE_ID).format(TIMESTAMP_FORMAT);
    }

    /** The given moment as text for a dialog, for example "March 4, 2026 05:12:09 PM CST". */
    public static String convertToReadableCST(Long epochMillis) {
        return Instant.ofEpochMilli(epochMillis).atZone(ZONE_ID).format(READABLE_FORMAT);
    }
}
