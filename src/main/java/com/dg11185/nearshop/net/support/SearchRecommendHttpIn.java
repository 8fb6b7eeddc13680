/*
 * Creates a request named "merchant/getKeyWordList" and converts the returned JSON into a
 * SearchRecommendHttpOut by delegating the parsing to that class.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchRecommendHttpIn extends HttpIn<SearchRecommendHttpOut> {

    private static final String METHOD_NAME = "merchant/getKeyWordList";

    public SearchRecommendHttpIn() {
        super();
        setMethodName(METHOD_NAME);
    }

    @Override
    protected SearchRecommendHttpOut parseData(JSONObject jsonObject) throws JSONException {
        SearchRecommendHttpOut output = new SearchRecommendHttpOut();
        output.parseData(jsonObject);
        return output;
    }
}
