/*
 * Converts and compares date strings using SimpleDateFormat in the device's default locale. Each
 * method builds a fresh formatter for each call. The comparison methods return false on empty or
 * unparsable input instead of throwing. formatDateTime returns "" in those cases, while
 * convertFormat falls back to returning its input unchanged.
 */
package unnamed;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * If dateStr does not match srcFormat, parse returns null and format throws. The exception is
	 * caught and logged, and the original string is returned unchanged.
	 */
	public static String convertFormat(String dateStr, String srcFormat, String destFormat) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(srcFormat, Locale.getDefault());
			Date dt = sdf.parse(dateStr, new ParsePosition(0));
			sdf = new SimpleDateFormat(destFormat, Locale.getDefault());
			dateStr = sdf.format(dt);
		} catch (Exception e) {
			LogUtil.warn("DateUtil", "switchDateStr is error ");
		}
		return dateStr;
	}
	
	/**
	 * 判断两个时间是否为同一天
	 * @param after
	 * @param before
	 * @return
	 */
	public static boolean isSameDay(String after, String before) {
		// Only the "yyyy-MM-dd" prefix is read, so a trailing time part is ignored. For example,
		// "2020-01-05 08:00" and "2020-01-05" are the same day.
		if (StringUtil.isEmpty(after) || StringUtil.isEmpty(before)) {
			return false;
		}
		Date afterDate = null;
		Date beforeDate = null;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		try {
			afterDate = df.parse(after);
			beforeDate = df.parse(before);
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		
		if (afterDate == null || beforeDate == null) {
			return false;
		}
		
		// Fields are read in the default time zone; comparing year, month and day of month
		// together avoids any millisecond arithmetic.
		return afterDate.getYear() == beforeDate.getYear() 
				&& afterDate.getMonth() == beforeDate.getMonth()
				&& afterDate.getDate() == beforeDate.getDate();
	}
	
	/**
	 * 判断两个时间是否为同一年
	 * @param after
	 * @param before
	 * @return
	 */
	public static boolean isSameYear(String after, String before) {
		if (StringUtil.isEmpty(after) || StringUtil.isEmpty(before)) {
			return false;
		}
		Date afterDate = null;
		Date beforeDate = null;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		try {
			afterDate = df.parse(after);
			beforeDate = df.parse(before);
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		
		if (afterDate == null || beforeDate == null) {
			return false;
		}
		
		return afterDate.getYear() == beforeDate.getYear();
	}
	
	/**
	 * 将时间转换为指定格式
	 * @param appointmentDate in "yyyy-MM-dd HH:mm"
	 * @param format, e.g. "MM-dd"
	 * @return
	 */
	public static String formatDateTime(String appointmentDate, String format) {
		if (StringUtil.isEmpty(appointmentDate)) {
			return "";
		}
		
		Date date = null;
		// Input must start with "yyyy-MM-dd HH:mm". An empty format echoes the date back in that
		// same pattern.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		try {
			date = df.parse(appointmentDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		
		if (StringUtil.isEmpty(format)) {
			return df.format(date);
		} else {
			return new SimpleDateFormat(format, Locale.getDefault()).format(date);
		}
	}

	/**
	 * 判断两个时间点的时间差，是否大于或等于3天
	 * @param start
	 * @param end
	 * @return
	 */
	public static boolean isAtLeastThreeDaysApart(String start, String end) {
		if (StringUtil.isEmpty(start) || StringUtil.isEmpty(end)) {
			return false;
		}
		Date startDate = null;
		Date endDate = null;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			startDate = df.parse(start);
			endDate = df.parse(end);
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		// The threshold is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which fits in an int. The
		// check is one-way: if end precedes start, the difference is negative and the result is
		// false.
		return endDate.getTime() - startDate.getTime() >= 3 * 24 * 60 * 60 * 1000;
	}
}
