/*
 * Serializable holder for one themed group of songs: a theme name, a theme id string and a list of
 * DidacticalTwoSongInfo entries, each with a plain getter and setter.
 */
package com.valritia.productions.gardenworld.maa.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 童谣的集合
 */
@SuppressWarnings("serial")
public class DidacticalSongInfo implements Serializable{
	private String themename;
	private String themeId;
	private List<DidacticalTwoSongInfo> song;
	public List<DidacticalTwoSongInfo> getSong() {
		return song;
	}

	public void setSong(List<DidacticalTwoSongInfo> song) {
		this.song = song;
	}

	public String getThemename() {
		return themename;
	}

	public void setThemename(String themename) {
		this.themename = themename;
	}

	public String getThemeId() {
		return themeId;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}


	@Override
	public String toString() {
		// Unlike the game and picture holders, this includes the song list, so the text also
		// depends on each DidacticalTwoSongInfo's own toString.
		return "DidacticalSongInfo [song=" + song
				 + ", themename=" + themename + ", themeId=" + themeId + "]";
	}
	
	
	
}
