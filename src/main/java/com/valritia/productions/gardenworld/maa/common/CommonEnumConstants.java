/*
 * Groups two enums of date and time format keys; the second repeats the first three constants of
 * the first.
 */
package com.valritia.productions.gardenworld.maa.common;

public class CommonEnumConstants {
	
	public enum DateFormatEnum{
		FORMAT_DATE_FULLTIME,
		FORMAT_DATE_FULLDATE,
		FORMAT_TIME,
		CHINA_TIME,
		MMSS_TIME
	}
	
	public enum DateFormatEnum2{
		FORMAT_DATE_FULLTIME,
		FORMAT_DATE_FULLDATE,
		FORMAT_TIME
	}
}
