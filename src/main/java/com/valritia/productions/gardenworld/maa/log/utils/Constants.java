/*
 * Global debug switch, false by default and changeable at runtime.
 */
package com.valritia.productions.gardenworld.maa.log.utils;

public class Constants {
    public static boolean DEBUG = false;
}
