/*
 * Holds the Getui push master secret as one shared constant.
 */
package com.valritia.productions.gardenworld.maa.config;

/**
 * 个推相关参数
 */
public class GetuiConfig {

    public static final String MASTERSECRET="YOUR_GETUI_MASTER_SECRET";

}
