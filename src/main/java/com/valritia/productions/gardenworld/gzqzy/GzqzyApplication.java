/*
 * Application entry class that only inherits everything from BaseApplication.
 */
package com.valritia.productions.gardenworld.gzqzy;

import com.valritia.productions.gardenworld.maa.BaseApplication;

public class GzqzyApplication extends BaseApplication {

}
