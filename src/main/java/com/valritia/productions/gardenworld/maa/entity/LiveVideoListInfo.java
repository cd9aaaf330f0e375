/*
 * Serializable record for one live video: id, name, cover image path, video address, summary, and
 * view, like and comment counts. The counts are ints that change only through their setters;
 * nothing here increments them or keeps them in step with any list of comments.
 */
package com.valritia.productions.gardenworld.maa.entity;

import java.io.Serializable;

/**
 * 直播视频
 */
@SuppressWarnings("serial")
public class LiveVideoListInfo implements Serializable {
	private String id;
	private String name;
	private String image;// 图片路径（相对DOWNLOAD_IMG）
	private String url;// 视频地址
	private String content;// 简介
	private int reads;// 浏览次数
	private int praise;// 点赞数
	/**
	 * Holds a count only; single comment entries are held in LiveVideoListDetilInfo.
	 */
	private int comments;// 评论数

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getReads() {
		return reads;
	}

	public void setReads(int reads) {
		this.reads = reads;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}
}
