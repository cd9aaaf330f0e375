/*
 * Key names for values kept in the app's SharedPreferences, covering login state, city,
 * notification switches and ad slots. A value is read back only under the same key string it was
 * written with. Two constants sharing one string would overwrite each other's entry, so every key
 * must stay unique.
 */
package com.valritia.productions.gardenworld.maa.config;

/**
 * 配置文件参数名称
 */
public class SharedPreferencesConstants {
    public static final String APP_FUNC = "app_func";

    public static final String USER_REMEMBERPASS = "user_rememberpass";//1是否记住密码
    public static final String USER_ISLOGIN = "user_islogin";//1是否绑定过用户 2 是否登录
    public static final String USER_SID = "user_sid";//用户SID

    public static final String USER_NO = "user_no";//当前登陆名
    public static final String USER_PASS = "user_pass";//当前登陆密码

    public static final String CITYCODE = "citycode";
    public static final String CITY = "city";
    public static final String IS_WARN_UPDATE = "is_warn_update";  // 是否提示更新
    public static final String NOTIFICATION = "notification";  // 是否有消息通知
    public static final String NOTIFICATESHAKE = "notificateshake";  // 是否有震动
    public static final String NOTIFCATEVOICE = "notificatevoice";  // 是否有声音

    /**
     * Main ad-slot keys, numbered 01 to 04, so each slot keeps its own stored entry.
     */
    public static final String AD_MAIN_01 = "ad_main_01";//主广告位
    public static final String AD_MAIN_02 = "ad_main_02";//主广告位
    public static final String AD_MAIN_03 = "ad_main_03";//主广告位
    public static final String AD_MAIN_04 = "ad_main_04";//主广告位
    /**
     * Kindergarten ad-slot keys, also 01 to 04, kept separate from the main slots by their prefix.
     */
    public static final String AD_HUAYUAN_01 = "ad_huayuan_01";//幼儿园广告位
    public static final String AD_HUAYUAN_02 = "ad_huayuan_02";//幼儿园广告位
    public static final String AD_HUAYUAN_03 = "ad_huayuan_03";//幼儿园广告位
    public static final String AD_HUAYUAN_04 = "ad_huayuan_04";//幼儿园广告位
    public static final String AD_NOTICE_01 = "ad_notice_01";//教学播报广告位
    public static final String AD_LINK_NOTICE_01 = "ad_link_notice_01";//家校互联广告位

}
