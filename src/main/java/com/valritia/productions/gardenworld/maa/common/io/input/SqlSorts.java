/*
 * Sort entries from field to direction, in insertion order. Re-adding a field changes its
 * direction but keeps its first position.
 */
package com.valritia.productions.gardenworld.maa.common.io.input;

import java.util.LinkedHashMap;

/**
 * 排序：字段 -> "asc" / "desc"，按加入顺序
 * JSON 形如 {"createtime":"desc"}
 */
@SuppressWarnings("serial")
public class SqlSorts extends LinkedHashMap<String, String> {

	public void add(String field, String dir) {
		put(field, dir);
	}

	public void addDesc(String field) {
		put(field, "desc");
	}
}
