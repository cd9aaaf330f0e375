/*
 * Serializable picture-book category with an id, a display name and an image path; all three are
 * strings that start null and are never checked.
 */
package com.valritia.productions.gardenworld.maa.entity;

import java.io.Serializable;

/**
 * 绘本分类
 */
@SuppressWarnings("serial")
public class DrawLibraryInfo implements Serializable {
	private String id;
	private String name;
	private String img;// 图片路径（相对DOWNLOAD_IMG）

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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
