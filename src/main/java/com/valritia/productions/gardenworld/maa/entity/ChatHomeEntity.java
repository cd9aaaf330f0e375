/*
 * Bean for one chat message between a teacher and a parent: who sent it, both parties' ids, the
 * time, the text, and each side's avatar.
 */
package com.valritia.productions.gardenworld.maa.entity;

import java.util.Date;

/**
 * 聊天消息
 */
public class ChatHomeEntity {
	private String id;
	/**
	 * Decides which side sent the message, and so which of empHead or parentHead belongs to the
	 * sender.
	 */
	private int tag;// 0:老师发的 1:家长发的
	private String empId;
	private String parentId;
	/**
	 * Held as a java.util.Date, so any display text must be formatted from it.
	 */
	private Date time;
	private String content;
	private String empHead;// 老师头像
	private String parentHead;// 家长头像

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getEmpId() {
		return empId;
	}

	public void setEmpId(String empId) {
		this.empId = empId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEmpHead() {
		return empHead;
	}

	public void setEmpHead(String empHead) {
		this.empHead = empHead;
	}

	public String getParentHead() {
		return parentHead;
	}

	public void setParentHead(String parentHead) {
		this.parentHead = parentHead;
	}
}
