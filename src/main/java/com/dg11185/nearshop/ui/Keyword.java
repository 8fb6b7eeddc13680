/*
 * Holds one keyword's text, a width count of 1 or 2, a color resource id and whether it reacts to
 * clicks. The one-argument constructor always makes it clickable; the typed constructor does so
 * only for TYPE_RECOMMEND.
 */
package com.dg11185.nearshop.ui;

import com.android.nearshop.R;

/**
 * 关键字类
 */
class Keyword {
    public String content;
    public int count;
    public int color;
    public boolean isClickable;

    public static final int TYPE_REMIND = 0;
    public static final int TYPE_RECOMMEND = 1;

    public Keyword(String c) {
        content = c;
        count = cmpCount(c);
        isClickable = true;
        color = R.color.secondary_text_dark;
    }

    public Keyword(String c, int type) {
        content = c;
        count = cmpCount(c);
        color = R.color.primary;
        isClickable = type == TYPE_RECOMMEND;
    }

    /**
     * In UTF-8, "abcde" is 5 bytes and counts 1, while five Chinese characters are 15 bytes and 5
     * chars and count 2. Null counts 1.
     */
    static int cmpCount(String c) {
        if (c != null && c.getBytes().length > 10 && c.length() > 4) {
            return 2;
        }
        return 1;
    }
}
