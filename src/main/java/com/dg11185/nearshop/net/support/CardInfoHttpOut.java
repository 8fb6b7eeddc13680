/*
 * Builds a Card from the "card" object of the response. For cards whose status is 1 or 2, it also
 * builds the list of EditEntry input items from "cardCheckList"; getCard returns the result.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.db.bean.Card;
import com.dg11185.nearshop.net.HttpOut;
import com.dg11185.nearshop.net.bean.EditEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to implement the CardInfo-Interface 'memCard/showInfo'.
 */
public class CardInfoHttpOut extends HttpOut
{
	/** 卡信息 */
	private Card card;

	public Card getCard()
	{
		return card;
	}

	@Override
	public void parseData(JSONObject data) throws JSONException
	{
		// The response must hold a "card" object; missing keys inside it give 0 or an empty
		// string.
		JSONObject tObj = data.optJSONObject("card");
		card = new Card();
		card.id = tObj.optString("cardFaceNo");//会员卡号
		card.bindTel = tObj.optString("mobilePhone");
		card.typeId = tObj.optInt("cardTypeId");
		card.typeName = tObj.optString("cardTypeDesc");//会员卡类型
		card.level = tObj.optInt("cardLevel");
		card.status = tObj.optInt("status");
		card.area = tObj.optString("areaNum");
		card.startTime = tObj.optString("activeTime");
		card.endTime = tObj.optString("endTime");
		// For any other status, including 0 from a missing key, editEntryList stays as new Card()
		// left it. With status 1 or 2 and no array, the list is empty.
		if(card.status > 0 && card.status < 3)
		{
			JSONArray jsonArray = data.optJSONArray("cardCheckList");
			List<EditEntry> entryList = new ArrayList<EditEntry>();
			for(int i = 0; jsonArray != null && i < jsonArray.length(); i ++)
			{
				JSONObject entryObj = jsonArray.optJSONObject(i);
				EditEntry entry = new EditEntry();
				entry.hint = entryObj.optString("labelName");//会员卡对应信息项
				entry.inputType = entryObj.optInt("hidenStatus"); //录入信息方式
				entry.tip = entryObj.optString("tipMsg"); //提示信息
				entryList.add(entry);
			}
			card.editEntryList = entryList;
		}
	}
}
