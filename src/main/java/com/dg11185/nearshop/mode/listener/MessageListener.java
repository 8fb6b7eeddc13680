/*
 * Callback DataModel invokes on the main thread with each event's type and payload.
 */
package com.dg11185.nearshop.mode.listener;

import org.json.JSONObject;

/** 消息监听: 1 地区变更, 3 订单变更 */
public interface MessageListener {
	void messageArrived(int messageType, JSONObject jsonObj);
}
