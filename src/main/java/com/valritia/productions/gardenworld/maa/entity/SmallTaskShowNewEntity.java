/*
 * Serializable post record holding sender and account details, text, image and video strings, int
 * read, like and comment counts, a string like flag and a nested SmallTaskShowNewOtherEntity.
 * Fields are accessed through plain getters and setters. readnum has two accessor pairs, and the
 * class has no toString of its own.
 */
package com.valritia.productions.gardenworld.maa.entity;

import java.io.Serializable;

/**
 * @ClassName SmallTaskShowNewEntity
 */
public class SmallTaskShowNewEntity implements Serializable {
	
	private String senderimg;
	private String sendertime;
	private String sendername;
	/**
	 * Shared by getReadnum/setReadnum and getReadNum/setReadNum, so a write through either pair is
	 * seen by both.
	 */
	private int readnum;
	private String updateTime;
	/**
	 * Nested object kept by reference. It is null until set, so callers reading through
	 * getPubAccount must handle that case.
	 */
	private SmallTaskShowNewOtherEntity pubAccount;
	private int likes;
	private String accountname;
	private String video;
	/**
	 * A String rather than a boolean, so the like state is read as text.
	 */
	private String islike;
	private String content;
	private String img;
	private int comments;
	private String id;
	private String accountId;
	private String accimg;
	
	
	
	public String getSenderimg() {
		return senderimg;
	}
	public void setSenderimg(String senderimg) {
		this.senderimg = senderimg;
	}
	public String getSendertime() {
		return sendertime;
	}
	public void setSendertime(String sendertime) {
		this.sendertime = sendertime;
	}
	public String getSendername() {
		return sendername;
	}
	public void setSendername(String sendername) {
		this.sendername = sendername;
	}
	public int getReadnum() {
		return readnum;
	}
	public void setReadnum(int readnum) {
		this.readnum = readnum;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public SmallTaskShowNewOtherEntity getPubAccount() {
		return pubAccount;
	}
	public void setPubAccount(SmallTaskShowNewOtherEntity pubAccount) {
		this.pubAccount = pubAccount;
	}
	public int getLikes() {
		return likes;
	}
	public void setLikes(int likes) {
		this.likes = likes;
	}
	public String getAccountname() {
		return accountname;
	}
	public void setAccountname(String accountname) {
		this.accountname = accountname;
	}
	public String getVideo() {
		return video;
	}
	public void setVideo(String video) {
		this.video = video;
	}
	public String getIslike() {
		return islike;
	}
	public void setIslike(String islike) {
		this.islike = islike;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public int getComments() {
		return comments;
	}
	public void setComments(int comments) {
		this.comments = comments;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAccountId() {
		return accountId;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public String getAccimg() {
		return accimg;
	}
	public void setAccimg(String accimg) {
		this.accimg = accimg;
	}
	/**
	 * Second setter for the same readnum field, identical in effect to setReadnum.
	 */
	public void setReadNum(int readnum) {
		this.readnum = readnum;
	}
	public int getReadNum() {
		return readnum;
	}

}
