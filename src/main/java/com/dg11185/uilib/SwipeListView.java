/*
 * Lets an inner layout of a ListView row be dragged sideways in one direction, dismissing the row
 * when it is released past half the list width or flung fast enough. dispatchTouchEvent tracks
 * each gesture: DOWN picks the row and its layout, and MOVE chooses between vertical scrolling and
 * swiping, then moves the layout. UP or CANCEL hands off to finishSwipe, which either animates the
 * row out and calls the dismiss callback or slides it back. getSign turns the direction into -1 or
 * +1, so every distance and velocity test compares positive values.
 */
package com.dg11185.uilib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 可横向滑动删除行的ListView：行内的滑动布局跟随手指，超过一半宽度或快速滑动即删除
 */
public class SwipeListView extends ListView {
    private SwipeDirection swipeDirection = SwipeDirection.START;
    private int swipingLayoutId;
    private boolean dismissEnabled;
    private OnDismissCallback dismissCallback;
    private OnItemSwipeListener itemSwipeListener;

    private final int touchSlop;
    private final int minFlingVelocity;
    private View swipingView; // 当前滑动的布局
    private int swipingPosition;
    private boolean isSwiping;
    private float downX, downY;
    private final VelocityTracker velocityTracker = VelocityTracker.obtain();

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        // The fling threshold is sixteen times the system minimum fling velocity in pixels per
        // second, so a minimum of 50 gives 800.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
    }

    public void setSwipeDirection(SwipeDirection direction) {
        swipeDirection = direction;
    }

    public void setSwipingLayout(int viewId) {
        swipingLayoutId = viewId;
    }

    public void enableSwipeToDismiss() {
        dismissEnabled = true;
    }

    public void setDismissCallback(OnDismissCallback callback) {
        dismissCallback = callback;
    }

    public void setItemSwipeListener(OnItemSwipeListener listener) {
        itemSwipeListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int sign = getSign();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swipingView = null;
                isSwiping = false;
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (dismissEnabled && position != INVALID_POSITION) {
                    // pointToPosition gives an adapter position, so subtracting the first visible
                    // position gives the on-screen child index; position 12 with 10 first visible
                    // is child 2.
                    View view = getChildAt(position - getFirstVisiblePosition()).findViewById(swipingLayoutId);
                    // Rows without the layout, or refused by canSwipe, get plain ListView handling
                    // for the whole gesture.
                    if (view != null && (itemSwipeListener == null || itemSwipeListener.canSwipe(position))) {
                        swipingView = view;
                        swipingPosition = position;
                        downX = ev.getX();
                        downY = ev.getY();
                        velocityTracker.clear();
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (swipingView == null) {
                    break;
                }
                velocityTracker.addMovement(ev);
                float dx = ev.getX() - downX;
                if (!isSwiping) {
                    // Vertical movement beyond the slop before a swipe starts leaves the rest of
                    // the gesture to list scrolling, because swipingView stays null until the next
                    // DOWN.
                    if (Math.abs(ev.getY() - downY) > touchSlop) {
                        swipingView = null; // 纵向滚动，不再滑动
                        break;
                    }
                    // Only movement in the swipe direction starts a swipe. A cancel is then sent
                    // to the ListView so it drops its pressed state and its own handling of this
                    // gesture.
                    if (dx * sign > touchSlop) {
                        isSwiping = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (isSwiping) {
                    // Dragging back past the start pins the view at 0. With START, dx of -80 moves
                    // it by -80, but dx of 30 leaves it at 0.
                    swipingView.setTranslationX(dx * sign > 0 ? dx : 0);
                    // Consuming the move keeps it from the ListView, so the list does not scroll
                    // while a row is swiped.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isSwiping) {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);
                    float distance = (ev.getX() - downX) * sign;
                    // A CANCEL never dismisses. An UP dismisses when the distance exceeds half the
                    // width (more than 240 px on a 480 px list) or the signed velocity exceeds
                    // minFlingVelocity.
                    boolean dismiss = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && (distance > getWidth() / 2 || velocityTracker.getXVelocity() * sign > minFlingVelocity);
                    finishSwipe(swipingView, swipingPosition, dismiss);
                    isSwiping = false;
                    swipingView = null;
                    // The UP is consumed here, so the ListView never sees it and no item click
                    // follows a swipe.
                    return true;
                }
                swipingView = null;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    // 删除时滑出再回调，否则滑回原位
    private void finishSwipe(final View view, final int position, boolean dismiss) {
        if (!dismiss) {
            view.animate().translationX(0);
            return;
        }
        // Slides the view a full list width in the swipe direction, then resets its translation so
        // the row view shows in place if reused. After that it calls dismissCallback, which has to
        // be set whenever dismissing is enabled.
        view.animate().translationX(getSign() * getWidth()).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setTranslationX(0);
                dismissCallback.onDismiss(SwipeListView.this, position);
            }
        });
    }

    // 向START滑动为负方向
    private int getSign() {
        return swipeDirection == SwipeDirection.START ? -1 : 1;
    }

    public enum SwipeDirection {
        START, END
    }

    public interface OnDismissCallback {
        void onDismiss(SwipeListView listView, int position);
    }

    public interface OnItemSwipeListener {
        boolean canSwipe(int position);
    }
}
