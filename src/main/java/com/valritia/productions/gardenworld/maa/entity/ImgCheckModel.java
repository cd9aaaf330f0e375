/*
 * Mutable image item that pairs a remote url and a local path with a checked flag. All three are
 * public fields and the single constructor sets them.
 */
package com.valritia.productions.gardenworld.maa.entity;

/**
 * @Description 图片加载model
 * @ClassName ImgCheckModel
 */
public class ImgCheckModel {
	public String url = null;// 照片地址
	public String absolutePath = null;// 本地路径
	public boolean isChecked = false;
	public ImgCheckModel(String url, String absolutePath, boolean status) {
		this.url = url;
		this.isChecked = status;
		this.absolutePath = absolutePath;
	}

}
