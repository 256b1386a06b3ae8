package com.lormeno.mobileapp.ui.utilities;

import android.content.Intent;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date formatting utility class that determines acceptable date formats based on the input string and returns
 * new formatted date string from acceptable input date formats.
 */
public final class DateFormatter {

    //////////////////////////
    //      CONSTANTS       //
    //////////////////////////

    public static final String[] DATE_FORMATS = new String[]{"M dd yyyy hh:mm:ss a", "yyyy MM dd HH:mm:ss Z",
            "yyyy MM dd hh:mm:ss a", "yyyy MM dd HH:mm:ss", "yyyy MM dd HH:mm Z", "yyyy MM dd hh:mm a", "yyyy MM dd HH:mm",
            "EEE dd MMM yyyy HH:mm:ss Z", "EEE d MMM yyyy HH:mm:ss Z", "EEEE MMMM dd yyyy", "yyyy MM dd hh:mm:ss a",
            "MM dd yyyy hh:mm:ss a", "MM dd yyyy HH:mm:ss", "M dd yyyy HH:mm:ss",
            "MMMM dd yyyy hh:mm a", "MMMM dd yyyy HH:mm", "MM dd yyyy hh:mm a", "MM dd yyyy HH:mm", "M dd yyyy hh:mm a",
            "M dd yyyy HH:mm", "M dd yy hh:mm a", "M dd yy HH:mm", "yyyy MM dd Z", "yyyy MM dd", "yyyy MM d",
            "MM dd yyyy", "MMMM dd yyyy hh:mm:", "MMMM dd yyyy"};

    /**
     * Tried only after all DATE_FORMATS fail.
     */
    public static final String[] TIME_FORMATS = new String[]{"hh:mm:ss a", "HH:mm:ss Z", "HH:mm:ss", "hh:mm a",
            "HH:mm Z", "HH:mm"};
    /**
     * 60 * 60 * 1000 ms. Used as the default event duration.
     */
    public static final int HOUR_IN_MS = 3600000;


    //////////////////////////
    //      PUBLIC METHODS  //
    //////////////////////////

    /**
     * Takes the specified date as a string, and formats it according to the current date mask
     * if one is specified in the metadata of the specified view.  If no date mask is applied,
     * attempts to determine appropriate format to determine output format.
     *
     * @param aView      The current view from where this method was called.
     * @param dateString The date to be formatted, as a string.
     * @return The formatted date, or the input string if it could not be formatted.
     */
    public static String getDateTimeText(ViewInterface aView, String dateString) {

        DebugLog.method(5, dateString);
        // Null or empty input is returned as given.
        if (!TextUtils.isEmpty(dateString)) {
            SpecialDateFormat specialFormat = new SpecialDateFormat(dateString);
            // ISO-style strings with a 'T' and zone are tried first, on the raw input, because the
            // normalization in getCalendarFromString rewrites their separators.
            if (specialFormat.setDisplayFormat()) {
                if (AppUtility.isValidString(aView.getMetaData("formatDateTime"))) { // Apply mask
                    dateString = applyMCDDateMask(aView.getMetaData("formatDateTime"),
                            specialFormat.dateCalendar);
                } else {  //attempt to convert to short date/time string
                    // The display pattern is the matched input pattern with 'T' turned into a
                    // space, so the output keeps the input layout, rendered in the device time
                    // zone.
                    String displayDate = specialFormat.getDisplayDateString();
                    if (displayDate != null) {
                        dateString = displayDate;
                    }
                }
            } else {
                // isValidOnly is true so unparseable text is returned unchanged instead of being
                // replaced by the current time.
                Calendar validDateCalendar = getCalendarFromString(dateString, true);
                if (validDateCalendar != null) {
                    if (AppUtility.isValidString(aView.getMetaData("formatDateTime"))) {
                        dateString = applyMCDDateMask(aView.getMetaData("formatDateTime"),
                                validDateCalendar);
                    } else {  //attempt to convert to short date/time string
                        try {
                            // Rebuilds the date from calendar fields and reformats it, which drops
                            // seconds and zone. A 14:07 time comes out as 02:07 PM with two-digit
                            // month and day. 'yyy' prints the full year.
                            Date reformattedDate = new SimpleDateFormat("MM/dd/yyyy H:mm", Locale.US).parse(validDateCalendar.get(Calendar.MONTH) + 1 + "/" +
                                    validDateCalendar.get(Calendar.DATE) + "/" + validDateCalendar.get(Calendar.YEAR) + " " +
                                    validDateCalendar.get(Calendar.HOUR_OF_DAY) + ":" + validDateCalendar.get(Calendar.MINUTE));
                            dateString = new SimpleDateFormat("MM/dd/yyy hh:mm a", Locale.US).format(reformattedDate);
                        } catch (ParseException ex) {
                            DebugLog.ex(ex);
                        }
                    }
                }
            }
        }

        DebugLog.method(6, dateString);

        return dateString;
    }

