/*
 * Row holder that pairs an int id and a path with the raw image bytes; the byte array is kept and
 * returned by reference, not copied.
 */
package com.valritia.productions.gardenworld.maa.entity;

/**
 * 已下载的图片（DownloadImg表的一行）
 */
public class DownLoadImageEntity {
	private int id;
	private String path;
	private byte[] resource;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public byte[] getResource() {
		return resource;
	}

	public void setResource(byte[] resource) {
		this.resource = resource;
	}
}
