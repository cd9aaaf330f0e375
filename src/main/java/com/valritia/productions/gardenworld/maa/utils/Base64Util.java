/*
 * Encodes a string's UTF-8 bytes as one line of Base64; for example "hi" becomes "aGk=".
 */
package com.valritia.productions.gardenworld.maa.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 编码
 */
public class Base64Util {

	/**
	 * UTF-8 字节的 Base64，不换行
	 */
	public static String encode(String str) {
		try {
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
