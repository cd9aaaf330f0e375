/*
 * Serializable holder for one game entry: id, title, image, game address and view count, with
 * plain getters and setters and no validation.
 */
package com.valritia.productions.gardenworld.maa.entity;

import java.io.Serializable;

/**
 * 有趣的游戏
 */
@SuppressWarnings("serial")
public class DidaciicalOtherGameGameInfo implements Serializable {
	private String id;
	private String title;
	private String img;
	private String url;// 游戏地址
	/**
	 * The view count changes only through setVisitors, since nothing in this class increments it.
	 */
	private int visitors;// 浏览次数

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getVisitors() {
		return visitors;
	}

	public void setVisitors(int visitors) {
		this.visitors = visitors;
	}
}