    /**
     * Applies the specified MCD date mask to the specified date calendar.
     * <p/>
     * The MCD date mask is a string of bracketed groups where each group represents a formatting option,
     * for example '[hh]:[mm]:[ss] - [MMM] [dd] [y]'.
     * <p/>
     * Supported groups:
     * [y]              Year
     * [MM] [MMM] [MMMM] Month in year (07; Jul; July)
     * [dd]             Day in month
     * [EEE] [EEEE]     Day in week (Tue; Tuesday)
     * [h] [hh]         Hour in am/pm (1-12)
     * [mm]             Minute in hour
     * [ss]             Second in minute
     * [a]              AM/PM marker
     *
     * @param mask         The date formatting mask to be applied.
     * @param dateCalendar The date to be formatted.
     * @return The mask with each supported group replaced by the matching date value.
     */
    protected static String applyMCDDateMask(String mask, Calendar dateCalendar) {

        // The brackets keep groups distinct: [MM] never matches inside [MMM], so replacement order
        // does not matter. Unsupported groups stay in the text literally.
        DebugLog.method(5, mask, dateCalendar);

        // Replace each bracketed group with the corresponding date value.
        String maskedText = mask.replace("[y]", stringFromCalendar("y", dateCalendar))
                .replace("[MM]", stringFromCalendar("MM", dateCalendar))
                .replace("[MMM]", stringFromCalendar("MMM", dateCalendar))
                .replace("[MMMM]", stringFromCalendar("MMMM", dateCalendar))
                .replace("[dd]", stringFromCalendar("dd", dateCalendar))
                .replace("[EEE]", stringFromCalendar("EEE", dateCalendar))
                .replace("[EEEE]", stringFromCalendar("EEEE", dateCalendar))
                .replace("[h]", stringFromCalendar("h", dateCalendar))
                .replace("[hh]", stringFromCalendar("hh", dateCalendar))
                .replace("[mm]", stringFromCalendar("mm", dateCalendar))
                .replace("[ss]", stringFromCalendar("ss", dateCalendar))
                .replace("[a]", stringFromCalendar("a", dateCalendar));

        DebugLog.method(6, maskedText);

        return maskedText;
    }

    /**
     * Converts the specified Date to a new Calendar date.
     */
    protected static Calendar dateToCalendar(Date aDate) {

        Calendar calendarDate = Calendar.getInstance();
        calendarDate.setTime(aDate);

        return calendarDate;
    }

    /**
     * Parses date string into a Calendar, attempting to determine the correct date format using the current acceptable date formats,
     * automatically falling back to the current date/time and returning that as a default output.
     *
     * @param dateString The date string to be formatted.
     * @return A calendar for the date specified in the string.  If no matching date format is found, the current date is returned.
     */
    public static Calendar getCalendarFromString(String dateString) {

        return getCalendarFromString(dateString, false);

    }

