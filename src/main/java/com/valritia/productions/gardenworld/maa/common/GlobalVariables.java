/*
 * Holds app-wide integer codes and mutable static state: device details used for message push, a
 * session id and a login flag. Each static setter only assigns the matching public field, so
 * writing the field directly has the same effect, and nothing here validates or resets these
 * values.
 */
package com.valritia.productions.gardenworld.maa.common;

public class GlobalVariables {

	public final static int IMAGE_GRID_HEIGHT = 7;
	public final static int IMAGE_GRID_WITHD = 3;
	public static final int VIDEO_PRGO_SIZE = 20001;
	
	public static final int SUCCESS = 1;
	public static final int FAILURE = 0;
	
	public static final int TITLE_RIGHT_IMAG = 13;
	public static final int TITLE_RIGHT_IMAG_MESSAGE = 11;
		
	/**
	 * 消息push用的全局变量
	 */
	// 设备ID
	public static String deviceId; 
	// 设备的IPV4地址
	public static String ip4; 
	// 终端SDK版本号
	public static String version_sdk; 
	// 设备型号
	public static String device_model; 
	// 终端系统版本
	public static String devos_ver; 	

	public static final String SPANSTREND = ":cl1.87*&%";
	
	/**
	 * Session id; null until setS_id is called or the field is assigned.
	 */
	public static String s_id;
	
	public static String UNLLOGIN="未登录";
	
	/**
	 * Starts false and changes only through setLogin or a direct assignment.
	 */
	public static boolean isLogin=false;
	
	
	// 消息处理的返回结果
	public final static int MSG_RESOULT_ERROR = -1;
	public final static int MSG_RESOULT_ZERO = 0;
	public final static int MSG_RESOULT_ONE = 1;
	public final static int MSG_RESOULT_TWO = 2;
	public final static int MSG_RESOULT_THREE = 3;
	public final static int MSG_RESOULT_FOUR = 4;
	public final static int MSG_RESOULT_FIVE = 5;
	public final static int MSG_RESOULT_SIX = 6;
	public final static int MSG_RESOULT_SEVEN = 7;
	public final static int MSG_RESOULT_EIGHT = 8;
	public final static int MSG_RESOULT_NINE = 9;

	public static void setDevos_ver(String devos_ver) {
		GlobalVariables.devos_ver = devos_ver;
	}

	public static void setDevice_model(String device_model) {
		GlobalVariables.device_model = device_model;
	}

	public static void setVersion_sdk(String version_sdk) {
		GlobalVariables.version_sdk = version_sdk;
	}
	public static void setIp4(String ip4) {
		GlobalVariables.ip4 = ip4;
	}
	
	public static void setDeviceId(String deviceId) {
		GlobalVariables.deviceId = deviceId;
	}

	public static void setLogin(boolean isLogin) {
		GlobalVariables.isLogin = isLogin;
	}

	public static void setS_id(String s_id) {
		GlobalVariables.s_id = s_id;
	}
	
	
}
