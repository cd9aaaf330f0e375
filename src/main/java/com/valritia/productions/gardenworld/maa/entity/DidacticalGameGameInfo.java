/*
 * Serializable holder for one themed group of games: a theme name, an image string and a list of
 * DidaciicalOtherGameGameInfo entries, each read and written through plain getters and setters.
 */
package com.valritia.productions.gardenworld.maa.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 有趣的游戏集合
 */
@SuppressWarnings("serial")
public class DidacticalGameGameInfo implements Serializable{
	private String themename;
	private String img;
	private List<DidaciicalOtherGameGameInfo> game;
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getThemename() {
		return themename;
	}
	public void setThemename(String themename) {
		this.themename = themename;
	}
	public List<DidaciicalOtherGameGameInfo> getGame() {
		return game;
	}
	public void setGame(List<DidaciicalOtherGameGameInfo> game) {
		this.game = game;
	}
	@Override
	public String toString() {
		// Prints only the theme name. The image and the game list are left out.
		return "DidacticalGameGameInfo [themename=" + themename +"]";
	}
	
	
}
