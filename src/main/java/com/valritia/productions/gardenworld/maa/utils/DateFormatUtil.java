package com.valritia.productions.gardenworld.maa.utils;

import com.valritia.productions.gardenworld.maa.common.CommonEnumConstants.DateFormatEnum;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期格式化
 */
public class DateFormatUtil {

	/**
	 * MMSS_TIME formats a duration in milliseconds (new Date(millis)), so it is read in GMT.
	 */
	public static String formatDate(Date date, DateFormatEnum formatEnum) {
		String pattern;
		switch (formatEnum) {
		case FORMAT_DATE_FULLTIME:
			pattern = "yyyy-MM-dd HH:mm:ss";
			break;
		case FORMAT_DATE_FULLDATE:
			pattern = "yyyy-MM-dd";
			break;
		case FORMAT_TIME:
			pattern = "HH:mm:ss";
			break;
		case CHINA_TIME:
			pattern = "yyyy年MM月dd日 HH:mm";
			break;
		default:
			pattern = "mm:ss";
			break;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		if (formatEnum == DateFormatEnum.MMSS_TIME) {
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
		}
		return format.format(date);
	}
}
