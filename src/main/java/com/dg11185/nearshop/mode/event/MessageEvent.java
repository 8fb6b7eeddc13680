/*
 * Holds, in final fields, an integer message type and its JSON payload for DataModel.dispatch to
 * hand to each listener.
 */
package com.dg11185.nearshop.mode.event;

import org.json.JSONObject;

/** 消息: 1 地区变更, 3 订单变更(ORDER_ID, ORDER_STATE) */
public class MessageEvent {
	private final int type;
	private final JSONObject data;

	public MessageEvent(int type, JSONObject data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public JSONObject getData() {
		return data;
	}
}
