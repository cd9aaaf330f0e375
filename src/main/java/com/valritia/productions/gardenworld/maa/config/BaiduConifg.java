package com.valritia.productions.gardenworld.maa.config;

/**
 * 百度地图密钥
 **/
public class BaiduConifg {
    //AK
    public static final String AK = "YOUR_BAIDU_AK";
    //SK
    public static final String SK = "YOUR_BAIDU_SK";

}
