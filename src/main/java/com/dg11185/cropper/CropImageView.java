/*
 * Shows a bitmap scaled to fit and centred in the view, with a crop rectangle the user can drag or
 * resize by a corner without leaving the image. Setting the bitmap, the aspect-ratio flag or a new
 * view size all rebuild both rectangles through initCropWindow. onTouchEvent picks a mode on
 * touch-down. Later moves either shift the rectangle or hand the point to resize, which grows the
 * rectangle from the fixed opposite corner. getCroppedImage maps the on-screen rectangle back to
 * bitmap pixels using the current display scale.
 */
package com.dg11185.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图片裁剪：图片居中显示，裁剪框可在图片范围内拖动和拖角缩放
 */
public class CropImageView extends View {
    private static final int MODE_NONE = 0, MODE_MOVE = 1, MODE_RESIZE = 2;

    private Bitmap bitmap;
    private boolean fixedAspectRatio;
    private final RectF imageRect = new RectF(); // 图片在view中的区域
    private final RectF cropRect = new RectF(); // 裁剪框
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Finger tolerance in pixels for hitting a corner; twice this value is also the smallest crop
     * side resize allows.
     */
    private final float touchRadius;
    /**
     * Set on touch-down and cleared on up or cancel; it decides how move events are handled.
     */
    private int mode;
    /**
     * Previous touch point, used to compute the per-event drag delta.
     */
    private float lastX, lastY;
    private float anchorX, anchorY; // 缩放时不动的对角
    private int dirX, dirY; // 拖动的角相对对角的方向

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 24 dp in pixels; at density 2 this is 48 px.
        touchRadius = 24 * getResources().getDisplayMetrics().density;
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        // Rebuilds the crop rectangle, so any drag or resize the user made is discarded.
        initCropWindow();
    }

    /** 只支持不显示辅助线(0) */
    public void setGuidelines(int guidelines) {
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        initCropWindow();
    }

    /**
     * 取裁剪框下的原图像素
     */
    public Bitmap getCroppedImage() {
        // Bitmap pixels per view pixel; a 1000 px wide bitmap shown 500 px wide gives 2, so a crop
        // edge 60 px from the image's left edge maps to x = 120.
        float scale = bitmap.getWidth() / imageRect.width();
        int x = Math.max(0, Math.round((cropRect.left - imageRect.left) * scale));
        int y = Math.max(0, Math.round((cropRect.top - imageRect.top) * scale));
        // Rounding can push the far edge one pixel past the bitmap, so width and height are capped
        // to what remains after x and y.
        int w = Math.min(bitmap.getWidth() - x, Math.round(cropRect.width() * scale));
        int h = Math.min(bitmap.getHeight() - y, Math.round(cropRect.height() * scale));
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The view's size is only known from here on, so the layout done by the setters may have
        // been skipped until now.
        initCropWindow();
    }

    // 图片按比例居中，裁剪框居中占八成
    private void initCropWindow() {
        // Without a bitmap or a measured size there is nothing to lay out; a later setter or size
        // change retries.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Fit-centre scale: a 2000x1000 bitmap in a 1080x1920 view gives min(0.54, 1.92) = 0.54,
        // so it is drawn 1080x540 with its top at (1920 - 540) / 2 = 690.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        // The crop rectangle starts at 80% of the shown image; with a fixed ratio it is a square
        // of the shorter side, e.g. 864x432 becomes 432x432.
        float cw = w * 0.8f, ch = h * 0.8f;
        if (fixedAspectRatio) {
            cw = ch = Math.min(cw, ch);
        }
        cropRect.set(imageRect.centerX() - cw / 2, imageRect.centerY() - ch / 2,
                imageRect.centerX() + cw / 2, imageRect.centerY() + ch / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // Passing null as the source rectangle draws the whole bitmap stretched into imageRect.
        canvas.drawBitmap(bitmap, null, imageRect, null);
        // 框外变暗
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xAA000000);
        // Four bands (above, below, left, right) darken the image outside the crop rectangle; the
        // side bands use the crop's top and bottom so they do not overlap the others.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, paint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, paint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, paint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        canvas.drawRect(cropRect, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A corner counts as hit only when the touch is within touchRadius of both a
                // vertical and a horizontal edge.
                boolean left = Math.abs(x - cropRect.left) < touchRadius, right = Math.abs(x - cropRect.right) < touchRadius;
                boolean top = Math.abs(y - cropRect.top) < touchRadius, bottom = Math.abs(y - cropRect.bottom) < touchRadius;
                if ((left || right) && (top || bottom)) {
                    mode = MODE_RESIZE;
                    // The direction is set relative to the opposite corner, which becomes the
                    // fixed anchor; touching the top-left corner gives dirX = dirY = -1 with the
                    // anchor at the bottom-right.
                    dirX = left ? -1 : 1;
                    dirY = top ? -1 : 1;
                    anchorX = left ? cropRect.right : cropRect.left;
                    anchorY = top ? cropRect.bottom : cropRect.top;
                } else if (cropRect.contains(x, y)) {
                    mode = MODE_MOVE;
                } else {
                    // Returning false on touch-down means this view gets no further events for
                    // that gesture.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    // Each delta is clamped so the rectangle's edges cannot pass the image's
                    // edges; a push past the right edge moves it only up to imageRect.right.
                    cropRect.offset(clamp(x - lastX, imageRect.left - cropRect.left, imageRect.right - cropRect.right),
                            clamp(y - lastY, imageRect.top - cropRect.top, imageRect.bottom - cropRect.bottom));
                } else if (mode == MODE_RESIZE) {
                    resize(x, y);
                }
                break;
            default:
                // Up, cancel and any other action end the gesture, so later moves change nothing
                // until the next touch-down.
                mode = MODE_NONE;
                break;
        }
        // Recorded on every accepted event, including touch-down, so the first move's delta starts
        // from where the finger landed.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    // 以对角为锚点缩放，不超出图片
    private void resize(float x, float y) {
        // The room between the anchor and the image edge in the drag direction caps how large the
        // rectangle may grow.
        float maxW = dirX > 0 ? imageRect.right - anchorX : anchorX - imageRect.left;
        float maxH = dirY > 0 ? imageRect.bottom - anchorY : anchorY - imageRect.top;
        // Distance from the anchor measured in the drag direction; it goes negative if the finger
        // crosses the anchor and is then raised to the minimum size.
        float w = (x - anchorX) * dirX, h = (y - anchorY) * dirY;
        if (fixedAspectRatio) {
            // With a fixed ratio the larger of the two sides drives both, and the smaller of the
            // two limits caps both, which keeps the rectangle square.
            w = h = Math.max(w, h);
            maxW = maxH = Math.min(maxW, maxH);
        }
        // Minimum side is 2 x touchRadius, 96 px at density 2; clamp lets the maximum win, so with
        // less room than that the side shrinks to the room left.
        w = clamp(w, touchRadius * 2, maxW);
        h = clamp(h, touchRadius * 2, maxH);
        // The rectangle extends from the anchor toward the dragged corner, so the anchor corner
        // never moves.
        float l = dirX > 0 ? anchorX : anchorX - w;
        float t = dirY > 0 ? anchorY : anchorY - h;
        cropRect.set(l, t, l + w, t + h);
    }

    /**
     * Returns max whenever min exceeds max.
     */
    private static float clamp(float value, float min, float max) {
        return Math.min(max, Math.max(min, value));
    }
}
