/*
 * Request for a group-buy's comment list ("groupon/comments"). Parsing of the reply is handed to
 * GroupCommentHttpOut.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取团购评论列表请求
 */
public class GroupCommentHttpIn extends HttpIn<GroupCommentHttpOut> {

    private static final String METHOD_NAME = "groupon/comments";

    public GroupCommentHttpIn() {
        super();
        setMethodName(METHOD_NAME);
    }

    @Override
    protected GroupCommentHttpOut parseData(JSONObject jsonObj) throws JSONException {
        // A new response object is created for each reply and filled by its own parseData before
        // it is returned.
        GroupCommentHttpOut groupCommentOutMsg = new GroupCommentHttpOut();
        groupCommentOutMsg.parseData(jsonObj);
        return groupCommentOutMsg;
    }
}
