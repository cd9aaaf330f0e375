/*
 * Holds a latitude and a longitude as strings, so callers must parse them before any numeric use.
 */
package com.valritia.productions.gardenworld.maa.entity;

/**
 * 校车位置
 */
public class GpsLonInfo {
	private String lat;
	private String lon;

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
}
