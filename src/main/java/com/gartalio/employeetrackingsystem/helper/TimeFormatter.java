/*
 * Turns a count of minutes into a short hours-and-minutes label.
 */
package com.gartalio.employeetrackingsystem.helper;

public class TimeFormatter {

    public static String formatMinutesToHourMinute(long totalMinutes) {
        if (totalMinutes < 0) return "0";

        // For example, 125 gives "2 Hrs 5 Min", 120 gives "2 Hrs", 45 gives "45 Min" and 0 gives
        // "0 Min".
        long hours = totalMinutes / 60;
        long minutes = totalMinutes % 60;

        if (hours > 0 && minutes > 0) {
            return hours + " Hrs " + minutes + " Min";
        } else if (hours > 0) {
            return hours + " Hrs";
        } else {
            return minutes + " Min";
        }
    }
}
