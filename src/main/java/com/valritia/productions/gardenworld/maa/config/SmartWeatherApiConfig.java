/*
 * Static lookup tables for the weather service, filled once when the class loads: weather
 * phenomenon codes to names, and AQI upper bounds to quality levels.
 */
package com.valritia.productions.gardenworld.maa.config;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 天气接口的常量
 */
public class SmartWeatherApiConfig {

	/**
	 * 天气现象编码 -> 名称(fa / fb，图片为 "a" + 编码)
	 */
	public static final Map<String, String> WEATHER_CONSTANS = new HashMap<String, String>();

	/**
	 * 空气质量：上限 -> 等级，按上限从小到大排列
	 */
	public static final Map<Integer, String> AQI = new LinkedHashMap<Integer, String>();

	static {
		// Keys are two-digit strings, so "0" does not match "00". Codes 32 to 52 have no entry and
		// look up as null.
		WEATHER_CONSTANS.put("00", "晴");
		WEATHER_CONSTANS.put("01", "多云");
		WEATHER_CONSTANS.put("02", "阴");
		WEATHER_CONSTANS.put("03", "阵雨");
		WEATHER_CONSTANS.put("04", "雷阵雨");
		WEATHER_CONSTANS.put("05", "雷阵雨伴有冰雹");
		WEATHER_CONSTANS.put("06", "雨夹雪");
		WEATHER_CONSTANS.put("07", "小雨");
		WEATHER_CONSTANS.put("08", "中雨");
		WEATHER_CONSTANS.put("09", "大雨");
		WEATHER_CONSTANS.put("10", "暴雨");
		WEATHER_CONSTANS.put("11", "大暴雨");
		WEATHER_CONSTANS.put("12", "特大暴雨");
		WEATHER_CONSTANS.put("13", "阵雪");
		WEATHER_CONSTANS.put("14", "小雪");
		WEATHER_CONSTANS.put("15", "中雪");
		WEATHER_CONSTANS.put("16", "大雪");
		WEATHER_CONSTANS.put("17", "暴雪");
		WEATHER_CONSTANS.put("18", "雾");
		WEATHER_CONSTANS.put("19", "冻雨");
		WEATHER_CONSTANS.put("20", "沙尘暴");
		WEATHER_CONSTANS.put("21", "小到中雨");
		WEATHER_CONSTANS.put("22", "中到大雨");
		WEATHER_CONSTANS.put("23", "大到暴雨");
		WEATHER_CONSTANS.put("24", "暴雨到大暴雨");
		WEATHER_CONSTANS.put("25", "大暴雨到特大暴雨");
		WEATHER_CONSTANS.put("26", "小到中雪");
		WEATHER_CONSTANS.put("27", "中到大雪");
		WEATHER_CONSTANS.put("28", "大到暴雪");
		WEATHER_CONSTANS.put("29", "浮尘");
		WEATHER_CONSTANS.put("30", "扬沙");
		WEATHER_CONSTANS.put("31", "强沙尘暴");
		WEATHER_CONSTANS.put("53", "霾");

		// LinkedHashMap iterates in insertion order, which here is ascending by bound. Walking the
		// entries and stopping at the first bound at or above an index of 120 stops at 150.
		AQI.put(50, "优");
		AQI.put(100, "良");
		AQI.put(150, "轻度污染");
		AQI.put(200, "中度污染");
		AQI.put(300, "重度污染");
		AQI.put(500, "严重污染");
	}
}
