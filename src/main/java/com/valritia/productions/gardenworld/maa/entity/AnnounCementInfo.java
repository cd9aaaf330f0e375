/*
 * Bean for one home-page announcement popup: an id, the full image address, and the function
 * number to open when it is tapped.
 */
package com.valritia.productions.gardenworld.maa.entity;

/**
 * 首页公告（弹窗）
 */
public class AnnounCementInfo {
	private String id;
	private String img;// 公告图片，完整地址
	private String funcId;// 点击后打开的功能编号

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getFuncId() {
		return funcId;
	}

	public void setFuncId(String funcId) {
		this.funcId = funcId;
	}
}
