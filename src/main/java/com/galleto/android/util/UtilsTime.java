/*
 * Static time helpers: numeric ids, two stopwatch timers, formatting of java.sql.Timestamp values
 * into display strings, parsing of "yyyy-MM-dd HH:mm:ss" and "MMM dd, yyyy HH:mm:ss" text back
 * into Timestamps, and calendar arithmetic. Every formatter and parser uses Locale.US and the
 * device's default time zone. The display methods return "" for a null Timestamp, and the
 * string-based ones pass convertTextToTimestamp's result (null on failure) into them. The
 * stopwatches keep their start marks in static fields, and each read restarts its own timer.
 */
package com.galleto.android.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class UtilsTime {
    /**
     * Seeded once with the epoch milliseconds at class load. getUniqueId returns that value and
     * then bumps it, so calls give T, T+1, T+2 and can run ahead of the real clock; synchronized
     * keeps two threads from getting the same number.
     */
    static long currentTime = Calendar.getInstance().getTime().getTime();
    static long start = 0;
    static long startChance = 0;
    public static synchronized long getUniqueId() {
        return (long) currentTime++;
    }

    public static int getRNDIdFromDate(){

        // This will try to create a unique ID based on a date.

        Calendar calendar = Calendar.getInstance();
        // The terms count tenths of a second since the start of the base year, using 365-day
        // years. Example: 13:05:07.450 adds 13*36000 + 5*600 + 7*10 + 450/100 = 468000 + 3000 + 70
        // + 4 = 471074. A random value from 0 to 99,999,999 is then added on top in int
        // arithmetic.
        int addMeUp = (calendar.get(calendar.YEAR) - 2010) * 365 * 24 * 36000;
                addMeUp += calendar.get(calendar.DAY_OF_YEAR) * 24 * 36000;
                addMeUp += calendar.get(calendar.HOUR_OF_DAY) * 36000;
                addMeUp += calendar.get(calendar.MINUTE) * 600;
                addMeUp += calendar.get(calendar.SECOND) * 10;
                addMeUp += calendar.get(calendar.MILLISECOND) / 100;
                int randomData = (int)(Math.random()*100000000);

        return addMeUp + randomData;
    }

    /**
     * Starts the timer that getEndTime reads.
     */
    public static void setBeginTime(){
        start = System.currentTimeMillis();



    }

    /**
     * Seconds since the last getChanceTime call (e.g. 1500 ms -> 1.5), printed to standard error;
     * the call then restarts its own mark. startChance begins at 0, so the first call measures
     * from the epoch.
     */
    public static float getChanceTime(String customMessage){

        long end = System.currentTimeMillis();

        long diff = end-startChance;

        float seconds = ((diff / 1000F));
        System.err.println("CHANCE TIME: " + customMessage + " " + seconds);
        startChance = System.currentTimeMillis();
        return seconds;

    }

    /**
     * Seconds since setBeginTime or the previous getEndTime, which it restarts. Returns the same
     * "message seconds" text that verbose prints to standard error.
     */
    public static String getEndTime(String customMessage, boolean verbose){

        long end = System.currentTimeMillis();

        long diff = end-start;

        float seconds = ((diff / 1000F));
        if (verbose){
            System.err.println(customMessage + " " + seconds);
        }

        start = System.currentTimeMillis();

        return (customMessage + " " + seconds);

    }

    public static String getEndTime(String customMessage){

        return getEndTime(customMessage,true);
    }


    /**
     * dateFormat is a SimpleDateFormat pattern; Locale.US gives English month and weekday names,
     * and a null Timestamp gives "".
     */
    public static String timestampToDisplayDate(Timestamp convertMe, String dateFormat){
        String displayDate = "";

        if(convertMe != null){

            SimpleDateFormat displayFormatter = new SimpleDateFormat(dateFormat, java.util.Locale.US);
            Date holder = new Date(convertMe.getTime());

            displayDate = displayFormatter.format(holder);
        }

        return displayDate;
    }

    public static String timestampToDisplayDate(Timestamp convertMe){

        return timestampToDisplayDate(convertMe,"yyyy-MM-dd");
    }

    public static String timestampToFancyDisplayDate(Timestamp convertMe){

        return timestampToDisplayDate(convertMe,"MMM dd, yyyy");
    }

    /**
     * The pattern "MMM dd, EEE" gives the abbreviated month, the day of month and the abbreviated
     * weekday.
     */
    public static String timestampToGridDisplayDate(Timestamp convertMe){
        String displayDate = "";

        if(convertMe != null){

            SimpleDateFormat displayFormatter = new SimpleDateFormat("MMM dd, EEE", java.util.Locale.US);
            Date holder = new Date(convertMe.getTime());

            displayDate = displayFormatter.format(holder);
        }

        return displayDate;
    }
    /**
     * Expects "yyyy-MM-dd HH:mm:ss" text and shows only the day and short month ("dd MMM");
     * unparsable text gives "".
     */
    public static String timestampStringToAbbrDisplayDate(String convertMe){

        String displayDate = "";

        Timestamp myTimestamp = UtilsTime.convertTextToTimestamp(convertMe);

        displayDate = timestampToDisplayDate(myTimestamp,"dd MMM");

        return displayDate;
    }

    public static String timestampStringToFancyDisplayDate(String convertMe){

        String displayDate = "";

        Timestamp myTimestamp = UtilsTime.convertTextToTimestamp(convertMe);

        displayDate = timestampToFancyDisplayDate(myTimestamp);

        return displayDate;
    }



    /**
     * Current moment as "yyyy-MM-dd HH:mm:ss", with 24-hour time.
     */
    public static String getTodaysDateAndTime(){

        return timestampToDisplayDate(new Timestamp(Calendar.getInstance().getTime().getTime()),"yyyy-MM-dd HH:mm:ss");
    }

    public static Timestamp getTodaysDateAsTimestamp(){

        return new Timestamp(Calendar.getInstance().getTime().getTime());
    }

    public static long currentTimeInMilliseconds(){

        return Calendar.getInstance().getTime().getTime();
    }


    /**
     * month is zero-based here, as in Calendar.MONTH, and is shifted by one before parsing, so
     * month 0 is written as "1". Fields are not zero-padded, which the numeric parser accepts.
     */
    public static Timestamp convertValuesToTimestamp(short year, short month, short day, short hour, short minute, short second){

        return convertTextToTimestamp(String.valueOf(year) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(day) + " "
                + String.valueOf(hour) + ":" + String.valueOf(minute) + ":" + String.valueOf(second));

    }

    /**
     * Unlike convertValuesToTimestamp, month is written as given, so it is read as 1-based. A
     * parse failure leaves null, and calling getTime on it throws NullPointerException.
     */
    public static long convertTimeValuesToLong(short year, short month, short day, short hour, short minute, short second){

        return convertTextToTimestamp(String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day) + " "
               + String.valueOf(hour) + ":" + String.valueOf(minute) + ":" + String.valueOf(second)).getTime();

    }

    /**
     * Hours are read as 0-23 ("HH"). Returns null on a parse failure, which callers like
     * timestampToDisplayDate turn into "".
     */
    public static Timestamp convertTextToTimestamp(String convertMe){

        Timestamp newTimestamp = null;

        try {

            // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
            // failing; month 13 becomes January of the following year.
            SimpleDateFormat displayFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
            Date holder = displayFormatter.parse(convertMe);

            newTimestamp = new Timestamp(holder.getTime());

        } catch (ParseException e) {
            // The failure appears in the log only when UtilsMisc debug logging is on.
            UtilsMisc.displayInLog("Time Convert Failure", convertMe);
        }

        return newTimestamp;
    }

    public static Timestamp convertFancyTextToTimestamp(String convertMe){

        Timestamp newTimestamp = null;

        try {

            // Reads English short month names ("Jan" to "Dec") through Locale.US, and text without
            // the time part fails to parse.
            SimpleDateFormat displayFormatter = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", java.util.Locale.US);
            Date holder = displayFormatter.parse(convertMe);

            newTimestamp = new Timestamp(holder.getTime());

        } catch (ParseException e) {
            UtilsMisc.displayInLog("Time Convert Failure", convertMe);
        }

        return newTimestamp;
    }


    /**
     * Walks back one day at a time until the weekday matches, and returns the input's moment
     * unchanged when it already does. desiredDayOfWeek must be a Calendar constant from SUNDAY (1)
     * to SATURDAY (7); any other value never matches and the loop does not end.
     */
    public static Timestamp getPreDateBasedOnDay(Timestamp convertMe, int desiredDayOfWeek){

        Calendar newDate = GregorianCalendar.getInstance();
        newDate.setTimeInMillis(convertMe.getTime());

        int currentDay = newDate.get(Calendar.DAY_OF_WEEK);

        while (currentDay != desiredDayOfWeek){

            // roll on DAY_OF_YEAR wraps within the same year, so on day 1 the year is rolled back
            // first. The next roll then takes day 1 to the last day (365 or 366) of the
            // now-earlier year.
            if (newDate.get(Calendar.DAY_OF_YEAR) == 1) {
                newDate.roll(Calendar.YEAR,-1);
            }

            newDate.roll(Calendar.DAY_OF_YEAR, -1);
            currentDay = newDate.get(Calendar.DAY_OF_WEEK);
        }

        Timestamp retVal = new Timestamp(newDate.getTimeInMillis());

        return retVal;

    }

    /**
     * Compares the calendar year and day-of-year in the default time zone, so the time of day is
     * ignored: 00:01 and 23:59 of the same date give true.
     */
    public static boolean isSameDay(Timestamp date1, Timestamp date2) {

        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();

        calendar1.setTime(date1);
        calendar2.setTime(date2);

        return (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&

                calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Takes 1-based months (1 = January), unlike Calendar.MONTH; values outside 1–12 give "Invalid
     * month".
     */
    public static String convertIntegerToMonth(int monthInt){
        String month="Invalid month";

        switch(monthInt) {

            case 1:  month="January";
                break;
            case 2:  month="February";
                break;
            case 3:  month="March";
                break;
            case 4:  month="April";
                break;
            case 5:  month="May";
                break;
            case 6:  month="June";
                break;
            case 7:  month="July";
                break;
            case 8:  month="August";
                break;
            case 9:  month="September";
                break;
            case 10: month="October";
                break;
            case 11: month="November";
                break;
            case 12: month="December";
                break;
        }

        return month;
    }
}
