package com.valritia.productions.gardenworld.maa.utils;

import java.util.regex.Pattern;

/**
 * 手机号工具类
 */
public class PhoneUtil {

	/**
	 * 是否为大陆手机号：11位，1开头，第二位3-9
	 */
	public static boolean isMobileNO(String mobiles) {
		return Pattern.compile("^1[3-9]\\d{9}$").matcher(mobiles).matches();
	}
}
