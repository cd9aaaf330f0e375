package com.valritia.productions.gardenworld.maa.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置文件工具类: 所有实例读写同一个配置文件
 */
public class SharedPreferencesUtil {
	private static final String FILE_NAME = "gw_maa";
	private SharedPreferences sp;

	public SharedPreferencesUtil(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public boolean getValue(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setValue(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void setValue(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void remove(String key) {
		sp.edit().remove(key).commit();
	}
}
