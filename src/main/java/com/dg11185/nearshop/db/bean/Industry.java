/*
 * Row holder for the industry table; toString returns the name for list display.
 */
package com.dg11185.nearshop.db.bean;

/** 行业 */
public class Industry {
	public int id;
	public String name;
	/** 上级行业id, 0为大类 */
	public int pid;
	/** 排序权重 */
	public int weight;

	@Override
	public String toString() {
		return name;
	}
}
