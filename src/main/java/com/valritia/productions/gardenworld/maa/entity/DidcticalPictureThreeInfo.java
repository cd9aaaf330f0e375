/*
 * Serializable wrapper around a single image string, used as one element of the source list in
 * DidcticalPictureTwoInfo.
 */
package com.valritia.productions.gardenworld.maa.entity;

import java.io.Serializable;

/**
 * 图画的一张图片
 */
@SuppressWarnings("serial")
public class DidcticalPictureThreeInfo implements Serializable {
	private String img;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
