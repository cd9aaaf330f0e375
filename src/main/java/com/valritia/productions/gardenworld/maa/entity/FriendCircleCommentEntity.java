/*
 * Serializable record for one comment or reply on a parent-child circle post, linked to that post
 * through exchangeid. It stores both a sender and a receiver by id and display name, and tags the
 * entry through type and index. All values are plain fields with getters and setters, and nothing
 * is checked or derived.
 */
package com.valritia.productions.gardenworld.maa.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 亲子圈评论
 */
@SuppressWarnings("serial")
public class FriendCircleCommentEntity implements Serializable {
	private String id;
	private String exchangeid;// 所属亲子圈id
	/**
	 * parentid is kept apart from exchangeid, and this class never links the two or checks that
	 * they agree.
	 */
	private String parentid;
	private String context;// 评论内容
	private String sender;
	private String sendername;
	private int sendertype;
	private Date sendtime;
	private String receiver;
	private String receivername;
	/**
	 * type is a string, so compare it with "1" or "2", not as a number; index, by contrast, is an
	 * int.
	 */
	private String type;// 1:评论 2:回复
	private int index;// 1:需要高亮的评论

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getExchangeid() {
		return exchangeid;
	}

	public void setExchangeid(String exchangeid) {
		this.exchangeid = exchangeid;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSendername() {
		return sendername;
	}

	public void setSendername(String sendername) {
		this.sendername = sendername;
	}

	public int getSendertype() {
		return sendertype;
	}

	public void setSendertype(int sendertype) {
		this.sendertype = sendertype;
	}

	public Date getSendtime() {
		return sendtime;
	}

	public void setSendtime(Date sendtime) {
		this.sendtime = sendtime;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
