/*
 * Formats times, durations and calendar values as display strings and converts between Joda-Time,
 * java.util.Calendar and plain epoch values. Inputs come in several units: some methods take epoch
 * seconds, others milliseconds, so callers must match each method's unit. Day-of-week values
 * follow Calendar numbering (Sunday 1 to Saturday 7); getDayOfWeekFromJoda bridges from Joda's
 * Monday-first numbering, and getDayOfWeekFromString and getDayString convert to and from names.
 * Several builders start from the current instant in a lenient Gregorian chronology and then use
 * Calendar in the default time zone to reset the day and time fields.
 */
package com.jallafen.android.common.utils;

import com.alibaba.fastjson.JSONArray;
import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.lorretor.android.util.NullUtils;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.chrono.GregorianChronology;
import org.joda.time.chrono.LenientChronology;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateUtils {
    /**
     * Input is epoch seconds, scaled to milliseconds; printing in UTC means the calendar date
     * shown does not shift with the device's zone.
     */
    public static String getBirthday(long dateLong) {
        DateTime birthday = new DateTime(dateLong * 1000);
        return DateTimeFormat.forPattern("MM/dd/yyyy").withZoneUTC().print(birthday.getMillis());
    }

    /**
     * Input is epoch milliseconds; the Period's years field gives whole years elapsed until now.
     * The result keeps a leading space, e.g. " 1 year" or " 34 years".
     */
    public static String getAge(long birthDateInMillis) {
        Period period = new Period(DateTimeZone.UTC.convertUTCToLocal(birthDateInMillis), System.currentTimeMillis());
        int ageYears = period.getYears();
        return " " + ageYears + (ageYears == 1 ? " year" : " years");
    }

    //returns the time since something occured
    //input is time as an epoch offset in seconds since Jan 01, 1970
    public static String getNotificationTimeString(long inputTime) {
        // Only the largest nonzero unit is kept. A gap of 1 day 5 hours gives "1 day " followed by
        // " ago ". When every field is zero, only " ago " is returned.
        long inputMillis = 1000*inputTime;
        Period period = new Period(DateTimeZone.UTC.convertUTCToLocal(inputMillis), System.currentTimeMillis());
        int years = period.getYears();
        int months = period.getMonths();
        int weeks = period.getWeeks();
        int days = period.getDays();
        int hours = period.getHours();
        int minutes = period.getMinutes();
        int seconds = period.getSeconds();

        String output = "";
        if(years > 0) {
            output += years + (years == 1 ? " year " : " years ");
        }
        else if (months > 0) {
            output += months + (months == 1 ? " month " : " months ");
        }
        else if(weeks > 0) {
            output += weeks + (weeks == 1 ? " week " : " weeks ");
        }
        else if(days > 0) {
            output += days + (days == 1 ? " day " : " days ");
        }
        else if(hours > 0) {
            output += hours + (hours == 1 ? " hour " : " hours ");
        }
        else if(minutes > 0) {
            output += minutes + (minutes == 1 ? " minute " : " minutes ");
        }
        else if(seconds > 0) {
            output += seconds + (seconds == 1 ? " second " : " seconds ");
        }
        output += " ago ";

        return output;
    }

    /**
     * The argument is seconds; it is scaled to milliseconds and truncated, so 1.9 seconds becomes
     * 1900 ms.
     */
    public static String getTimeString(Double seconds) {
        return getTimeString((long) (seconds * 1000));

    }

    /**
     * Milliseconds are split into days, hours, minutes and seconds by subtracting each larger unit
     * before converting the remainder. For example, 90061000 ms gives "1 day 1 hr 1 min 1 sec".
     * Zero components are left out. A duration from 1 to 999 ms has no whole second and yields an
     * empty string.
     */
    public static String getTimeString(long duration) {
        if (duration < 1) {
            return "0 sec";
        }

        String output = "";

        long day = TimeUnit.MILLISECONDS.toDays(duration);
        long hr = duration - TimeUnit.DAYS.toMillis(day);
        hr = TimeUnit.MILLISECONDS.toHours(hr);
        long min = duration - TimeUnit.DAYS.toMillis(day) - TimeUnit.HOURS.toMillis(hr);
        min = TimeUnit.MILLISECONDS.toMinutes(min);
        long sec = duration - TimeUnit.DAYS.toMillis(day) - TimeUnit.HOURS.toMillis(hr) - TimeUnit.MINUTES.toMillis(min);
        sec = TimeUnit.MILLISECONDS.toSeconds(sec);

        if (day > 0) {
            output = appendComponent(output, day + " day");
            // Only days take a plural; hr, min and sec stay singular.
            if (day > 1) {
                output += "s";
            }
        }

        if (hr > 0) {
            output = appendComponent(output, hr + " hr");
        }

        if (min > 0) {
            output = appendComponent(output, min + " min");
        }

        if (sec > 0) {
            output = appendComponent(output, sec + " sec");
        }


        return output;
    }

    /**
     * join_date is epoch milliseconds; 0 means no join date and returns " - ".
     */
    public static String getMembershipLength(long join_date) {
        String memberLength = " - ";

        if (join_date == 0) {
            return memberLength;
        }

        DateTime now = new DateTime(DateTimeZone.UTC);
        Period period = new Period(join_date, now.getMillis());
        int years = period.getYears();
        if (years > 0){
            memberLength = "" + years + (years == 1 ? " year " : " years ");
        } else {
            memberLength = "";
        }
        int months = period.getMonths();
        if (months > 0) {
            memberLength += months + (months == 1 ? " month" : " months");
        }
        // Weeks are folded into days, so 2 weeks 3 days reads as 17 days.
        int days = period.getDays() + (period.getWeeks() * 7);
        // A space is added before days only when months were written. For example, 1 year 2 months
        // 10 days reads "1 year 2 months 10 days", and 1 year 0 months 10 days reads "1 year 10
        // days".
        if (days > 0 && months > 0) {
            memberLength += " " + days + (days == 1 ? " day" : " days");
        } else {
            memberLength += days + (days == 1 ? " day" : " days");
        }

        return memberLength;
    }

    /**
     * Matches full English day names case-insensitively to Calendar constants. Any other text
     * returns 0, which matches none of them.
     */
    public static int getDayOfWeekFromString(String day) {
        int val = 0;
        if (day.equalsIgnoreCase("sunday")) {
            val = Calendar.SUNDAY;
        } else if (day.equalsIgnoreCase("monday")) {
            val = Calendar.MONDAY;
        } else if (day.equalsIgnoreCase("tuesday")) {
            val = Calendar.TUESDAY;
        }else if (day.equalsIgnoreCase("wednesday")) {
            val = Calendar.WEDNESDAY;
        }else if (day.equalsIgnoreCase("thursday")) {
            val = Calendar.THURSDAY;
        }else if (day.equalsIgnoreCase("friday")) {
            val = Calendar.FRIDAY;
        }else if (day.equalsIgnoreCase("saturday")) {
            val = Calendar.SATURDAY;
        }
        return val;
    }

    /**
     * month is 1-based: 1 gives "January", 12 gives "December". A value outside 1 to 12 gives
     * "error" followed by the year.
     */
    public static String getMonthYearString(int month, int year) {
        String monthString = "error";
        switch (month - 1) {
            case 0:
                monthString = "January";
                break;
            case 1:
                monthString = "February";
                break;
            case 2:
                monthString = "March";
                break;
            case 3:
                monthString = "April";
                break;
            case 4:
                monthString = "May";
                break;
            case 5:
                monthString = "June";
                break;
            case 6:
                monthString = "July";
                break;
            case 7:
                monthString = "August";
                break;
            case 8:
                monthString = "September";
                break;
            case 9:
                monthString = "October";
                break;
            case 10:
                monthString = "November";
                break;
            case 11:
                monthString = "December";
                break;
        }

        return monthString + " " + year;
    }

    public static boolean isCurrentDay(DateTime dateTime) {
        return isSameDay(new DateTime(), dateTime);
    }

    private static String appendComponent(String output, String component) {
        if (output.length() > 0) {
            output += " ";
        }

        output += component;
        return output;
    }

    /**
     * The lenient chronology lets out-of-range values roll over instead of throwing; for example,
     * month 13 becomes January of the next year. Only the year and month carry over, because
     * Calendar then resets the day to the 1st and the time to midnight in the default zone.
     */
    public static DateTime getFirstDayOfMonth(int year, int month) {
        LenientChronology lChronology = LenientChronology.getInstance(GregorianChronology.getInstance());
        DateTime lDateTime = new DateTime(lChronology).withYear(year).withMonthOfYear(month);

        java.util.Calendar firstDayOfMonth = java.util.Calendar.getInstance();

        java.util.Date date = lDateTime.toDate();
        firstDayOfMonth.setTime(date);

        // getActualMinimum returns 1 for DAY_OF_MONTH and 0 for the time fields, so these steps
        // produce the first instant of the month.
        int dayOfMonth = Calendar.getInstance().getActualMinimum(java.util.Calendar.DAY_OF_MONTH);

        firstDayOfMonth.set(java.util.Calendar.DAY_OF_MONTH, dayOfMonth);
        int firstDayHour = Calendar.getInstance().getActualMinimum(Calendar.HOUR_OF_DAY);
        firstDayOfMonth.set(Calendar.HOUR_OF_DAY, firstDayHour);
        int firstDayMinute = Calendar.getInstance().getActualMinimum(Calendar.MINUTE);
        firstDayOfMonth.set(Calendar.MINUTE, firstDayMinute);
        int firstDaySecond = Calendar.getInstance().getActualMinimum(Calendar.SECOND);
        firstDayOfMonth.set(Calendar.SECOND, firstDaySecond);
        int firstDayMillis = Calendar.getInstance().getActualMinimum(Calendar.MILLISECOND);
        firstDayOfMonth.set(Calendar.MILLISECOND, firstDayMillis);

        return new DateTime(firstDayOfMonth.getTime());
    }

    /**
     * Joda's week of weekyear picks the week, and Calendar then moves to its DAY_OF_WEEK minimum,
     * which is Sunday (1), at midnight.
     */
    public static DateTime getFirstDayOfWeek(int year, int week) {
        LenientChronology lChronology = LenientChronology.getInstance(GregorianChronology.getInstance());
        DateTime lDateTime = new DateTime(lChronology).withYear(year).withWeekOfWeekyear(week);

        java.util.Calendar firstDayOfWeek = java.util.Calendar.getInstance();

        java.util.Date date = lDateTime.toDate();
        firstDayOfWeek.setTime(date);

        // Calendar resolves Sunday within its own week, which follows the locale's first day of
        // week. Whether the Sunday before or after the Joda (Monday-based) week is chosen
        // therefore depends on locale.
        int dayOfWeek = Calendar.getInstance().getActualMinimum(java.util.Calendar.DAY_OF_WEEK);

        firstDayOfWeek.set(java.util.Calendar.DAY_OF_WEEK, dayOfWeek);
        int firstDayHour = Calendar.getInstance().getActualMinimum(Calendar.HOUR_OF_DAY);
        firstDayOfWeek.set(Calendar.HOUR_OF_DAY, firstDayHour);
        int firstDayMinute = Calendar.getInstance().getActualMinimum(Calendar.MINUTE);
        firstDayOfWeek.set(Calendar.MINUTE, firstDayMinute);
        int firstDaySecond = Calendar.getInstance().getActualMinimum(Calendar.SECOND);
        firstDayOfWeek.set(Calendar.SECOND, firstDaySecond);
        int firstDayMillis = Calendar.getInstance().getActualMinimum(Calendar.MILLISECOND);
        firstDayOfWeek.set(Calendar.MILLISECOND, firstDayMillis);

        return new DateTime(firstDayOfWeek.getTime());
    }

    /**
     * Joda numbers Monday 1 to Sunday 7, and Calendar numbers Sunday 1 to Saturday 7. Sunday maps
     * directly; the rest shift by one, e.g. Joda Wednesday 3 becomes Calendar 4.
     */
    public static int getDayOfWeekFromJoda(int joda) {
        if (joda == DateTimeConstants.SUNDAY) {
            return Calendar.SUNDAY;
        }
        return joda + 1;
    }

    /**
     * Expects Calendar day constants; any other value yields "ERR".
     */
    public static String getDayString(int day) {

        String string = "";

        switch (day) {
            case Calendar.SUNDAY:
                string = "SUN";
                break;
            case Calendar.MONDAY:
                string = "MON";
                break;
            case Calendar.TUESDAY:
                string = "TUE";
                break;
            case Calendar.WEDNESDAY:
                string = "WED";
                break;
            case Calendar.THURSDAY:
                string = "THU";
                break;
            case Calendar.FRIDAY:
                string = "FRI";
                break;
            case Calendar.SATURDAY:
                string = "SAT";
                break;
            default:
                string = "ERR";
                break;
        }
        return string;
    }

    /**
     * index is 1-based from Monday: 1 gives "monday", 7 gives "sunday". 0 and anything outside 1
     * to 7 give "error".
     */
    public static String getFullDayString(int index) {
        String string = "";
        switch (index+1) {
            case 1:
                string = "error";
                break;
            case 2:
                string = "monday";
                break;
            case 3:
                string = "tuesday";
                break;
            case 4:
                string = "wednesday";
                break;
            case 5:
                string = "thursday";
                break;
            case 6:
                string = "friday";
                break;
            case 7:
                string = "saturday";
                break;
            case 8:
                string = "sunday";
                break;
            default:
                string = "error";
                break;
        }
        return string;
    }

    /**
     * Returns false early when NullUtils.objectNull flags the pair.
     */
    public static boolean isSameDay(DateTime date1, DateTime date2) {
        if (NullUtils.objectNull(date1, date2)) {
            return false;
        }

        // Each DateTime uses its own zone, so two instants in different zones are compared by
        // their local calendar dates.
        if (date1.getDayOfYear() == date2.getDayOfYear() &&
                date1.getYear() == date2.getYear()) {
            return true;
        }

        return false;
    }

    /**
     * Adds one day to the given date and checks whether the result falls on the current day.
     */
    public static boolean isYesterday(DateTime date) {

        DateTime dateTimeTomorrow = date.plusDays(1);

        DateTime dateTimeToday = getLenientDay();

        return isSameDay(dateTimeTomorrow, dateTimeToday);
    }

    /**
     * Input is seconds. For example, 3725 gives hours 1, minutes 2, seconds 5, printed as " 1hr
     * 2m  5s", because %2d pads single digits with a space. The hours part appears only when
     * nonzero.
     */
    public static String getMinuteSecondDisplay(long timeInSecs) {
        long hours = TimeUnit.SECONDS.toHours(timeInSecs);
        timeInSecs = timeInSecs - TimeUnit.HOURS.toSeconds(hours);
        long minutes = TimeUnit.SECONDS.toMinutes(timeInSecs);
        timeInSecs = timeInSecs - TimeUnit.MINUTES.toSeconds(minutes);

        String string;
        string = hours > 0 ? String.format("%2dhr ", hours) : "";
        string = string + String.format("%2dm %2ds", minutes, timeInSecs);
        return string;

    }

    /**
     * duration is milliseconds. For example, 3725000 gives "01:02:05", and 65000 gives "01:05",
     * since hours are shown only when nonzero.
     */
    public static String getTimerTime(long duration) {
        Period period = new Period(0L, duration);

        String string;
        string = period.getHours() > 0 ? String.format("%02d:", period.getHours()) : "";
        string = string + String.format("%02d:%02d", period.getMinutes(), period.getSeconds());
        return string;

    }

    /**
     * Lowercases each name, so "Monday" becomes "monday", the same form used by getFullDayString.
     */
    public static JSONArray getDaysArray(List<String> daysList) {
        JSONArray array = new JSONArray();

        for (int i = 0; i < daysList.size(); i++) {
            array.add(daysList.get(i).toLowerCase());
        }
        return array;
    }

    // current time in a lenient Gregorian chronology
    public static DateTime getLenientDay() {
        LenientChronology lChronology = LenientChronology.getInstance(GregorianChronology.getInstance());
        return new DateTime(lChronology);
    }

    /**
     * Two-digit year, printed in the DateTime's own zone.
     */
    public static String getMonthDayYear(DateTime date) {
        DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yy");
        return fmt.print(date);
    }

    /**
     * Treats time as local wall-clock millis in the default zone and converts it to the matching
     * UTC instant. For example, in a +2h zone the result is 2 hours earlier. With strict set to
     * false, a wall time inside a DST gap is adjusted instead of throwing.
     */
    public static LocalDateTime toUTC(long time) {
        long utcMillis = DateTimeZone.forTimeZone(TimeZone.getDefault()).convertLocalToUTC(time, false);
        return new LocalDateTime(utcMillis, DateTimeZone.UTC);
    }

    public static LocalDateTime toUTC(DateTime date) {
        return toUTC(date.getMillis());
    }

    /**
     * The match is exact and case-sensitive against localized string resources; anything else
     * returns 0.
     */
    public static int convertStringNumberToInt (String string) {
        if (string.equals(Application.getResourceString(R.string.one))) {
            return 1;
        } else if (string.equals(Application.getResourceString(R.string.two))) {
            return 2;
        } else if (string.equals(Application.getResourceString(R.string.three))) {
            return 3;
        } else if (string.equals(Application.getResourceString(R.string.four))) {
            return 4;
        } else if (string.equals(Application.getResourceString(R.string.five))) {
            return 5;
        } else if (string.equals(Application.getResourceString(R.string.six))) {
            return 6;
        } else if (string.equals(Application.getResourceString(R.string.seven))) {
            return 7;
        } else {
            return 0;
        }

    }

    /**
     * The cutoff instant 16 years before now, in epoch milliseconds.
     */
    public static long getAgeMinimumDate() {
        return getLenientDay().plusYears(-16).getMillis();
    }

    /**
     * The time fields are cleared in the default zone's Calendar, so the result is local midnight
     * of the given instant's date in that zone.
     */
    public static DateTime toMidnight(DateTime time){
        Calendar c = Calendar.getInstance();
        c.setTime(time.toDate());
        c.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().getActualMinimum(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, Calendar.getInstance().getActualMinimum(Calendar.MINUTE));
        c.set(Calendar.SECOND, Calendar.getInstance().getActualMinimum(Calendar.SECOND));
        c.set(Calendar.MILLISECOND, Calendar.getInstance().getActualMinimum(Calendar.MILLISECOND));
        return new DateTime(c.getTime());
    }
}
