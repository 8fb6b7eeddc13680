/*
 * Turns a paged comment response into a Page of counters and a list of Comment beans, each of
 * which may carry its own image list. parseData fills both fields, so getPage and getCommentList
 * return null until it has run, and each later call replaces both with new objects. The pagination
 * block and the comments array are read independently, and only the comments array is checked for
 * absence.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;
import com.dg11185.nearshop.net.bean.Comment;
import com.dg11185.nearshop.net.bean.Page;
import com.dg11185.nearshop.net.bean.ShowImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupCommentHttpOut extends HttpOut {

    private Page page;
    private List<Comment> commentList;

    public Page getPage() {
        return page;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    @Override
    public void parseData(JSONObject response) throws JSONException {

        JSONObject jsonPage = response.optJSONObject("pagination");

        page = new Page();

        // optInt returns 0 for a missing or non-numeric key, so an absent counter reads as zero
        // rather than failing.
        page.size = jsonPage.optInt("pageSize");
        page.currentPage = jsonPage.optInt("toPage");
        page.totalItem = jsonPage.optInt("totalRows");
        page.totalPage = jsonPage.optInt("totalPage");

        JSONArray jsonArray = response.optJSONArray("comments");

        // The list is created before the null check, so a response without comments gives an empty
        // list, not null.
        commentList = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                Comment comment = new Comment();
                comment.id = jsonObject.optInt("commentId");
                comment.date = jsonObject.optString("commentDate");
                comment.content = jsonObject.optString("cmtContent");
                // optDouble yields NaN when mainScore is missing, and the float cast keeps it as
                // NaN.
                comment.score = (float) jsonObject.optDouble("mainScore");
                comment.userName = jsonObject.optString("userName");
                comment.userPortrait = jsonObject.optString("userPic");
                comment.shopName = jsonObject.optString("merchantName");
                comment.shopResponse = jsonObject.optString("merchantReply");

                JSONArray jsonPics = jsonObject.optJSONArray("commentImgs");

                // imageList is assigned only when at least one picture entry exists; otherwise the
                // Comment keeps its default for that field.
                if (jsonPics != null && jsonPics.length() > 0) {
                    List<ShowImage> imageList = new ArrayList<>();

                    for (int j = 0; j < jsonPics.length(); j++) {
                        ShowImage image = new ShowImage();
                        JSONObject jsonPic = jsonPics.optJSONObject(j);
                        // Non-object entries are skipped, so imageList can be shorter than
                        // commentImgs; an entry without addr is still added, with an empty url.
                        if(jsonPic != null) {
                            image.url = jsonPic.optString("addr");
                            imageList.add(image);
                        }
                    }

                    comment.imageList = imageList;
                }
                commentList.add(comment);
            }
        }
    }
}
