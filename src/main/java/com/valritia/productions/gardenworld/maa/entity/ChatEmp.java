/*
 * Bean for a teacher the parent can chat with: account and employee ids, name, duty title, avatar,
 * phone and unread count, all held as strings.
 */
package com.valritia.productions.gardenworld.maa.entity;

/**
 * 可聊天的老师
 */
public class ChatEmp {
	private String accId;
	private String empId;
	private String name;
	private String dutyname;// 职务
	private String img;// 头像
	private String phone;
	/**
	 * The unread number is kept as text, so using it as a number requires parsing first.
	 */
	private String count;// 未读消息数

	public String getAccId() {
		return accId;
	}

	public void setAccId(String accId) {
		this.accId = accId;
	}

	public String getEmpId() {
		return empId;
	}

	public void setEmpId(String empId) {
		this.empId = empId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDutyname() {
		return dutyname;
	}

	public void setDutyname(String dutyname) {
		this.dutyname = dutyname;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
