/*
 * Turns server timestamp strings of the form "yyyy-MM-dd HH:mm" into display text through string
 * resources, and builds a seven-day strip around the server's date. The formatting methods return
 * their input unchanged when it can't be parsed. `isSameDay` returns false in that case.
 */
package unnamed;

import com.pelsano.jyt.R;
import com.pelsano.jyt.app.PelsaNoApplication;
import com.pelsano.jyt.model.DateModel;
import com.pelsano.jyt.model.SystemModel;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtils {
	/**
	 * 签到时间
	 */
	public static String formatSignDate(String signAt) {
		String formatDate = signAt;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.getDefault());
		try {
			Date date = sdf.parse(signAt);
			// `Date.getMonth` counts from 0, so a March timestamp gives 2 and becomes 3 here.
			int month = date.getMonth() + 1;
			int day = date.getDate();
			formatDate = PelsaNoApplication.instance.getString(
					R.string.text_sign_date, month, day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formatDate;
	}

	/***
	 * 获取服务器日期前后各三天的日期
	 */
	public static List<DateModel> getWeekDates() {
		String systemDate = "";
		List<DateModel> dateModels = null;

		// The centre day comes from the "ServerTime" system item and not from the device clock.
		// When it is missing or empty, an empty list is returned.
		SystemModel systemModel = ConfigManager.getSystemItem("ServerTime");
		if (systemModel != null) {
			systemDate = systemModel.getItemValue();
		}
		if (StringUtil.isEmpty(systemDate)) {
			dateModels = new ArrayList<DateModel>();
			return dateModels;
		}
		String[] mWeekStrs = { "日", "一", "二", "三", "四", "五", "六" };
		dateModels = new ArrayList<DateModel>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
		Date date = null;
		try {
			date = format.parse(systemDate);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		for (int i = -3; i <= 3; i++) {

			// A fresh calendar is made for each offset, so each day is counted from the server
			// date rather than added onto the previous step.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			DateModel dateModel = new DateModel();
			calendar.add(Calendar.DATE, i);
			dateModel.date = format.format(calendar.getTime());
			// `DAY_OF_WEEK` runs from 1 for Sunday to 7, so subtracting 1 indexes `mWeekStrs`,
			// which starts at Sunday.
			int dayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			if (dayIndex < 0) {
				dayIndex = 0;
			}
			dateModel.week = mWeekStrs[dayIndex];
			// Only the middle entry, offset 0, is marked as today and checked.
			if (i == 0) {
				dateModel.isToday = 1;
				dateModel.setIsChecked(1);
			}
			dateModels.add(dateModel);
		}

		return dateModels;
	}

	/**
	 * 获取签到时间。HH：mm
	 */
	public static String formatSignTime(String signAt) {
		String formatTime = signAt;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.getDefault());
		try {
			Date date = sdf.parse(signAt);
			int hour = date.getHours();
			int minute = date.getMinutes();
			// The "#00" pattern pads to two digits, so hour 8 and minute 7 become "08" and "07".
			DecimalFormat df = new DecimalFormat("#00");
			formatTime = PelsaNoApplication.instance.getString(
					R.string.text_sign_time, df.format(hour),
					df.format(minute));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formatTime;
	}

	/**
	 * 判断是否是同一天,签到时间为同一天
	 */
	public static boolean isSameDay(String signAt) {
		boolean flag = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date signTime = sdf.parse(signAt);
			// 当前时间
			Date currentTime = new Date();
			// The year, month and day are compared against the device's current time in the
			// default time zone.
			if (signTime.getYear() == currentTime.getYear()
					&& signTime.getMonth() == currentTime.getMonth()
					&& signTime.getDate() == currentTime.getDate()) {
				flag = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}
}
