/*
 * Wraps fastjson calls that turn objects into JSON text and parse JSON text back into a Map, a
 * generic object, a BindList or a requested class. toObject, toBindList and parseObject swallow
 * any exception: toObject and parseObject return null, and toBindList returns an empty BindList
 * instead of throwing.
 */
package com.valritia.productions.gardenworld.maa.utils;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maa.common.io.output.BindList;

import java.util.Map;

/**
 * 类名: JsonUtil.java </br> 类说明：Json解析帮助类
 */
public class JsonUtil {

	/**
	 * 解析对象为JSON字符串
	 * 
	 * @param object
	 * @return
	 */
	public static String toJSONString(Object object) {
		return JSON.toJSONString(object);
	}

	/**
	 * 转换JSON字符串为Map
	 * 
	 * @param jsonStr
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> toMap(String jsonStr) {
		Map<String, Object> hash = JSON.parseObject(jsonStr, Map.class);
		return hash;
	}

	public static Object toObject(String jsonStr) {
		Object t = null;
		try {
			// The result is whatever JSON.parseObject(String) yields; any exception leaves t null.
			t = JSON.parseObject(jsonStr);

		} catch (Exception e) {
		}
		return t;
	}

	public static BindList toBindList(String jsonStr) {
		BindList bindList = new BindList();

		try {
			BindList t = JSON.parseObject(jsonStr, BindList.class);
			// Elements are copied one by one into a new BindList, so the caller always gets a
			// fresh BindList. If parsing fails or yields null, the exception is dropped and the
			// empty list is returned.
			for (int i = 0; i < t.size(); i++) {
				bindList.add(t.get(i));
			}

			return bindList;
		} catch (Exception e) {
		}
		return bindList;
	}

	public static <T> T parseObject(String jsonStr, Class<T> cls) {
		T t = null;
		try {
			t = JSON.parseObject(jsonStr, cls);
			// For BindList, the parsed result is copied into a new BindList the same way as in
			// toBindList. Other classes are returned exactly as parsed.
			if(cls==BindList.class) {
				BindList t1 = (BindList)t;
				BindList bindList = new BindList();
				for (int i = 0; i < t1.size(); i++) {
					bindList.add(t1.get(i));
				}
				t = (T)bindList;
			}
		} catch (Exception e) {
		}
		return t;
	}

}
