/*
 * Serializable holder for a single page, which carries only the file string of that page's image.
 */
package com.valritia.productions.gardenworld.maa.entity;

import java.io.Serializable;

/**
 * 绘本的一页
 */
@SuppressWarnings("serial")
public class DrawLibraryDetialPiInfo implements Serializable {
	private String file;// 图片路径（相对DOWNLOAD_IMG）

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}
}
