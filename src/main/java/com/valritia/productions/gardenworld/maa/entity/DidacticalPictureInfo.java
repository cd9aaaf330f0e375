/*
 * Serializable holder for one themed group of drawings: a theme name and a list of
 * DidcticalPictureTwoInfo entries, each with a plain getter and setter.
 */
package com.valritia.productions.gardenworld.maa.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 图画的集合
 */
@SuppressWarnings("serial")
public class DidacticalPictureInfo implements Serializable{
	private String themename;
	private List<DidcticalPictureTwoInfo> draw;
	public String getThemename() {
		return themename;
	}

	public void setThemename(String themename) {
		this.themename = themename;
	}

	public List<DidcticalPictureTwoInfo> getDraw() {
		return draw;
	}

	public void setDraw(List<DidcticalPictureTwoInfo> draw) {
		this.draw = draw;
	}

	@Override
	public String toString() {
		// Prints only the theme name, not the draw list.
		return "DidacticalPictureInfo [themename=" + themename + "]";
	}

}
