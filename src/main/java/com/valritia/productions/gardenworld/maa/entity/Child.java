/*
 * Holds one child's record as plain fields with getters and setters: ids, name, the owning
 * nursery's id and name, an image reference and sex, all as strings, plus two boolean selection
 * flags. Nothing is validated or derived, and every field starts null or false until its setter
 * runs.
 */
package com.valritia.productions.gardenworld.maa.entity;

/**
 * 孩子信息
 */
public class Child {
	private String id;
	private String name;
	private String nurseryId;
	private String nurseryName;
	private String gcId;
	private String nkId;
	private String childImg;
	private String sex;
	/**
	 * The two selection flags are stored and read separately, and setting one never changes the
	 * other, so a screen can track two independent choices on the same child.
	 */
	private boolean selected;
	private boolean selected2;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNurseryId() {
		return nurseryId;
	}

	public void setNurseryId(String nurseryId) {
		this.nurseryId = nurseryId;
	}

	public String getNurseryName() {
		return nurseryName;
	}

	public void setNurseryName(String nurseryName) {
		this.nurseryName = nurseryName;
	}

	public String getGcId() {
		return gcId;
	}

	public void setGcId(String gcId) {
		this.gcId = gcId;
	}

	public String getNkId() {
		return nkId;
	}

	public void setNkId(String nkId) {
		this.nkId = nkId;
	}

	public String getChildImg() {
		return childImg;
	}

	public void setChildImg(String childImg) {
		this.childImg = childImg;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected2() {
		return selected2;
	}

	public void setSelected2(boolean selected2) {
		this.selected2 = selected2;
	}
}
