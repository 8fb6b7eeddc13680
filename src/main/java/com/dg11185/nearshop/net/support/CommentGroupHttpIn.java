/*
 * Describes the "groupon/saveComment" request: the constructor sets that method name, and
 * parseData feeds the reply JSON into a new CommentGroupHttpOut and returns it.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentGroupHttpIn extends HttpIn<CommentGroupHttpOut> {

    private static final String METHOD_NAME = "groupon/saveComment";

    public CommentGroupHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected CommentGroupHttpOut parseData(JSONObject object) throws JSONException {
        CommentGroupHttpOut groupHttpOut = new CommentGroupHttpOut();
        groupHttpOut.parseData(object);
        return groupHttpOut;
    }
}
