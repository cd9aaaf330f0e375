/*
 * Holds three server addresses as strings, one each for images, videos and user videos, with no
 * validation or joining logic.
 */
package com.valritia.productions.gardenworld.maa.entity;

/**
 * 资源服务器地址
 */
public class UrlInfo {
	private String img;
	private String video;
	private String uservideo;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getUservideo() {
		return uservideo;
	}

	public void setUservideo(String uservideo) {
		this.uservideo = uservideo;
	}
}