    /**
     * Parses date string into a Calendar, attempting to determine the correct date format using the current acceptable date formats.
     *
     * @param dateString  The date string to be formatted.
     * @param isValidOnly True if only valid conversion strings should be returned (i.e. do not return current date if no match is found).
     * @return A calendar for the date specified in the string.
     */
    public static Calendar getCalendarFromString(String dateString, boolean isValidOnly) {
        DebugLog.method(5, "date=" + dateString);

        if (!(dateString == null || dateString.trim().equals(""))) {
            // A 10 digit number is treated as seconds since the epoch
            if (dateString.length() == 10 && dateString.matches("[0-9]+")) {
                // Exactly ten digits are read as seconds since the epoch and scaled to
                // milliseconds. A nine-digit or thirteen-digit value falls through to the format
                // lists.
                Date fromUtc = new Date(Long.parseLong(dateString) * 1000L);
                return dateToCalendar(fromUtc);
            }

            // Slashes, hyphens and commas become spaces so one set of space-separated patterns
            // covers all these separators; a hyphen after a time is a zone offset's sign and stays.
            // A single replace of double spaces only halves longer runs.
            dateString = dateString.replace("/", " ");
            dateString = dateString.replaceAll("(?<!:\\d\\d ?)-", " ");
            dateString = dateString.replace("  ", " ");
            dateString = dateString.replace(",", "");
            dateString = dateString.replace("'T'", " ");
            dateString = dateString.replace("\"T\"", " ");

            Pattern pattern = Pattern.compile("(\\s|\\d|\\+)[T](\\d|\\s|\\+)");
            Matcher matcher = pattern.matcher(dateString);
            // Replaces the T that separates date and time when it sits between digits, spaces or
            // '+', so ISO-style text can match the space-separated DATE_FORMATS. replaceAll
            // substitutes the text of the first match wherever the pattern matches, and leaves the
            // matcher at its end.
            while (matcher.find()) {
                dateString = matcher.replaceAll(matcher.group().replace("T", " "));
            }

            // Iterate over each date and time format, and test string format validity against each, returning the first match found.
            Calendar calendar = null;
            // DateFormat.parse(String) stops at the end of the pattern and ignores trailing text,
            // so the first format that fits wins. Longer patterns must stay ahead of shorter ones
            // with the same prefix, or the time part would be silently dropped.
            // Parsing is strict, so a pattern of another field order cannot take the date by letting
            // its month or day overflow.
            for (String aFormat : DATE_FORMATS) {
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat(aFormat, Locale.US);
                    dateFormat.setLenient(false);
                    Date normalDate = dateFormat.parse(dateString);
                    if (normalDate != null) {
                        calendar = dateToCalendar(normalDate);
                        DebugLog.method(6, calendar);
                        return calendar;
                    }
                } catch (ParseException ex) {
                    DebugLog.ex(ex);
                }
            }

            // Time-only formats are tried only after every date format fails. The result carries
            // the epoch date, so only its time-of-day fields are meaningful, as used by
            // mergeCalendarAndTime.
            for (String aFormat : TIME_FORMATS) {
                try {
                    Date normalDate = new SimpleDateFormat(aFormat, Locale.US).parse(dateString);
                    if (normalDate != null) {
                        calendar = dateToCalendar(normalDate);
                        DebugLog.method(6, calendar);
                        return calendar;
                    }
                } catch (ParseException ex) {
                    DebugLog.ex(ex);
                }
            }

        }

