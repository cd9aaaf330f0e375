/*
 * One comment under a live video: sender image, sender name, send time and text, all stored as
 * strings.
 */
package com.valritia.productions.gardenworld.maa.entity;

/**
 * 直播视频评论
 */
public class LiveVideoListDetilInfo {
	private String senderimg;
	private String sendername;
	/**
	 * Must be parsed to a long before building a date; a non-numeric value fails that parse.
	 */
	private String sendertime;// 毫秒数
	private String content;

	public String getSenderimg() {
		return senderimg;
	}

	public void setSenderimg(String senderimg) {
		this.senderimg = senderimg;
	}

	public String getSendername() {
		return sendername;
	}

	public void setSendername(String sendername) {
		this.sendername = sendername;
	}

	public String getSendertime() {
		return sendertime;
	}

	public void setSendertime(String sendertime) {
		this.sendertime = sendertime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
