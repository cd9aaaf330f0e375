/*
 * Plain bean for one row of the local appfunc table, carrying id, tag, name, order and state
 * through getters and setters, with no logic of its own.
 */
package com.valritia.productions.gardenworld.maa.entity;

/**
 * 本地保存的应用功能（appfunc表的一行）
 */
public class AppfuncEntity {
	private int id;
	private String tag;
	private String name;
	/**
	 * Stored as an int, so sorting by it compares numbers, not text.
	 */
	private int order;
	private String state;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
