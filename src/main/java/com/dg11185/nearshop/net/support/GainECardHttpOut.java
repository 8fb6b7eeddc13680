/*
 * Maps each entry of the "cardList" response array onto a Card bean in server order and exposes
 * the list through getCardList.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.db.bean.Card;
import com.dg11185.nearshop.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取卡包列表协议
 */
public class GainECardHttpOut extends HttpOut {

    private List<Card> cardList;    //卡包列表

    /**
     * Returns null until parseData has run; after that the list is non-null.
     */
    public List<Card> getCardList() {
        return cardList;
    }

    @Override
    public void parseData(JSONObject json) throws JSONException {
        JSONArray array = json.optJSONArray("cardList");
        // An absent or empty array leaves an empty list rather than null.
        cardList = new ArrayList<Card>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                Card card = new Card();
                JSONObject jCard = array.optJSONObject(i);
                // The card's face number, a string, becomes its id. Missing string fields read as
                // empty strings and missing ints as 0.
                card.id = jCard.optString("cardFaceNo");
                card.bindTel = jCard.optString("mobilePhone");
                card.typeId = jCard.optInt("cardTypeId");
                card.typeName = jCard.optString("cardTypeDesc");
                card.level = jCard.optInt("cardLevel");
                card.status = jCard.optInt("status");
                card.area = jCard.optString("areaNum");
                card.startTime = jCard.optString("activeTime");
                card.endTime = jCard.optString("endTime");

                cardList.add(card);
            }
        }
    }
}
