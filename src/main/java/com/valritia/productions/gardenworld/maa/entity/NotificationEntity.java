/*
 * Record for one notification message: ids, title, content, the child it concerns, sender and
 * receiver, message type, send state, a long date value, attachments and two UI flags.
 * getNotificeId is a second accessor for the same id field, so it always agrees with getId.
 * Attachments are an ArrayList that is stored and returned by reference.
 */
package com.valritia.productions.gardenworld.maa.entity;

import java.util.ArrayList;

/**
 * 通知
 */
public class NotificationEntity {
	private String id;
	/**
	 * mainId is a separate field from id and is never derived from it.
	 */
	private String mainId;
	private String title;
	private String content;
	private String childId;
	private String childName;
	private String sender;
	private String receiver;
	private String receivername;
	private String imType;
	/**
	 * sendSign is a string, so compare it with "0", "1" or "2"; any other value is stored as
	 * given.
	 */
	private String sendSign;// 0:未读 1:正在发送 2:已读
	private long notificationDate;
	/**
	 * Null until setRes runs.
	 */
	private ArrayList<String> res;// 附件
	/**
	 * del and select are independent booleans that default to false, and no other setter touches
	 * them.
	 */
	private boolean del;
	private boolean select;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMainId() {
		return mainId;
	}

	public void setMainId(String mainId) {
		this.mainId = mainId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getChildId() {
		return childId;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceivername() {
		return receivername;
	}

	public void setReceivername(String receivername) {
		this.receivername = receivername;
	}

	public String getImType() {
		return imType;
	}

	public void setImType(String imType) {
		this.imType = imType;
	}

	public String getSendSign() {
		return sendSign;
	}

	public void setSendSign(String sendSign) {
		this.sendSign = sendSign;
	}

	public long getNotificationDate() {
		return notificationDate;
	}

	public void setNotificationDate(long notificationDate) {
		this.notificationDate = notificationDate;
	}

	public ArrayList<String> getRes() {
		return res;
	}

	public void setRes(ArrayList<String> res) {
		this.res = res;
	}

	public boolean isDel() {
		return del;
	}

	public void setDel(boolean del) {
		this.del = del;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	// 通知id，与getId()相同
	public String getNotificeId() {
		// Reads the same field as getId, so setId changes what both return.
		return id;
	}
}
