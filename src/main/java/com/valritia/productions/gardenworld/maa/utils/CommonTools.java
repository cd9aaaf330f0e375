package com.valritia.productions.gardenworld.maa.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.Map;

/**
 * 通用工具类
 */
public class CommonTools {

	/**
	 * 短时间显示Toast
	 */
	public static void showShortToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 长时间显示Toast
	 */
	public static void showLongToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * 取 map 中 key 的字符串值；没有该 key 或值为 null 时返回 ""，不返回 null
	 */
	public static String getStringByMap(Map<String, ?> map, String key) {
		Object value = map.get(key);
		if (value == null) {
			return "";
		}
		return String.valueOf(value);
	}

	/**
	 * 取 map 中 key 的整数值；没有该 key 或值为 null 时返回 0
	 */
	public static Integer getIntegerByMap(Map<String, ?> map, String key) {
		Object value = map.get(key);
		if (value == null) {
			return 0;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return Integer.parseInt(value.toString());
	}

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
