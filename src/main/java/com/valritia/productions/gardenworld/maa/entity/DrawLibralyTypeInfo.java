/*
 * Flat Serializable record of int counters, string ids and text, a float price and int x/y
 * locations. Each field has one matching getter and setter. The class has no logic beyond
 * toString, so every value is exactly what was last set, or the Java default (0, 0.0f or null) if
 * never set.
 */
package com.valritia.productions.gardenworld.maa.entity;

import java.io.Serializable;

@SuppressWarnings("serial")
public class DrawLibralyTypeInfo implements Serializable{
	private int number;
	private String cateid;
	private int bornumber;
	private int engage;
	private int boringnum;
	private String labelname;
	private int used;
	private String img;
	private String note;
	/**
	 * Stored as a float, so a decimal price such as 12.30 may not be held exactly.
	 */
	private float price;
	/**
	 * An int here, while DrawLibraryDetialInfo keeps its location_y as a String, so moving values
	 * between the two needs conversion.
	 */
	private int locationY;
	/**
	 * Kept as text, as is cateid, while the counters above are ints.
	 */
	private String id;
	private String publishers;
	private int readnum;// 阅读次数
	private int	locationX;
	private String name;
	/**
	 * An int here, while DrawLibraryDetialInfo keeps bgage as a String.
	 */
	private int bgage;
	private String catename;

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getCateid() {
		return cateid;
	}

	public void setCateid(String cateid) {
		this.cateid = cateid;
	}

	public int getBornumber() {
		return bornumber;
	}

	public void setBornumber(int bornumber) {
		this.bornumber = bornumber;
	}

	public int getEngage() {
		return engage;
	}

	public void setEngage(int engage) {
		this.engage = engage;
	}

	public int getBoringnum() {
		return boringnum;
	}

	public void setBoringnum(int boringnum) {
		this.boringnum = boringnum;
	}

	public String getLabelname() {
		return labelname;
	}

	public void setLabelname(String labelname) {
		this.labelname = labelname;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getLocationY() {
		return locationY;
	}

	public void setLocationY(int locationY) {
		this.locationY = locationY;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPublishers() {
		return publishers;
	}

	public void setPublishers(String publishers) {
		this.publishers = publishers;
	}

	public int getReadnum() {
		return readnum;
	}

	public void setReadnum(int readnum) {
		this.readnum = readnum;
	}

	public int getLocationX() {
		return locationX;
	}

	public void setLocationX(int locationX) {
		this.locationX = locationX;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBgage() {
		return bgage;
	}

	public void setBgage(int bgage) {
		this.bgage = bgage;
	}

	public String getCatename() {
		return catename;
	}

	public void setCatename(String catename) {
		this.catename = catename;
	}

	public int getUsed() {
		return used;
	}

	public void setUsed(int used) {
		this.used = used;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public String toString() {
		// Prints every field, but used and note come last rather than in declaration order. This
		// string is for reading only and is not parsed back anywhere in this class.
		return "DrawLibralyTypeInfo [number=" + number + ", cateid=" + cateid
				+ ", bornumber=" + bornumber + ", engage=" + engage
				+ ", boringnum=" + boringnum + ", labelname=" + labelname
				+ ", img=" + img + ", price=" + price + ", locationY="
				+ locationY + ", id=" + id + ", publishers=" + publishers
				+ ", readnum=" + readnum + ", locationX=" + locationX
				+ ", name=" + name + ", bgage=" + bgage + ", catename="
				+ catename + ", used=" + used + ", note=" + note + "]";
	}
	
	
}
