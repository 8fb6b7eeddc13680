/*
 * Builds one Group bean from the productDetail object of a detail response, together with its
 * package entries, usage rule, detail images and a short list of other products. parseData works
 * through that single object top to bottom and stores the result in group, which getGroup returns
 * and which is null before parsing. The suit list, rule, images and other products are set only
 * when their JSON is present and non-empty, so otherwise those Group fields keep their defaults.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;
import com.dg11185.nearshop.net.bean.Group;
import com.dg11185.nearshop.net.bean.ShowImage;
import com.dg11185.nearshop.net.bean.Suit;
import com.dg11185.nearshop.net.bean.UseRule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailHttpOut extends HttpOut {

    private Group group;

    public Group getGroup() {
        return group;
    }

    @Override
    public void parseData(JSONObject response) throws JSONException {

        JSONObject jsonObject = response.optJSONObject("productDetail");

        group = new Group();
        group.id = jsonObject.optInt("productId");
        group.name = jsonObject.optString("productName");
        group.price = (float) jsonObject.optDouble("price");

        // The cover file name is appended to fixed per-size image prefixes; logo and logoMax share
        // the largest-size address.
        group.logo = "http://img.photohost.example/groupon/max/" + jsonObject.optString("cover");
        group.logoMax = group.logo;
        group.logoMid = "http://img.photohost.example/groupon/mid/" + jsonObject.optString("cover");
        group.logoMin = "http://img.photohost.example/groupon/min/" + jsonObject.optString("cover");
        // getInt, unlike the other reads, throws JSONException when grouponType is missing or not
        // numeric, which aborts the whole parse.
        group.type = jsonObject.getInt("grouponType");
        // only type 3 carries a dispatch area
        if(group.type == 3){
            group.dispatchAreaNum = jsonObject.optString("dispatchAreaid");
        }
        group.score = (float) jsonObject.optDouble("score");
        group.amount = jsonObject.optInt("scoreCount");
        group.resume = jsonObject.optString("brief");
        group.orgPrice = (float) jsonObject.optDouble("originalPrice");
        group.saleNum = jsonObject.optInt("sales");
        group.state = jsonObject.optInt("state");
        group.industryId = jsonObject.optInt("industryId");
        group.shopId = jsonObject.optInt("merchantId");
        group.suitId = jsonObject.optInt("planId");
        group.suitName = jsonObject.optString("planName");
        // Only exactly 1 marks a favourite; 0, a missing key or any other number gives false.
        group.isFavorites = jsonObject.optInt("isFavorites") == 1;
        // activityType and limitNum fall back to an explicit 0 when the key is absent.
        group.activityType = jsonObject.optInt("activityType", 0);
        group.memLevelName = jsonObject.optString("memberLevelName");
        group.limitNum = jsonObject.optInt("maxPurchase", 0);
        group.areaNum = jsonObject.optString("areaId");

        JSONArray jsonPackage = jsonObject.optJSONArray("packageItem");

        // Each package item is flattened into one list: an item with more than one child first
        // adds a header Suit (isItem false) with the item's own id and name, then one Suit per
        // child with isItem true. For example, an item with children A and B yields header, A, B,
        // while an item with only child A yields just A.
        if (jsonPackage != null && jsonPackage.length() > 0) {
            List<Suit> suitList = new ArrayList<>();

            for (int i = 0; i < jsonPackage.length(); i++) {

                JSONObject jsonPackageItem = jsonPackage.optJSONObject(i);

                JSONArray jsonSuit = jsonPackageItem.optJSONArray("child");

                // Items without a child array add nothing, not even a header.
                if(jsonSuit == null)
                    continue;

                if(jsonSuit.length() > 1) {
                    Suit suit = new Suit();
                    suit.id = jsonPackageItem.optInt("itemId");
                    suit.name = jsonPackageItem.optString("itemName");
                    suit.isItem = false;
                    suitList.add(suit);
                }

                for (int j = 0; j < jsonSuit.length(); j++) {
                    JSONObject jsonSuitItem = jsonSuit.optJSONObject(j);

                    Suit suit = new Suit();
                    suit.id = jsonSuitItem.optInt("itemId");
                    suit.name = jsonSuitItem.optString("itemName");
                    suit.price = jsonSuitItem.optString("price");
                    suit.amount = jsonSuitItem.optInt("amount");
                    suit.unit = jsonSuitItem.optString("unit");
                    suit.isItem = true;

                    suitList.add(suit);
                }
            }

            group.suitList = suitList;
        }

        // The rule is built only when instruction is an object, and all its fields are kept as
        // strings.
        JSONObject jsonRule = jsonObject.optJSONObject("instruction");

        if (jsonRule != null) {
            UseRule rule = new UseRule();
            rule.id = jsonRule.optInt("insId");
            rule.validDate = jsonRule.optString("validDays");
            rule.validTime = jsonRule.optString("validPeriod");
            rule.invalidDate = jsonRule.optString("invalidDate");
            rule.appointment = jsonRule.optString("appointment");
            rule.extraCost = jsonRule.optString("extraCost");
            rule.notice = jsonRule.optString("notice");
            rule.restriction = jsonRule.optString("restriction");
            rule.room = jsonRule.optString("room");
            rule.services = jsonRule.optString("services");
            rule.takeaway = jsonRule.optString("takeaway");
            group.useRule = rule;
        }

        JSONArray jsonImage = jsonObject.optJSONArray("detailImg");

        if (jsonImage != null && jsonImage.length() > 0) {
            List<ShowImage> showImageList = new ArrayList<>();

            for (int i = 0; i < jsonImage.length(); i++) {
                JSONObject jsonImg = jsonImage.optJSONObject(i);

                ShowImage showImage = new ShowImage();

                // Detail image file names get the largest-size prefix; describe is taken from
                // brief.
                showImage.url     = "http://img.photohost.example/groupon/max/" + jsonImg.optString("addr");

                showImage.describe = jsonImg.optString("brief");

                showImageList.add(showImage);
            }

            group.imageList = showImageList;
        }

        // 其他套餐
        JSONArray jsonGroup = jsonObject.optJSONArray("otherPruducts");

        // Other products carry only id, name, both prices and sales; every other Group field on
        // them stays at its default.
        if (jsonGroup != null && jsonGroup.length() > 0) {
            List<Group> groupList = new ArrayList<>();

            for (int i = 0; i < jsonGroup.length(); i++) {
                JSONObject jsonObj = jsonGroup.optJSONObject(i);

                Group item = new Group();

                item.id = jsonObj.optInt("productId");
                item.name = jsonObj.optString("productName");
                item.price = (float) jsonObj.optDouble("price");
                item.orgPrice = (float) jsonObj.optDouble("originalPrice");
                item.saleNum = jsonObj.optInt("sales");

                groupList.add(item);
            }

            group.otherGroups = groupList;

        }
    }
}
