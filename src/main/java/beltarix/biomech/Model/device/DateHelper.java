/*
 * Converts date and time strings between dotted, hyphenated and colon-separated forms, reorders
 * date parts by the "dateFormat" value in the default shared preferences, and does plain
 * arithmetic on hour-minute-second strings. Each method works only on its arguments and that
 * preference, so the class keeps no state between calls. Splits index parts 0 to 2 without
 * checking their count, so inputs need three parts.
 */
package beltarix.biomech.Model.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    // Joins the parts as second-third-first with hyphens
    private String joinRotatedParts(String[] parts) {
        // For ["2021", "11", "04"] this gives "11-04-2021"; any part after the third is dropped.
        return parts[1] + "-" + parts[2] + "-" + parts[0];
    }

    // Joins the parts in reverse order with hyphens
    private String joinReversedParts(String[] parts) {
        // For ["2021", "11", "04"] this gives "04-11-2021".
        return parts[2] + "-" + parts[1] + "-" + parts[0];
    }

    // Converts a "yyyy.MM.dd HH.mm.ss" formatted string into a Date object
    public Date parseDate(String dateString) {
        try {
            // Month is MM and minutes mm, and the time uses dots, so "2023.03.18 14.05.09" parses
            // while "2023.03.18 14:05:09" goes to the catch.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH.mm.ss", Locale.ENGLISH);
            return sdf.parse(dateString);
        } catch (ParseException e) {
            Log.e("DateGenerator.java", "createDateFromString: " + e.toString());
            // Failure yields the epoch (time 0) rather than null, so callers cannot tell a bad
            // string from that instant.
            return new Date(0);
        }
    }

    // Reorders the date parts for the "us" or "eu" preference, joined by hyphens
    public String formatDateByPreference(String input, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset preference reads as empty and falls through to returning the input unchanged.
        String formatPref = prefs.getString("dateFormat", "");

        String[] parts = null;

        // When the input holds both "-" and ".", the dot split runs last and wins; with neither,
        // parts stays null, so the "us" and "eu" branches need one of them.
        if (input.contains("-")) {
            parts = input.split("-");
        }
        if (input.contains(".")) {
            // split takes a regular expression, hence the escaped dot; a bare "." would match
            // every character.
            parts = input.split("\\.");
        }

        if (formatPref.equals("us")) {
            // For "2023.03.18" the us order gives "03-18-2023" and eu gives "18-03-2023".
            return parts[1] + "-" + parts[2] + "-" + parts[0];
        } else if (formatPref.equals("eu")) {
            return parts[2] + "-" + parts[1] + "-" + parts[0];
        } else {
            return input;
        }
    }

    // Converts "18-03-2023" to ["2023", "03", "18"]
    public String[] reverseDateParts(String date) {
        String[] parts = date.split("-");
        // Needs at least three parts; a fourth or later part is ignored.
        return new String[]{parts[2], parts[1], parts[0]};
    }

    // Replaces "-" or ":" separators with "."
    public String normalizeToDots(String date) {
        // Only the first three parts survive, so "2023-03-18-x" becomes "2023.03.18"; a string
        // with neither "-" nor ":" comes back as given.
        if (date.contains("-")) {
            String[] parts = date.split("-");
            return parts[0] + "." + parts[1] + "." + parts[2];
        }
        // A time such as "14:05:09" becomes "14.05.09", the time form parseDate reads.
        if (date.contains(":")) {
            String[] parts = date.split(":");
            return parts[0] + "." + parts[1] + "." + parts[2];
        }
        if (date.contains("\\.")) {
            return date;
        }
        return date;
    }

    // Same as normalizeToDots
    public String normalizeToDotsAlt(String date) {
        if (date.contains("-")) {
            String[] parts = date.split("-");
            return parts[0] + "." + parts[1] + "." + parts[2];
        }
        if (date.contains(":")) {
            String[] parts = date.split(":");
            return parts[0] + "." + parts[1] + "." + parts[2];
        }
        if (date.contains("\\.")) {
            return date;
        }
        return date;
    }

    // Calculates the time difference in seconds between two time strings
    public Double timeDifferenceSeconds(String start, String end) {
        // Each argument picks its own separator, so "10:05:30" and "11-00-00" can be mixed.
        String[] startParts = start.contains(":") ? start.split(":") : start.split("-");
        String[] endParts = end.contains(":") ? end.split(":") : end.split("-");

        double hourDiff = Double.parseDouble(endParts[0]) - Double.parseDouble(startParts[0]);
        double minuteDiff = Double.parseDouble(endParts[1]) - Double.parseDouble(startParts[1]);
        double secondDiff = Double.parseDouble(endParts[2]) - Double.parseDouble(startParts[2]);

        // Parts are subtracted one by one and then combined, so negative part differences cancel:
        // "10:05:30" to "11:00:00" gives (1 × 60 − 5) × 60 − 30 = 3270. An end before the start
        // gives a negative result; nothing wraps past midnight.
        return (hourDiff * 60 + minuteDiff) * 60 + secondDiff;
    }

    // Seconds from timeB to timeA ("HH:mm:ss"); returns 1 when timeA is empty
    public int secondsBetween(String timeA, String timeB) {
        // Only timeA is checked; an empty timeB still reaches parseInt and throws
        // NumberFormatException.
        if (timeA.equals("")) {
            return 1;
        }
        int hours = Integer.parseInt(timeA.split(":")[0]);
        int minutes = Integer.parseInt(timeA.split(":")[1]);
        int seconds = Integer.parseInt(timeA.split(":")[2]);
        int hoursB = Integer.parseInt(timeB.split(":")[0]);
        int minutesB = Integer.parseInt(timeB.split(":")[1]);
        int secondsB = Integer.parseInt(timeB.split(":")[2]);

        // For timeA "10:00:05" and timeB "09:59:50": (−59 + 1 × 60) × 60 + (5 − 50) = 15.
        return ((minutes - minutesB) + (hours - hoursB) * 60) * 60 + (seconds - secondsB);
    }

    // Converts a number of seconds to HH:mm:ss format
    public String formatMillisAsTime(int totalSeconds) {
        // The input must stay at or below 2,147,483 seconds for the millisecond product to fit in
        // an int.
        int millisecondsRemaining = totalSeconds * 1000;
        int seconds = (millisecondsRemaining / 1000) % 60;
        int minutes = (millisecondsRemaining / (1000 * 60)) % 60;
        // Hours wrap modulo 24, so 3725 prints "01:02:05" and 90000 prints "01:00:00".
        int hours = (millisecondsRemaining / (1000 * 60 * 60)) % 24;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    // Reorders the date parts for the "us" or "eu" preference, joined by hyphens
    public String convertDateByPreference(String input, Context context) {
        // Gives the same result as formatDateByPreference for every input, reaching it through the
        // two join helpers.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String order = prefs.getString("dateFormat", "");

        String[] parts = null;

        if (input.contains("-")) {
            parts = input.split("-");
        }
        if (input.contains(".")) {
            parts = input.split("\\.");
        }

        if (order.equals("us")) {
            // For "2023.03.18" the us order gives "03-18-2023".
            return joinRotatedParts(parts);
        } else if (order.equals("eu")) {
            return joinReversedParts(parts);
        } else {
            return input;
        }
    }
}
