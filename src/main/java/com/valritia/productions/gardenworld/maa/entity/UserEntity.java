/*
 * Row for one saved login: a nullable Integer id plus user id, password, remember flag, app
 * number, phone and head image, all strings.
 */
package com.valritia.productions.gardenworld.maa.entity;

/**
 * 登录过的账号（userlist表的一行）
 */
public class UserEntity {
	/**
	 * Integer rather than int, so that null can mark a row not yet stored; a primitive would
	 * default to 0.
	 */
	private Integer id;// 未保存时为null
	private String userid;
	private String userpwd;
	/**
	 * A string flag, not a boolean, so compare its text value.
	 */
	private String isrember;// 是否记住密码
	private String userappnum;
	private String userphone;
	private String userhead;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserpwd() {
		return userpwd;
	}

	public void setUserpwd(String userpwd) {
		this.userpwd = userpwd;
	}

	public String getIsrember() {
		return isrember;
	}

	public void setIsrember(String isrember) {
		this.isrember = isrember;
	}

	public String getUserappnum() {
		return userappnum;
	}

	public void setUserappnum(String userappnum) {
		this.userappnum = userappnum;
	}

	public String getUserphone() {
		return userphone;
	}

	public void setUserphone(String userphone) {
		this.userphone = userphone;
	}

	public String getUserhead() {
		return userhead;
	}

	public void setUserhead(String userhead) {
		this.userhead = userhead;
	}
}
