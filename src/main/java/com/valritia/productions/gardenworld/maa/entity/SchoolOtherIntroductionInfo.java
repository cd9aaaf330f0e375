/*
 * Holds one string field, overallview, with a plain getter and setter and no checks.
 */
package com.valritia.productions.gardenworld.maa.entity;

/**
 * 学校其他介绍
 */
public class SchoolOtherIntroductionInfo {
	private String overallview;// 全景地址

	public String getOverallview() {
		return overallview;
	}

	public void setOverallview(String overallview) {
		this.overallview = overallview;
	}
}
