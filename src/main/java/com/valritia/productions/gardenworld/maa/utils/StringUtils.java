package com.valritia.productions.gardenworld.maa.utils;

/**
 * 字符串工具类
 */
public class StringUtils {
	/**
	 * null 或 "" 为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
