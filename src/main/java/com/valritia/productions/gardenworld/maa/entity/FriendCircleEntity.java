/*
 * Serializable record for one parent-child circle post: author display fields, text content, date,
 * media references and the interaction state shown with it. Comments, image urls, audio maps and
 * liker names are each held as a list that is stored and returned by reference, so edits made
 * through a getter change this post. The booleans myself and agree describe the current user's
 * relation to the post.
 */
package com.valritia.productions.gardenworld.maa.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 亲子圈
 */
@SuppressWarnings("serial")
public class FriendCircleEntity implements Serializable {
	private String exchangeId;
	/**
	 * isshare is a string flag, so test it against "1" rather than as a boolean.
	 */
	private String isshare;// 1:分享
	private String headUrl;
	private String name;
	private String childname;
	private String content;
	private Date date;
	private String sender;
	private String type;
	private boolean myself;// 自己发的
	private boolean agree;// 自己点过赞
	/**
	 * Null until setListComment runs, since nothing here creates an empty list.
	 */
	private List<FriendCircleCommentEntity> listComment;
	private String videoUrl;
	private String indexVideo;// 视频缩略图
	/**
	 * Declared as ArrayList rather than List, so setImageUrls only accepts an ArrayList.
	 */
	private ArrayList<String> imageUrls;
	/**
	 * Each audio is a HashMap; a map without the audioPath key returns null on lookup.
	 */
	private List<HashMap<String, String>> audios;// audioPath:音频地址
	private List<String> agreeShow;// 点赞人昵称
	/**
	 * Defaults to false, so a post built without calling this setter counts as saved.
	 */
	private boolean newInfoAndNotSave;// 本地刚发的，未保存到服务器

	public String getExchangeId() {
		return exchangeId;
	}

	public void setExchangeId(String exchangeId) {
		this.exchangeId = exchangeId;
	}

	public String getIsshare() {
		return isshare;
	}

	public void setIsshare(String isshare) {
		this.isshare = isshare;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChildname() {
		return childname;
	}

	public void setChildname(String childname) {
		this.childname = childname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isMyself() {
		return myself;
	}

	public void setMyself(boolean myself) {
		this.myself = myself;
	}

	public boolean isAgree() {
		return agree;
	}

	public void setAgree(boolean agree) {
		this.agree = agree;
	}

	public List<FriendCircleCommentEntity> getListComment() {
		return listComment;
	}

	public void setListComment(List<FriendCircleCommentEntity> listComment) {
		this.listComment = listComment;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getIndexVideo() {
		return indexVideo;
	}

	public void setIndexVideo(String indexVideo) {
		this.indexVideo = indexVideo;
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public List<HashMap<String, String>> getAudios() {
		return audios;
	}

	public void setAudios(List<HashMap<String, String>> audios) {
		this.audios = audios;
	}

	public List<String> getAgreeShow() {
		return agreeShow;
	}

	public void setAgreeShow(List<String> agreeShow) {
		this.agreeShow = agreeShow;
	}

	public boolean isNewInfoAndNotSave() {
		return newInfoAndNotSave;
	}

	public void setNewInfoAndNotSave(boolean newInfoAndNotSave) {
		this.newInfoAndNotSave = newInfoAndNotSave;
	}
}
