/*
 * Collects a table name, condition groups, sort entries and paging, then serializes itself through
 * its getters into the request JSON with fastjson. The condition and sort lists start empty, so
 * they serialize as empty arrays when nothing is added. Paging stays at 0 for both values until
 * setPager is called.
 */
package com.valritia.productions.gardenworld.maa.common.io.input;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询请求，以 JSON 作为 "searchcontent" 发送
 * 形如 {"table":"StoryInfo","conds":[{"cate_id":"1"}],"orders":[{"createtime":"desc"}],"pageNo":1,"pageSize":10}
 * 多个条件组之间为"或"；pageNo 从 1 开始，pageSize 为 0 表示不分页。
 */
public class SqlQuery {

	private String table;
	private List<SqlConds> conds = new ArrayList<SqlConds>();
	private List<SqlSorts> orders = new ArrayList<SqlSorts>();
	private int pageNo;
	private int pageSize;

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public List<SqlConds> getConds() {
		return conds;
	}

	public void addCond(SqlConds cond) {
		conds.add(cond);
	}

	public List<SqlSorts> getOrders() {
		return orders;
	}

	public void addOrder(SqlSorts order) {
		orders.add(order);
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * 分页，pageNo 从 1 开始
	 */
	public void setPager(int pageNo, int pageSize) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
	}

	public String toJsonString() {
		// Only getter-backed values are written, so the keys are table, conds, orders, pageNo and
		// pageSize.
		return JSON.toJSONString(this);
	}
}
