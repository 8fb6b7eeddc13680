/*
 * Holds one review and supplies display fallbacks: getContent replaces empty text with a phrase
 * matching the rating, and getUserName replaces an empty name with an anonymous label.
 */
package com.dg11185.nearshop.net.bean;

import java.util.List;

public class Comment {
    public int id;
    // 用户名
    public String userName;
    // 用户头像Url
    public String userPortrait;
    // 评论日期
    public String date;
    // 评论内容
    public String content;
    // 评分
    public float score;
    // 评论照片
    public List<ShowImage> imageList;
    // 商家名称
    public String shopName;
    // 商家回复内容
    public String shopResponse;

    /**
     * 如果评论文字为空，则返回评分对应的评价文字
     */
    public String getContent() {
        if (content == null || content.length() == 0) {
            // The score is truncated, so 4.7 picks case 4. A score outside 1 to 5, such as 0,
            // falls through and returns the original null or empty content.
            switch ((int) score) {
                case 1:
                    return "非常不满意";
                case 2:
                    return "不满意";
                case 3:
                    return "一般";
                case 4:
                    return "不错";
                case 5:
                    return "非常不错";
            }
        }
        return content;
    }

    public String getUserName() {
        if(userName == null || userName.length() == 0) {
            return "匿名";
        } else {
            return userName;
        }
    }
}
