/*
 * Serializable record of one borrowed title, all seven fields Strings: a title id, name and image,
 * a borrow id, borrow and return times, and a state. Each has a plain getter and setter, and
 * toString prints every field.
 */
package com.valritia.productions.gardenworld.maa.entity;

import java.io.Serializable;

@SuppressWarnings("serial")
public class MyDrawLibraryBookInfo implements Serializable{
	private String titleid;
	private String borrowid;
	/**
	 * Times are kept as text, and no date parsing or ordering check between borrowtime and
	 * retruntime is done here.
	 */
	private String retruntime;
	private String borrowtime;
	/**
	 * Kept as a String, so any state check elsewhere compares text, not numbers.
	 */
	private String state;
	private String titlename;
	private String titleimg;
	
	public String getTitleid() {
		return titleid;
	}
	public void setTitleid(String titleid) {
		this.titleid = titleid;
	}
	public String getBorrowid() {
		return borrowid;
	}
	public void setBorrowid(String borrowid) {
		this.borrowid = borrowid;
	}
	public String getRetruntime() {
		return retruntime;
	}
	public void setRetruntime(String retruntime) {
		this.retruntime = retruntime;
	}
	public String getBorrowtime() {
		return borrowtime;
	}
	public void setBorrowtime(String borrowtime) {
		this.borrowtime = borrowtime;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getTitlename() {
		return titlename;
	}
	public void setTitlename(String titlename) {
		this.titlename = titlename;
	}
	public String getTitleimg() {
		return titleimg;
	}
	public void setTitleimg(String titleimg) {
		this.titleimg = titleimg;
	}
	@Override
	public String toString() {
		// Prints all seven fields in declaration order.
		return "MyDrawLibraryBookInfo [titleid=" + titleid + ", borrowid="
				+ borrowid + ", retruntime=" + retruntime + ", borrowtime="
				+ borrowtime + ", state=" + state + ", titlename=" + titlename
				+ ", titleimg=" + titleimg + "]";
	}
	
}
