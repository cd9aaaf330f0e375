/*
 * Serializable record of a single item's full details. Most values, including counts, coordinates,
 * ages and the creation time, are held as Strings. The exceptions are borrownum (int), price
 * (float), crtime (Long) and resource, a list of DrawLibraryDetialPiInfo. Each field has a plain
 * getter and setter with no checks, so whatever is set is returned unchanged.
 */
package com.valritia.productions.gardenworld.maa.entity;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class DrawLibraryDetialInfo implements Serializable{
	
	private String number;
	private String borrowingnum;
	private String borrownumber;
	/**
	 * The only int counter. The similar borrowingnum and borrownumber fields are Strings, so they
	 * cannot be compared or added without parsing.
	 */
	private int borrownum;
	private String cateName;
	private String location_y;
	private String code;
	private String img;
	private float price;
	/**
	 * Nested entries. The list is stored and returned as the same reference, so changes made
	 * through getResource show up in this object.
	 */
	private List<DrawLibraryDetialPiInfo> resource;
	private String id;
	private String publishers;
	/**
	 * A String here, while DrawLibralyTypeInfo holds readnum as an int.
	 */
	private String readnum;
	private String name;
	private String endage;
	private String bgage;
	private String cate_id;
	private String note;
	/**
	 * Creation time as text, held beside the numeric crtime. The two are set separately and
	 * nothing here keeps them consistent.
	 */
	private String create_time;
	private String location_x;
	private String used;
	/**
	 * Boxed Long, so it is null until set, and unboxing a null into a long throws
	 * NullPointerException.
	 */
	private Long crtime;
	 

	public Long getCrtime() {
		return crtime;
	}

	public void setCrtime(Long crtime) {
		this.crtime = crtime;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getBorrowingnum() {
		return borrowingnum;
	}

	public void setBorrowingnum(String borrowingnum) {
		this.borrowingnum = borrowingnum;
	}

	public String getBorrownumber() {
		return borrownumber;
	}

	public void setBorrownumber(String borrownumber) {
		this.borrownumber = borrownumber;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public int getBorrownum() {
		return borrownum;
	}

	public void setBorrownum(int borrownum) {
		this.borrownum = borrownum;
	}

	public String getLocation_y() {
		return location_y;
	}

	public void setLocation_y(String location_y) {
		this.location_y = location_y;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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

	public List<DrawLibraryDetialPiInfo> getResource() {
		return resource;
	}

	public void setResource(List<DrawLibraryDetialPiInfo> resource) {
		this.resource = resource;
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

	public String getReadnum() {
		return readnum;
	}

	public void setReadnum(String readnum) {
		this.readnum = readnum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEndage() {
		return endage;
	}

	public void setEndage(String endage) {
		this.endage = endage;
	}

	public String getBgage() {
		return bgage;
	}

	public void setBgage(String bgage) {
		this.bgage = bgage;
	}

	public String getCate_id() {
		return cate_id;
	}

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getLocation_x() {
		return location_x;
	}

	public void setLocation_x(String location_x) {
		this.location_x = location_x;
	}

	public String getUsed() {
		return used;
	}

	public void setUsed(String used) {
		this.used = used;
	}

	@Override
	public String toString() {
		// Leaves out borrownum and crtime. The resource list is printed through the list's own
		// toString, which calls toString on each DrawLibraryDetialPiInfo.
		return "DrawLibraryDetialInfo [number=" + number + ", borrowingnum="
				+ borrowingnum + ", borrownumber=" + borrownumber
				+ ", cateName=" + cateName + ", location_y=" + location_y
				+ ", code=" + code + ", img=" + img + ", price=" + price
				+ ", resource=" + resource + ", id=" + id + ", publishers="
				+ publishers + ", readnum=" + readnum + ", name=" + name
				+ ", endage=" + endage + ", bgage=" + bgage + ", cate_id="
				+ cate_id + ", note=" + note + ", create_time=" + create_time
				+ ", location_x=" + location_x + ", used=" + used + "]";
	}
	
	 
	

}
