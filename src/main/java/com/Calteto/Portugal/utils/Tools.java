/*
 * Converts between clock strings, milliseconds and whole percentages for progress display, and
 * checks connectivity. Only isNetworkAvailable and convertToMilliSeconds use the context an
 * instance holds; the rest are static.
 */
package com.Calteto.Portugal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class Tools {

    private final Context context;

    public Tools(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * "hh:mm" to milliseconds: "00:05" is 5 minutes, "01:30" an hour and a half.
     */
    public long convertToMilliSeconds(String duration) {
        String[] parts = duration.split(":");
        // Only the first two parts are read, so "01:30:45" also gives 90 minutes, and a string
        // without a colon throws.
        return (Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60 * 1000;
    }

    /**
     * A track length "mm:ss" or "hh:mm:ss" in milliseconds.
     */
    public static long calculateTime(String duration) {
        long seconds = 0;
        for (String part : duration.trim().split(":")) {
            // Each part shifts the total by 60: "1:02:03" gives (1*60+2)*60+3 = 3723 s, so any
            // number of parts works.
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds * 1000;
    }

    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        // Multiplying first and then truncating: 59,999 of 120,000 ms gives 49.
        return (int) (currentDuration * 100 / totalDuration);
    }

    public static long getSeekFromPercentage(int percentage, long totalDuration) {
        // Multiplying first keeps small totals exact: 50 percent of 3 ms gives 150/100 = 1.
        return totalDuration * percentage / 100;
    }

    public static String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / (1000 * 60 * 60);
        long minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (milliseconds % (1000 * 60)) / 1000;
        // Hours appear only when nonzero: 3,723,000 ms gives "1:02:03", and 65,000 ms gives
        // "1:05".
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
