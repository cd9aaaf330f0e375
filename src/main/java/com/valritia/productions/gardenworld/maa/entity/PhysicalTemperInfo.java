/*
 * One temperature record holding check time, temperature and symptom, all as strings.
 */
package com.valritia.productions.gardenworld.maa.entity;

/**
 * 体温记录
 */
public class PhysicalTemperInfo {
	private String checktime;// yyyy-MM-dd HH:mm:ss
	/**
	 * Kept as a string, so parse it before comparing numbers; an unparsable value fails at that
	 * parse, not here.
	 */
	private String temperature;
	private String symptom;

	public String getChecktime() {
		return checktime;
	}

	public void setChecktime(String checktime) {
		this.checktime = checktime;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getSymptom() {
		return symptom;
	}

	public void setSymptom(String symptom) {
		this.symptom = symptom;
	}
}
