/*
 * Base for one API request: a subclass sets a method name and adds parameters, HttpClient reads
 * getUrl and getParam to send it, and the JSON reply comes back through onSuccess or onFailure.
 * Every added parameter goes into the RequestParams sent to the server. Those flagged isMust are
 * also copied as strings into a separate map that exists only to compute the signature. getParam
 * adds the chshSign signature at the moment it is read, so all parameters must be added before the
 * request is sent.
 */
package com.dg11185.nearshop.net;

import com.dg11185.nearshop.utils.SignUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpIn<T> {

    // 回调监听器
    private ActionListener<T> listener;

    // 是否发送参数及签名
    private boolean paramSwitch = true;

    // 请求方法名
    private String methodName;

    // 参数实体类
    private RequestParams params = new RequestParams();

    // 用于生成签名
    private Map<String, String> paraArray = new HashMap<>();

    /**
     * 用户调用该HttpRequestor时的回调接口
     */
    public interface ActionListener<T> {
        /**
         * Receives the value built by the subclass's parseData.
         */
        void onSuccess(T result);

        /**
         * Receives either a mapped message with the reply JSON, or a transport or parse message
         * with null JSON.
         */
        void onFailure(String errInfo, JSONObject json);
    }

    /**
     * 设置方法的回调方法
     *
     * @param listener 该接口监听
     */
    public void setActionListener(ActionListener<T> listener) {
        this.listener = listener;
    }

    /**
     * 基础路径
     */
    private String baseUrl = System.getProperty("nearshop.api", "http://api.example/");

    public HttpIn() {
        // Every request built through this constructor sends the token and includes it in the
        // signature.
        addData("chshToken", "CHSH_TOKEN_PLACEHOLDER", true);
    }

    /**
     * 设置该HttpRequestor请求的方法名称
     *
     * @param methodName 方法名称
     */
    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    /**
     * 添加该请求的参数
     *
     * @param key    参数的键名
     * @param value  参数的值
     * @param isMust 该参数是否在生成签名的范围内
     */
    public void addData(String key, Object value, boolean isMust) {
        params.put(key, value);
        if (isMust) {
            // With isMust true the value must be non-null, because toString is called on it.
            paraArray.put(key, value.toString());
        }
    }

    /**
     * @param file 传递文件
     */
    public void addData(String key, File file, boolean isMust) {
        try {
            params.put(key, file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (isMust) {
            // The signature covers the file's path, not its contents.
            paraArray.put(key, file.getPath());
        }
    }

    /**
     * @param fileArray 传递文件数组
     */
    public void addData(String key, File[] fileArray, boolean isMust) {
        try {
            params.put(key, fileArray);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 如果要向服务器请求的地址不在统一的HOST下才需要调用此方法设置地址，否则不要调用
     *
     * @param url 自定义的完整的请求地址
     */
    public void setUrl(String url) {
        // Clears the method name so getUrl returns this URL as given. paramSwitch set to false
        // makes getParam return null, so none of the added parameters, the token included, are
        // sent. Calling setMethodName afterwards would append that name again.
        baseUrl = url;
        methodName = "";
        paramSwitch = false;
    }

    /**
     * 获得该Http请求的实际地址，该方法只能在完成请求的所有设置后使用
     *
     * @return Url
     */
    public String getUrl() {
        return baseUrl + methodName;
    }

    /**
     * 获得该请求的所有参数，该方法只能在完成请求的所有设置后使用
     *
     * @return 该请求的参数列表
     */
    public RequestParams getParam() {
        if (paramSwitch) {
            // The signature is computed only from paraArray, which never holds chshSign, so
            // reading the parameters twice yields the same signature.
            params.put("chshSign", SignUtil.generateSignKey(paraArray));
            return params;
        } else {
            return null;
        }
    }

    /**
     * 接收到服务器返回数据时的处理方法
     *
     * @param response 服务器的返回数据
     */
    public void onSuccess(JSONObject response) throws JSONException {
        // Parsing runs even when no listener is set, and a JSONException from it propagates to the
        // caller.
        T result = parseData(response);
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    public void onFailure(String defaultErrInfo, JSONObject jsonObject) {
        if (listener != null) {
            listener.onFailure(defaultErrInfo, jsonObject);
        }
    }

    /**
     * 从接收到的数据中解析出需要的数据
     *
     * @param response 服务器返回的数据
     */
    protected abstract T parseData(JSONObject response) throws JSONException;

}
