/*
 * Serializable record of one contact: an int count plus strings for a name, a child's name, a
 * relationship name and an image. Each has a plain getter and setter, and toString prints all
 * five.
 */
package com.valritia.productions.gardenworld.maa.entity;

import java.io.Serializable;

@SuppressWarnings("serial")
public class HomeSchoolLinkManInfo implements Serializable{
	
	/**
	 * The only numeric field, so it reads as 0, not null, when it has never been set.
	 */
	private int appnum;
	private String childname;
	private String img;
	private String name;
	private String relationshipname;
	public int getAppnum() {
		return appnum;
	}
	public void setAppnum(int appnum) {
		this.appnum = appnum;
	}
	public String getChildname() {
		return childname;
	}
	public void setChildname(String childname) {
		this.childname = childname;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRelationshipname() {
		return relationshipname;
	}
	public void setRelationshipname(String relationshipname) {
		this.relationshipname = relationshipname;
	}
	@Override
	public String toString() {
		return "HomeSchoolLinkManInfo [appnum=" + appnum + ", childname="
				+ childname + ", img=" + img + ", name=" + name
				+ ", relationshipname=" + relationshipname + "]";
	}
	
	

}
