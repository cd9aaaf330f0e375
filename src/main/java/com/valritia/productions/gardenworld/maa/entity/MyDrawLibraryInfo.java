/*
 * Serializable record of one member and their borrowed items: a child's name and image, a member
 * id and a list of MyDrawLibraryBookInfo. Each field has a plain getter and setter.
 */
package com.valritia.productions.gardenworld.maa.entity;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class MyDrawLibraryInfo implements Serializable{
	private String 	childimg;
	/**
	 * Stored and returned by reference, so changes made through getBorrowdtl affect this object.
	 */
	private List<MyDrawLibraryBookInfo> borrowdtl;
	private String childname;
	private String memberid;
	public String getChildimg() {
		return childimg;
	}
	public void setChildimg(String childimg) {
		this.childimg = childimg;
	}
	public List<MyDrawLibraryBookInfo> getBorrowdtl() {
		return borrowdtl;
	}
	public void setBorrowdtl(List<MyDrawLibraryBookInfo> borrowdtl) {
		this.borrowdtl = borrowdtl;
	}
	public String getChildname() {
		return childname;
	}
	public void setChildname(String childname) {
		this.childname = childname;
	}
	public String getMemberid() {
		return memberid;
	}
	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}
	@Override
	public String toString() {
		// The borrowdtl list is printed through each MyDrawLibraryBookInfo's toString, so the
		// output grows with the number of entries.
		return "MyDrawLibraryInfo [childimg=" + childimg + ", borrowdtl="
				+ borrowdtl + ", childname=" + childname + ", memberid="
				+ memberid + "]";
	}
	

}
