/*
 * Holds a label's id and display name as two strings with plain getters and setters.
 */
package com.valritia.productions.gardenworld.maa.entity;

/**
 * 绘本标签
 */
public class LabelInfo {
	private String id;
	private String name;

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
}
