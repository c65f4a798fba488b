package unique.packagename.util;

import android.content.Context;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dates as the user reads them (device locale and 12/24 hour setting), server date-times
 * ("yyyy-MM-dd HH:mm:ss", UTC), durations and the three mute periods of a chat (8 hours, one week,
 * one year).
 */
public final class DateFormatUtil {

	private DateFormatUtil() {
	}

	public static String formatDate(Context context, Date date) {
		return android.text.format.DateFormat.getDateFormat(context).format(date);
	}

	public static String formatDateTime(Context context, Date date) {
		return formatDate(context, date) + " " + android.text.format.DateFormat.getTimeFormat(context).format(date);
	}

	/** The end of a mute, as date and time. */
	public static String formatMuteDate(Context context, Date date) {
		return formatDateTime(context, date);
	}

	/** Milliseconds as "m:ss" (see DurationFormatter). */
	public static String formatDuration(long millis) {
		return DurationFormatter.formatDuration(millis);
	}

	/** A duration stored as text in milliseconds; "" when empty or not a number. */
	public static String formatDuration(String millis) {
		try {
			return formatDuration(Long.parseLong(millis));
		} catch (NumberFormatException e) {
			return "";
		}
	}

	public static Date parseDateTime(String text) throws ParseException {
		DateFormatter format = new DateFormatter("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.parse(text);
	}

	public static Date parse(String text) throws ParseException {
		return parseDateTime(text);
	}

	/** Accepts a 'T' or a space between date and time. */
	public static Date parseDate(String text) throws ParseException {
		return parseDateTime(text.replaceFirst("T", " "));
	}

	public static boolean isSameDay(Date first, Date second) {
		Calendar a = Calendar.getInstance();
		a.setTime(first);
		Calendar b = Calendar.getInstance();
		b.setTime(second);
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isToday(long timestamp) {
		return isSameDay(new Date(timestamp), new Date());
	}

	public static boolean isYesterday(long timestamp) {
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		return isSameDay(new Date(timestamp), yesterday.getTime());
	}

	private static Date plus(Date date, int field, int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(field, amount);
		return calendar.getTime();
	}

	public static Date plusFirstMutePeriod(Date date) {
		return plus(date, Calendar.HOUR_OF_DAY, 8);
	}

	public static Date plusSecondMutePeriod(Date date) {
		return plus(date, Calendar.WEEK_OF_YEAR, 1);
	}

	public static Date plusThirdMutePeriod(Date date) {
		return plus(date, Calendar.YEAR, 1);
	}

	public static Date addFirstMutePeriod(Date date) {
		return plusFirstMutePeriod(date);
	}

	public static Date addSecondMutePeriod(Date date) {
		return plusSecondMutePeriod(date);
	}

	public static Date addThirdMutePeriod(Date date) {
		return plusThirdMutePeriod(date);
	}
}
