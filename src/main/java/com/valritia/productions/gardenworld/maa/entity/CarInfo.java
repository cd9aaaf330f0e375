/*
 * Bean for one school bus: an id, a display name, and its plate or model text, each a string.
 */
package com.valritia.productions.gardenworld.maa.entity;

/**
 * 校车
 */
public class CarInfo {
	private String id;
	private String name;// 校车名称
	private String model;// 车牌/型号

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

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}
}
