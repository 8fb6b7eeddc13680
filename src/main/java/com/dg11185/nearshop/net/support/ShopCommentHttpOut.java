/*
 * Parses a page of merchant comments into Comment objects. It also reads the average rating from
 * "merchantStats" and the total row count from "pagination", while formatDate reshapes compact
 * timestamps for display.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;
import com.dg11185.nearshop.net.bean.Comment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCommentHttpOut extends HttpOut {

    private List<Comment> commentList;
    private int total;
    private float avgScore;

    public List<Comment> getCommentList() {
        return commentList;
    }

    public int getTotal() {
        return total;
    }

    public float getAvgScore() {
        return avgScore;
    }

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        JSONArray commentArray = jsonObject.optJSONArray("commentList");
        // Created up front, so the list is empty, not null, when "commentList" is missing.
        commentList = new ArrayList<Comment>();

        if (commentArray != null) {
            for (int i = 0; i < commentArray.length(); i++) {
                JSONObject commentObject = commentArray.optJSONObject(i);
                Comment comment = new Comment();
                comment.id = commentObject.optInt("commentId");
                comment.date = formatDate(commentObject.optString("createTime"));
                comment.content = commentObject.optString("content");
                comment.score = (float) commentObject.optDouble("starRating");
                comment.userName = commentObject.optString("userName");
                comment.userPortrait = commentObject.optString("headPhoto");
                comment.shopName = commentObject.optString("merchantId");
                comment.shopResponse = commentObject.optString("replyContent");

                commentList.add(comment);
            }
        }

        // A missing "avgRating" reads as NaN through optDouble, and a missing "totalRows" reads as
        // 0.
        avgScore = (float) jsonObject.optJSONObject("merchantStats").optDouble("avgRating");
        total = jsonObject.optJSONObject("pagination").optInt("totalRows");
    }

    /**
     * 格式化时间数据
     */
    private static String formatDate(String dateStr) {
        // Only a 14-character string is reshaped; null or any other length comes back unchanged.
        if (dateStr != null && dateStr.length() == 14) {
            StringBuilder builder = new StringBuilder(dateStr);
            // Each insert index counts the separators already added, so yyyyMMddHHmmss becomes
            // yyyy-MM-dd HH:mm:ss. After the '-' at 4 the month starts at 5, so the next '-' goes
            // at 7, and so on.
            builder.insert(4, '-');
            builder.insert(7, '-');
            builder.insert(10, ' ');
            builder.insert(13, ':');
            builder.insert(16, ':');
            return builder.toString();
        } else {
            return dateStr;
        }
    }
}
