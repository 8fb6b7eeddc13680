package com.dg11185.nearshop.net.bean;

/**
 * 套餐项实体类.
 */
public class Suit
{
	/** 条目ID */
	public int id;

	/** 订购数量 */
	public int amount;

	/** 标识是消费项或是赠送项，false-消费项 */
	public boolean isItem;

	/** 名称 */
	public String name;
	
	/** 单价 */
	public String price;
	
	/** 单位 */
	public String unit;
}
