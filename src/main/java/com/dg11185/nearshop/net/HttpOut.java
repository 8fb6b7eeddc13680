/*
 * Abstract base whose subclasses fill themselves from a server JSON reply through parseData.
 */
package com.dg11185.nearshop.net;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpOut {

    /**
     * 接收到服务器返回数据时的处理方法
     *
     * @param response 服务器的返回数据
     */
    public abstract void parseData(JSONObject response) throws JSONException;

}
