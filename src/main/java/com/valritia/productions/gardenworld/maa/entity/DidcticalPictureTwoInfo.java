/*
 * Serializable record for one picture post: id, title, text content, view and like counts, and a
 * list of DidcticalPictureThreeInfo images. The list is stored and returned by reference, so
 * changes made through getSource affect this object, and it stays null until setSource runs.
 */
package com.valritia.productions.gardenworld.maa.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 图画
 */
@SuppressWarnings("serial")
public class DidcticalPictureTwoInfo implements Serializable {
	private String id;
	private String title;
	private String content;
	private int visitors;// 浏览次数
	private int likes;// 点赞数
	/**
	 * May be null or empty, so check it before indexing into it.
	 */
	private List<DidcticalPictureThreeInfo> source;// 图片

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public List<DidcticalPictureThreeInfo> getSource() {
		return source;
	}

	public void setSource(List<DidcticalPictureThreeInfo> source) {
		this.source = source;
	}
}
