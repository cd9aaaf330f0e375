/*
 * Holds one interval constant: 1000*60*5 gives 300000 milliseconds, five minutes.
 */
package com.valritia.productions.gardenworld.maa.config;

/**
 * 当前本地时间取服务器时间间隔
 */
public class NotificationConfig {

    public static final int NOTIFICASERVERTIME = 1000*60*5;

}
