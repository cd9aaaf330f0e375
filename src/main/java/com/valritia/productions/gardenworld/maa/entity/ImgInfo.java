/*
 * Pairs an image path with the id of the entry it belongs to, as two strings with no checks.
 */
package com.valritia.productions.gardenworld.maa.entity;

/**
 * 日志图片
 */
public class ImgInfo {
	private String infoId;
	private String url;// 图片路径（相对DOWNLOAD_IMG）

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
