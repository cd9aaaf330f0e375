/*
 * Pairs a video's display name with its file path, both strings set only through the setters.
 */
package com.valritia.productions.gardenworld.maa.entity;

/**
 * 本地视频
 */
public class VideoInfo {
	private String displayName;
	private String path;// 绝对路径

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
