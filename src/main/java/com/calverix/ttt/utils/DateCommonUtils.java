/*
 * Converts between date strings, Date values and millisecond times in the default zone and UTC,
 * and formats durations and chat-style timestamps. String input goes through
 * parseToDateFromString, which tries a pattern with milliseconds and then one ending at seconds.
 * The conversion and display methods build on it and on dateFormat. They catch their exceptions
 * and return an empty string or 0 instead. Each call builds its own SimpleDateFormat, and all of
 * them share defaultLocale.
 */
package com.calverix.ttt.utils;

import android.content.Context;

import com.calverix.ttt.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateCommonUtils {
    public final static String TAG = "com.calverix.ttt." + DateCommonUtils.class.getSimpleName();
    public static String DF_yyyyMM = "yyyy-MM";
    public static String DF_yyyyMMddHHmmss = "yyyy-MM-dd HH:mm:ss";
    public static String DF_yyyyMMddHHmmssSSS = "yyyy-MM-dd HH:mm:ss.SSS";
    public static String DF_yyyyMMddHHmmss2 = "yyyyMMddHHmmss";
    public static String DF_yyyyMMdd = "yyyy-MM-dd";
    /**
     * The kk pattern prints hour of day as 1 to 24, so midnight comes out as 24 rather than 0.
     */
    public static String DF_kk = "kk";
    /**
     * Read once when the class loads, so a later change to the default locale does not reach these
     * formatters.
     */
    public static Locale defaultLocale = Locale.getDefault();

    /**
     * utc time
     */
    public static String convUtcDateString(String strDateTime, String DF) {
        String strUtcDateTime = "";
        try {
            // The string is parsed in the default zone, and the zone's offset at that moment is
            // added. For UTC+9 that is +32,400,000 ms. Daylight saving is included. A parse failure
            // throws on null and returns "".
            long parsedTimemillis = parseToDateFromString(strDateTime).getTime();
            long utcTimemillis = parsedTimemillis + TimeZone.getDefault().getOffset(parsedTimemillis);

            return new SimpleDateFormat(DF, defaultLocale).format(utcTimemillis);
        } catch (Exception ex) {
            return strUtcDateTime;
        }
    }

    /**
     * utc time
     */
    public static long getUtcTimeMillis(String strDateTime) {
        long utcTimemillis = 0;
        try {
            // Applies the same shift as convUtcDateString. Empty or unparsable text makes the
            // parser return null, the dereference throws, and 0 comes back.
            long parsedTimemillis = parseToDateFromString(strDateTime).getTime();
            return parsedTimemillis + TimeZone.getDefault().getOffset(parsedTimemillis);
        } catch (Exception ex) {
            return utcTimemillis;
        }
    }

    /**
     * dateFormat
     */
    public static String dateFormat(Date datetime, String DF) {
        String strDateTime;
        // A null date gives "". A malformed pattern makes the SimpleDateFormat constructor throw
        // inside the try, which also gives "".
        if (datetime == null) {
            strDateTime = "";
        } else {
            strDateTime = "";
            try {
                // required format
                strDateTime = new SimpleDateFormat(DF, defaultLocale).format(datetime);
            } catch (Exception ex) {
                return strDateTime;
            }
        }
        return strDateTime;
    }

    public static int getTimezoneMinuteOffset() {
        // The raw offset leaves out daylight saving, so UTC+9 gives 540 all year, and zones west
        // of UTC give negative minutes.
        return TimeZone.getDefault().getRawOffset() / 60 / 1000;
    }

    /**
     * getUTCDate
     */
    public static String getUtcDate(Date datetime, String DF) {
        String strUtcDateTime = "";
        try {
            // A formatter in UTC prints the UTC wall time. A null date yields "".
            SimpleDateFormat format = new SimpleDateFormat(DF, defaultLocale);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.format(datetime.getTime());
        } catch (Exception ex) {
            return strUtcDateTime;
        }
    }

    public static Date parseToDateFromString(String strDateTime) {
        Date datetime = null;
        // Empty text, and text matching neither pattern, give null, which callers must handle.
        // Text with a millisecond part matches the first pattern, and text ending at seconds fails
        // it and falls through to the second.
        if (!Utils.isEmpty(strDateTime)) {
            try {
                // required format
                return new SimpleDateFormat(DF_yyyyMMddHHmmssSSS, defaultLocale).parse(strDateTime);

            } catch (Throwable t) {
                try {
                    // required format
                    return new SimpleDateFormat(DF_yyyyMMddHHmmss, defaultLocale).parse(strDateTime);
                } catch (Throwable t2) {
                }
            }
        }
        return datetime;
    }

    /**
     * @param second 秒
     */
    public static int changeMinute(int second) {
        // Rounds up any partial minute, so 61 seconds gives 2, 60 gives 1 and 0 gives 0.
        return (int) Math.ceil(second / 60.0);
    }

    /**
     * @param second 秒
     */
    public static String changeSecond(int second) {
        int hh = 0;
        int mm = 0;
        int ss = 0;
        // The seconds left over after whole hours are only read when the total reaches an hour.
        // For 3725 this is 125, which splits into 2 minutes and 5 seconds.
        int secondsPastHour = second % 3600;
        if (second >= 3600) {
            hh = second / 3600;
            if (secondsPastHour != 0) {// 秒整除小时后部位0，有小时数
                if (secondsPastHour >= 60) {// 证明除完小时数有多余分钟，
                    mm = secondsPastHour / 60;
                    if (secondsPastHour % 60 != 0) {// 除完小时数，再除分钟的秒数不为0
                        ss = secondsPastHour % 60;
                    }
                } else {// 不足一分钟
                    ss = secondsPastHour;
                }
            }
        } else {// 不超过1小时
            mm = second / 60;
            if (second % 60 != 0) {
                ss = second % 60;
            }
        }
        String hhText = "";
        String mmText = "";
        String ssText = "";
        // A value with a single character gets a leading zero, so 3725 gives "01:02:05".
        if (String.valueOf(hh).length() == 1) {
            hhText = "0" + hh;
        } else {
            hhText = String.valueOf(hh);
        }
        if (String.valueOf(mm).length() == 1) {
            mmText = "0" + mm;
        } else {
            mmText = String.valueOf(mm);
        }
        if (String.valueOf(ss).length() == 1) {
            ssText = "0" + ss;
        } else {
            ssText = String.valueOf(ss);
        }
        // Under an hour the hour field is dropped, so 125 seconds gives "02:05".
        if (hh == 0) {
            return mmText + ":" + ssText;
        } else {
            return hhText + ":" + mmText + ":" + ssText;
        }
    }

    public static String formatConvUtcDateString(Context context, String strUtcDatetime) {
        String datetime;
        try {
            // The result starts with a space, so empty input returns just " ", and every label
            // below is added after it.
            datetime = " ";
            Calendar cal = Calendar.getInstance();
            if (!Utils.isEmpty(strUtcDatetime)) {
                Date parsedDatetime = parseToDateFromString(strUtcDatetime);

                // The input is read as UTC and shifted by the zone's offset to local wall time.
                long utcTimemillis = parsedDatetime.getTime()
                        + TimeZone.getDefault().getOffset(parsedDatetime.getTime());
                Date utcDatetime = new Date(utcTimemillis);

                cal.setTime(utcDatetime);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int date = cal.get(Calendar.DAY_OF_MONTH);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                String paddedMinute;
                // Only the minute is padded, so a local time of five past nine shows as "9:05".
                if (minute < 10) {
                    paddedMinute = "0" + String.valueOf(minute);
                } else {
                    paddedMinute = String.valueOf(minute);
                }

                // Formatting now and reparsing it gives the current time as a Date, through the
                // same parser used for the input.
                String currentDateStr = dateFormat(new Date(), DF_yyyyMMddHHmmssSSS);
                Date currentDatetime = parseToDateFromString(currentDateStr);

                cal.setTime(currentDatetime);
                int currentYear = cal.get(Calendar.YEAR);
                int currentMonth = cal.get(Calendar.MONTH);
                int currentDate = cal.get(Calendar.DAY_OF_MONTH);

                // The same local day shows only the time. Earlier days this year show yesterday,
                // the day before, or a month-day label from resources. Other years use the full
                // date pattern.
                if (year != currentYear || month != currentMonth || date != currentDate) {
                    if (year == currentYear) {
                        int betweenDays = daysBetween(utcDatetime, currentDatetime);
                        if (betweenDays == 1) {
                            datetime += context.getString(R.string.yesterday);
                        } else if (betweenDays == 2) {
                            datetime += context.getString(R.string.before_yesterday);
                        } else {
                            datetime += dateFormat(new Date(utcTimemillis),
                                    context.getString(R.string.df_mmdd));
                        }
                    } else {
                        datetime += dateFormat(new Date(utcTimemillis),
                                context.getString(R.string.df_yyyymmdd));
                    }
                }
                datetime += " " + hour + ":" + paddedMinute;

                return datetime;
            }

        } catch (Exception ex) {
            // A parse failure makes parsedDatetime null, the dereference throws, and the result
            // becomes "".
            datetime = "";
        }

        return datetime;
    }


    private static int daysBetween(Date smdate, Date bdate)
            throws ParseException {
        // Both dates are formatted and reparsed to midnight of their calendar day, so the time of
        // day is ignored. For example, 23:50 one day and 00:10 the next count as 1.
        SimpleDateFormat sdf = new SimpleDateFormat(DF_yyyyMMdd, defaultLocale);
        String smdateStr = dateFormat(smdate, DF_yyyyMMdd);
        smdate = sdf.parse(smdateStr);
        String bdateStr = dateFormat(bdate, DF_yyyyMMdd);
        bdate = sdf.parse(bdateStr);
        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);
        long time1 = cal.getTimeInMillis();
        cal.setTime(bdate);
        long time2 = cal.getTimeInMillis();
        // Rounded, so a day of 23 or 25 hours across a daylight saving change still counts as one.
        return (int) Math.round((time2 - time1) / (1000.0 * 3600 * 24));
    }

    public static boolean checkStopOperations() {
        // An empty string from getUtcDate would make parseInt throw, and nothing here catches it.
        int nowUtcHour = Integer.parseInt(DateCommonUtils.getUtcDate(new Date(), DF_kk));
        // Under kk, midnight UTC reads as 24, which falls outside this range.
        if (nowUtcHour >= 16 && nowUtcHour < 23) { // UTC hours 16 to 22
            return true;
        }
        return false;
    }

}
