/*
 * Compares the current local hour and minute with two "HH:mm" bounds, all as minutes since
 * midnight.
 */
package com.sp.sdk.utils;

import java.util.Calendar;

public class TimeUtils {
    /**
     * Whether now lies between start and end ("HH:mm", ends included); a start after the end spans
     * midnight.
     */
    public static boolean isCurrentInTimeScope(String start, String end) {
        Calendar now = Calendar.getInstance();
        int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int from = minutes(start);
        int to = minutes(end);
        // With 22:00 and 06:00, from is 1320 and to is 360, so 23:30 (1410) counts as inside.
        return from <= to ? current >= from && current <= to : current >= from || current <= to;
    }

    private static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }
}
