package com.valritia.productions.gardenworld.maa.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息
 */
public class DeviceUtil {

	/**
	 * 设备id(ANDROID_ID)，取不到时为 null
	 */
	public String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}
