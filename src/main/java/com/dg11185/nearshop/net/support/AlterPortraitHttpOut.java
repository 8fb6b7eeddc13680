package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to implement the AlterPortrait-Interface 'member/modifyHeadPhoto'.
 */
public class AlterPortraitHttpOut extends HttpOut
{
	/** 新头像图片URL */
	private String imageUrl;

	public String getImageUrl()
	{
		return imageUrl;
	}

	@Override
	public void parseData(JSONObject data) throws JSONException
	{
		// The URL is an empty string, not null, when imgUrl is absent.
		imageUrl = data.optString("imgUrl");
	}
}