        // Null, blank or unparseable input gives null when isValidOnly is set, otherwise the
        // current date and time.
        if (isValidOnly)
            return null;
        else
            return Calendar.getInstance();
    }

    /**
     * Creates a string representation from the specified time object using the specified date format string.
     *
     * @return A string representation of the specified time in the specified format.
     */
    protected static String stringFromCalendar(String dateFormat, Calendar aCalendar) {

        // A new formatter per call means no formatter state is shared between calls.
        return new SimpleDateFormat(dateFormat, Locale.US).format(aCalendar.getTime());
    }

    /**
     * Calls DateFormat.parse() on every DATE_FORMATS entry.
     * If isTime is false, returns Date.getTime() of the first one that parses with a value > 0.
     * If isTime is true, returns the time of day of the first successful parse in milliseconds,
     * ie - given time "01:00" returns 3600000.
     * If none work, returns 0.
     */
    public static long formatCalendar(String stringTime, boolean isTime) {
        long epoch = 0;

        SimpleDateFormat df;
        // Only DATE_FORMATS are tried here, never TIME_FORMATS. With isTime set, the first
        // successful parse returns whatever its value.
        for (String dateFormat : DATE_FORMATS) {
            df = new SimpleDateFormat(dateFormat, Locale.US);
            df.setLenient(false);
            try {
                if (isTime) {
                    Date time = df.parse(stringTime);
                    // With isTime, the date part is discarded and local time of day is kept. For
                    // example, a string that parses to 01:30:00 gives 90 min, 5400 s, 5400000 ms.
                    // The largest value, 86399000, fits in an int.
                    int mins = (time.getHours() * 60) + time.getMinutes();
                    int seconds = mins * 60 + time.getSeconds();

                    epoch = seconds * 1000;
                    return epoch;
                } else {
                    epoch = df.parse(stringTime).getTime();
                    // Results at or before the epoch are skipped and the next format is tried.
                    if (epoch > 0) {
                        return epoch;
                    }
                }
            } catch (ParseException ex) {
                DebugLog.ex(ex);
                continue;
            }
        }

        return 0;

    }


    /**
     * Creates and returns a calendar event intent based on the specified string date values.
     * If end date or time are null, 1 hour from start date and time will be assumed.
     *
     * @param startDate      The event start date, as a formatted date string.
     * @param startTime      The event start time, as a formatted time string.
     * @param endDate        (Optional) The event end date, as a formatted date string.
     * @param endTime        (Optional) The event end time, as a formatted time string.  If null, 1 hour will be added to event start time.
     * @param title          (Optional) Event title, if none exists in source view, specify null.
     * @param currentTime    Date used when no start or end date is specified.
     * @return The new Intent, ready to be posted to create the calendar event.
     */
    public static Intent getCalendarIntent(String startDate, String startTime, String endDate, String endTime, String title, Calendar currentTime) {

        long startIntentLong = 0;   // Start date and time used to create calendar event.
        long endIntentLong = 0;     // End date and time used to create calendar event.

        // Null or unparseable time strings yield null here because isValidOnly is true.
        Calendar startTimeCalendar = (getCalendarFromString(startTime, true));
        Calendar endTimeCalendar = (getCalendarFromString(endTime, true));

        // Start Date
        Calendar startDateCalendar = null;
        if (!TextUtils.isEmpty(startDate)) {
            startDateCalendar = getCalendarFromString(convertDateFormat(startDate), true);
            // The time embedded in the date string is used only when the separate time field did
            // not parse.
            if (startTimeCalendar == null && dateHasTime(startDate)) {
                startTimeCalendar = convertTimeFormat(startDate);
            }
        }

        // End Date
        Calendar endDateCalendar = null;
        if (!TextUtils.isEmpty(endDate)) {
            endDateCalendar = getCalendarFromString(convertDateFormat(endDate), true);
            if (endTimeCalendar == null && dateHasTime(endDate)) {
                endTimeCalendar = convertTimeFormat(endDate);
            }
        }


        // Each branch matches one combination of the four parsed values.
        if (startDateCalendar != null && startTimeCalendar == null && endDateCalendar == null && endTimeCalendar == null) {
            // If start date only is specified, start at that date and add a 1 hour duration
            startIntentLong = startDateCalendar.getTimeInMillis();
            endIntentLong = startIntentLong + HOUR_IN_MS;
        } else if (startDateCalendar == null && startTimeCalendar != null && endDateCalendar == null && endTimeCalendar == null) {
            // If only a start time is specified, assume today and add a 1 hour duration
            startIntentLong = mergeCalendarAndTime(currentTime, startTimeCalendar).getTimeInMillis();
            endIntentLong = startIntentLong + HOUR_IN_MS;
        } else if (startDateCalendar != null && startTimeCalendar != null && endDateCalendar == null && endTimeCalendar == null) {
            // If start date and start time are specified, but no end date or end time is specified, assume a 1 hour duration
            startIntentLong = mergeCalendarAndTime(startDateCalendar, startTimeCalendar).getTimeInMillis();
            endIntentLong = startIntentLong + HOUR_IN_MS;
        } else if (startDateCalendar != null && startTimeCalendar != null && endDateCalendar != null && endTimeCalendar == null) {
            // If start date, start time, and end date, but no end time is specified, end at the end date
            startIntentLong = mergeCalendarAndTime(startDateCalendar, startTimeCalendar).getTimeInMillis();
            endIntentLong = endDateCalendar.getTimeInMillis();
        } else if (startDateCalendar == null && startTimeCalendar != null && endDateCalendar != null && endTimeCalendar != null) {
            // If start time, end date, and end time is specified, assume that the end date is the start date.  If the
            // Start time is after the end time, assume a one hour duration.
            startIntentLong = mergeCalendarAndTime(endDateCalendar, startTimeCalendar).getTimeInMillis();
            endIntentLong = mergeCalendarAndTime(endDateCalendar, endTimeCalendar).getTimeInMillis();
            // Start and end share the end date. If the end time is earlier, the start is moved to
            // one hour before the end, e.g. start 15:00 and end 14:00 give 13:00 to 14:00.
            if (endIntentLong < startIntentLong) {
                startIntentLong = endIntentLong - HOUR_IN_MS;
            }
        } else if (startDateCalendar != null && startTimeCalendar == null && endDateCalendar != null && endTimeCalendar != null) {
            // If start date, end date and end time are specified, but no start time, start at the start date
            startIntentLong = startDateCalendar.getTimeInMillis();
            endIntentLong = mergeCalendarAndTime(endDateCalendar, endTimeCalendar).getTimeInMillis();
            if (endIntentLong < startIntentLong) {
                startIntentLong = endIntentLong - HOUR_IN_MS;
            }
        } else if (startDateCalendar != null && startTimeCalendar != null && endDateCalendar != null && endTimeCalendar != null) {
            // If start date, start time, end date, and end time are specified, create event for that date/time range.
            startIntentLong = mergeCalendarAndTime(startDateCalendar, startTimeCalendar).getTimeInMillis();
            endIntentLong = mergeCalendarAndTime(endDateCalendar, endTimeCalendar).getTimeInMillis();
        } else if (startDateCalendar == null && startTimeCalendar == null && endDateCalendar != null && endTimeCalendar != null) {
            endIntentLong = mergeCalendarAndTime(endDateCalendar, endTimeCalendar).getTimeInMillis();  // Setting end date at the start for case below
            startIntentLong = endIntentLong - HOUR_IN_MS;
        } else if (startDateCalendar == null && startTimeCalendar == null && endDateCalendar != null && endTimeCalendar == null) {
            endIntentLong = endDateCalendar.getTimeInMillis();
            startIntentLong = endIntentLong - HOUR_IN_MS;
        } else if (startDateCalendar == null && startTimeCalendar == null && endDateCalendar == null && endTimeCalendar == null) {

            // If nothing is specified, start at midnight of the current date with a 1 hour duration.
            currentTime.set(Calendar.HOUR_OF_DAY, 0);
            currentTime.set(Calendar.MINUTE, 0);
            currentTime.set(Calendar.SECOND, 0);
            startIntentLong = currentTime.getTimeInMillis();
            endIntentLong = startIntentLong + HOUR_IN_MS;
        } else if (startDateCalendar == null && startTimeCalendar == null && endDateCalendar == null && endTimeCalendar != null) {
            // If only end time is specified, assume that today is the start date.
            endIntentLong = mergeCalendarAndTime(currentTime, endTimeCalendar).getTimeInMillis();
            startIntentLong = endIntentLong - HOUR_IN_MS;
        } else if (startDateCalendar != null && startTimeCalendar == null && endDateCalendar != null && endTimeCalendar == null) {
            // If start date and end date are specified without times, start at the start date and end at the end date.
            startIntentLong = startDateCalendar.getTimeInMillis();
            endIntentLong = endDateCalendar.getTimeInMillis();
        } else if (startDateCalendar == null && startTimeCalendar != null && endDateCalendar == null && endTimeCalendar != null) {
            // If start time and end time are specified without dates, assume today for both.
            startIntentLong = mergeCalendarAndTime(currentTime, startTimeCalendar).getTimeInMillis();
            endIntentLong = mergeCalendarAndTime(currentTime, endTimeCalendar).getTimeInMillis();
        } else if (startDateCalendar != null && endDateCalendar == null && endTimeCalendar != null) {
            // If start date (with or without start time) and end time are specified, assume that the end date is the start date.
            startIntentLong = mergeCalendarAndTime(startDateCalendar, startTimeCalendar).getTimeInMillis();
            endIntentLong = mergeCalendarAndTime(startDateCalendar, endTimeCalendar).getTimeInMillis();
        } else if (startDateCalendar == null && startTimeCalendar != null && endDateCalendar != null && endTimeCalendar == null) {
            // If start time and end date are specified, start on the end date at the start time with a 1 hour duration.
            startIntentLong = mergeCalendarAndTime(endDateCalendar, startTimeCalendar).getTimeInMillis();
            endIntentLong = startIntentLong + HOUR_IN_MS;
        }

        // If the start date is after the end date, the calendar intent will fail. In this case, we can assume the end is
        // one hour after the start date.
        if (endIntentLong < startIntentLong) {
            endIntentLong = startIntentLong + HOUR_IN_MS;
        }

        return getCalendarIntent(title, startIntentLong, endIntentLong);
    }


    //////////////////////////
    // 	PROTECTED METHODS   //
    //////////////////////////

    /**
     * Merges the specified date and specified time values into a single calendar object.
     * The hour, minute, second and AM/PM values of the time calendar are set on the date calendar.
     *
     * @param dateCalendar The calendar object containing date value to be used.
     * @param timeCalendar The calendar object containing the time value to be used.
     * @return The date calendar, updated with the time values if both calendars are non-null.
     */
    protected static Calendar mergeCalendarAndTime(Calendar dateCalendar, Calendar timeCalendar) {

        if (dateCalendar != null && timeCalendar != null) {
            // Calendar.HOUR is the 12-hour field, so AM_PM must be copied as well to keep
            // afternoon times. This mutates and returns dateCalendar itself, including a caller's
            // currentTime. MILLISECOND is left as it was.
            dateCalendar.set(Calendar.HOUR, timeCalendar.get(Calendar.HOUR));
            dateCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
            dateCalendar.set(Calendar.SECOND, timeCalendar.get(Calendar.SECOND));
            dateCalendar.set(Calendar.AM_PM, timeCalendar.get(Calendar.AM_PM));
        }

        return dateCalendar;
    }

    /**
     * Evaluates a string to determine if it contains time information.
     *
     * @param dateString The date string to be formatted.
     * @return True if the date string has time information otherwise false...
     */
    protected static boolean dateHasTime(String dateString) {
        // Any ':' counts as time information. No further check is made.
        return !TextUtils.isEmpty(dateString) && (dateString.contains(":"));
    }

    /**
     * Removes time from the specified string by cutting it off two characters before the first ':' character.
     *
     * @param dateString The date string from which time information will be removed.
     * @return The formatted date, without time string information.
     */
    protected static String convertDateFormat(String dateString) {

        // Replace hyphens
        dateString = dateString.replace("-", "/");

        String formattedDate = dateString;
        if (dateString.contains(":")) {
            // Assumes the two characters before the first ':' are the hour. For a value ending in
            // "10:30" the cut keeps everything before the "10". A ':' at index 0 or 1 gives a
            // negative index and substring throws.
            int timeStringIndex = dateString.indexOf(":") - 2;
            formattedDate = dateString.substring(0, timeStringIndex);
        }

        return formattedDate;
    }

    /**
     * Retrieves only the time string from a date string containing both date and time.
     *
     * @param dateString The date string from which time information will be extracted.
     * @return A Calendar object for the time values extracted from the string.
     */
    protected static Calendar convertTimeFormat(String dateString) {
        Calendar calendar = null;
        if (!TextUtils.isEmpty(dateString)) {
            String formattedTime = null;
            if (dateString.contains(":")) {
                int timeStringIndex = dateString.indexOf(":") - 2;
                // Takes from two characters before the first ':' to the end, e.g. "10:30 AM",
                // which then matches "hh:mm a" in TIME_FORMATS.
                formattedTime = dateString.substring(timeStringIndex);
            }

            if (!TextUtils.isEmpty(formattedTime)) {
                calendar = getCalendarFromString(formattedTime, true);
            }
        }

        return calendar;
    }

    /**
     * Creates and returns the calendar event intent with the specified details.
     *
     * @param title     (Optional) Event title, if none exists in source view, specify null.
     * @param startLong Start date and time of the event in milliseconds.
     * @param endLong   End date and time of the event in milliseconds.
     * @return The new Intent, ready to be posted to create the calendar event.
     */
    protected static Intent getCalendarIntent(String title, long startLong, long endLong) {
        Intent intent;

        intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(CalendarContract.Events.CONTENT_URI);
        intent.setType("vnd.android.cursor.item/event");
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(CalendarContract.Events.TITLE, title);
        }
        // Both extras are milliseconds since the epoch.
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startLong);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endLong);

        return intent;
    }

    /**
     * Custom class for formatting date strings that are incompatible with the standard DATE_FORMATS.
     * The 'T' separator is quoted in the input patterns.
     */
    private static class SpecialDateFormat {

        public static final String[] SPECIAL_INPUT_DATE_FORMATS = new String[]{"yyyy-MM-dd'T'HH:mm:ssZZZZZ", "yyyy/MM/dd'T'HH:mm:ssZZZZZ"};

        private String mInputDate;
        private String mDisplayFormat;
        public Calendar dateCalendar;

        public SpecialDateFormat(String inputDateString) {
            mInputDate = inputDateString;
        }

        private String getDisplayFormat(int index) {
            // The index ties each display pattern to the input pattern that matched.
            return SPECIAL_INPUT_DATE_FORMATS[index].replace("'T'", " ");
        }

        /**
         * Compare input date to SPECIAL_INPUT_DATE_FORMATS. Return true if a match exists
         * and set the corresponding calendar and display format.
         *
         */
        public boolean setDisplayFormat() {

            Date parsedDate;
            for (int i = 0; i < SPECIAL_INPUT_DATE_FORMATS.length; i++) {
                try {
                    parsedDate = new SimpleDateFormat(SPECIAL_INPUT_DATE_FORMATS[i], Locale.US).parse(mInputDate);
                    if (parsedDate != null) {
                        // dateCalendar and mDisplayFormat are set only on a successful parse.
                        // getDisplayDateString must not be called unless this returned true, since
                        // it dereferences dateCalendar.
                        this.dateCalendar = dateToCalendar(parsedDate);
                        mDisplayFormat = getDisplayFormat(i);
                        return true;
                    }
                } catch (ParseException ex) {
                    DebugLog.ex(ex);
                }
            }

            return false;
        }

        /**
         * Returns the parsed date formatted with the display format,
         * or null if formatting fails.
         *
         */
        public String getDisplayDateString() {

            long epochMillis = dateCalendar.getTimeInMillis();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(mDisplayFormat, Locale.US);
            try {
                return simpleDateFormat.format(new Date(epochMillis));
            } catch (Exception ex) {
                DebugLog.ex(ex);
                return null;
            }
        }


    }
}
