/*
 * Describes the "groupon/uploadCommentImg" request: the constructor sets that method name, and
 * parseData hands the reply JSON to a new CommentImageHttpOut, which reads the upload result.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentImageHttpIn extends HttpIn<CommentImageHttpOut> {

    private static final String METHOD_NAME = "groupon/uploadCommentImg";

    public CommentImageHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected CommentImageHttpOut parseData(JSONObject object) throws JSONException {
        CommentImageHttpOut imageHttpOut = new CommentImageHttpOut();
        imageHttpOut.parseData(object);
        return imageHttpOut;
    }
}
