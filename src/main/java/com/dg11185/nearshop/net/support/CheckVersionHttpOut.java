/*
 * Copies the latest-version details from the reply's "version" object into the instance returned
 * by VersionData.getInstance(). It keeps a reference to that instance for getVersionData.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.data.VersionData;
import com.dg11185.nearshop.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionHttpOut extends HttpOut {

    private VersionData versionData;

    @Override
    public void parseData(JSONObject object) throws JSONException {
        // The fields are written onto the returned instance, not onto a new object, so any other
        // holder of that same reference sees the new values.
        versionData = VersionData.getInstance();
        JSONObject temp = object.optJSONObject("version");
        versionData.newVersionCode = temp.optInt("versionCode");
        versionData.newVersionName = temp.optString("versionName");
        versionData.lastVersionCode = temp.optInt("basicVersionCode");
        // turn literal "\n" sequences from the server into real line breaks
        versionData.updateContent = temp.optString("content").replaceAll("\\\\n", "\n");
        versionData.updateUrl = temp.optString("downUrl");
        versionData.updateDate = temp.optString("updateDate");
    }

    public VersionData getVersionData() {
        return versionData;
    }
}
