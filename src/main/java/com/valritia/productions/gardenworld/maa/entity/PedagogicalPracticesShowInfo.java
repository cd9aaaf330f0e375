/*
 * Holds one demonstration-lesson entry: id, title, image, video address, and view and like counts,
 * with plain getters and setters. It does not implement Serializable, so it cannot be passed where
 * a Serializable is required.
 */
package com.valritia.productions.gardenworld.maa.entity;

/**
 * 教学实践示范课
 */
public class PedagogicalPracticesShowInfo {
	private String id;
	private String title;
	private String img;
	private String url;// 视频地址
	private int visitors;// 浏览次数
	private int likes;// 点赞数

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

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}
}
