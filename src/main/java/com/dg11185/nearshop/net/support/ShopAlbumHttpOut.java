/*
 * Builds a list of ShowImage entries from the "photoList" array. For each entry it picks the
 * largest image URL present and a caption from "name" or "title".
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;
import com.dg11185.nearshop.net.bean.ShowImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopAlbumHttpOut extends HttpOut {

    private List<ShowImage> imageList;

    public List<ShowImage> getImageList() {
        return imageList;
    }

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        JSONArray imageArray = jsonObject.optJSONArray("photoList");
        // Always assigned, so getImageList returns an empty list rather than null when "photoList"
        // is missing.
        imageList = new ArrayList<ShowImage>();

        if (imageArray != null) {
            for (int i = 0; i < imageArray.length(); i++) {
                JSONObject imageObject = imageArray.optJSONObject(i);
                ShowImage image = new ShowImage();
                // Falls back from the largest URL to the middle one and then the smallest, each
                // tried only when the previous read is empty; with only "minPhotoUrl" present, the
                // first two reads return "" and that URL is used.
                image.url = imageObject.optString("maxPhotoUrl");
                if (image.url.length() == 0) {
                    image.url = imageObject.optString("midPhotoUrl");
                    if (image.url.length() == 0) {
                        image.url = imageObject.optString("minPhotoUrl");
                    }
                }

                image.describe = imageObject.optString("name");
                if (image.describe.length() == 0) {
                    image.describe = imageObject.optString("title");
                }

                imageList.add(image);
            }
        }
    }
}
