/*
 * Serializable region record used by the city table, the CityData preferences and the CityPicker
 * intent result; toString returns the name shown in list rows.
 */
package com.dg11185.nearshop.db.bean;

import java.io.Serializable;

/** 地区(省/市/区县) */
public class City implements Serializable {
	public int id;
	public String name;
	/** 邮编 */
	public String code;
	/** 地区编码: 省5位, 市10位, 区县12位 */
	public String area;
	public double lat;
	public double lng;
	/** 上级地区id, 1为省级 */
	public int pid;

	public City() {
	}

	public City(int id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
