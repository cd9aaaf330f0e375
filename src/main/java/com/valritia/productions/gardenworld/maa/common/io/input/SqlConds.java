/*
 * One group of field-equals-value conditions, kept in insertion order. Adding a field again
 * replaces its earlier value.
 */
package com.valritia.productions.gardenworld.maa.common.io.input;

import java.util.LinkedHashMap;

/**
 * 查询条件：字段 = 值，同一组内的条件同时成立
 * JSON 形如 {"cate_id":"1","tag":"jdgs"}
 */
@SuppressWarnings("serial")
public class SqlConds extends LinkedHashMap<String, String> {

	public void add(String field, String value) {
		put(field, value);
	}
}
