/*
 * Draws a membership card's validity date, current time and card number as text on top of the
 * image this ImageView shows. setCardInfo stores the three strings, and the constructors prepare
 * one shared Paint. onDraw draws the image first, then lays the text over it, switching text size
 * and letter spacing for each label and value. setCardInfo has to run before the first draw,
 * because drawText is given the stored strings as they are.
 */
package com.dg11185.nearshop.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 会员卡ImageView
 */
public class ECardImageView extends ImageView {
    private String validDate;
    private String curTime;
    private String cardId;

    /**
     * Shared by every drawText call in onDraw. Size and spacing are reset before each call, so
     * each draw depends on the state set just before it.
     */
    private Paint paint;

    /**
     * 显示会员卡需要的信息
     */
    public void setCardInfo(String validDate, String curTime, String cardId) {
        this.validDate = validDate;
        this.cardId = cardId;
        this.curTime = curTime;
    }

    public ECardImageView(Context context) {
        this(context, null);
    }

    public ECardImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ECardImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initImageView();
    }

    /**
     * 初始化
     */
    private void initImageView() {
        paint = new Paint();
        paint.setColor(0xffed4662);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    @TargetApi(21)
    private void setLetterSpacing(float letterSpacing) {
        // Paint.setLetterSpacing only exists from API 21, so on older devices the spacing stays at
        // its default and only the text size changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            paint.setLetterSpacing(letterSpacing);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Positions are given in a reference frame 840 units wide (420 times 2) and scaled to the
        // real canvas. On a 1080-pixel canvas the scale is about 1.286, so the 20-unit labels
        // become about 25.7 pixels and the left column starts at about 51 pixels.
        final float scale = canvas.getWidth() / 420f / 2f;
        paint.setTextSize(20f * scale);
        setLetterSpacing(0.1f);
        canvas.drawText("有效日期：", 40f * scale, 340f * scale, paint);
        setLetterSpacing(0.05f);
        paint.setTextSize(30f * scale);
        canvas.drawText(validDate, 144f * scale, 340f * scale, paint);
        paint.setTextSize(20f * scale);
        setLetterSpacing(0.1f);
        canvas.drawText("当前时间：", 40f * scale, 400f * scale, paint);
        paint.setTextSize(30f * scale);
        setLetterSpacing(0.05f);
        canvas.drawText(curTime, 144f * scale, 400f * scale, paint);
        paint.setTextSize(20f * scale);
        setLetterSpacing(0.1f);
        canvas.drawText("卡　号", 170f * scale, 470f * scale, paint);
        paint.setTextSize(40f * scale);
        setLetterSpacing(0.05f);
        canvas.drawText(cardId, 260f * scale, 470f * scale, paint);
    }
}
