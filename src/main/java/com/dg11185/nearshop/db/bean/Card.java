/*
 * Serializable membership card record; toString returns the card number, so text built from a Card
 * shows that number.
 */
package com.dg11185.nearshop.db.bean;

import com.dg11185.nearshop.net.bean.EditEntry;

import java.io.Serializable;
import java.util.List;

/** 会员卡 */
public class Card implements Serializable {
	/** 卡号 */
	public String id;
	public String bindTel;
	public int typeId;
	public String typeName;
	public int level;
	/** -1 已过期, 1/2 可绑定, 3 已绑定 */
	public int status;
	public String area;
	public String startTime;
	public String endTime;
	/** 绑定时需填写的信息项 */
	public List<EditEntry> editEntryList;

	@Override
	public String toString() {
		return id;
	}
}
