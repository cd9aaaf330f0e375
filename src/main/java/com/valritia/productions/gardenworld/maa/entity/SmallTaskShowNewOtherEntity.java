/*
 * Serializable wrapper around one avatar image string, with a plain getter and setter.
 */
package com.valritia.productions.gardenworld.maa.entity;

import java.io.Serializable;

/**
 * 小任务秀发布者账号
 */
@SuppressWarnings("serial")
public class SmallTaskShowNewOtherEntity implements Serializable {
	private String img;// 头像

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
