// Stand-in for android.support.v4.widget.SwipeRefreshLayout with the newer API (setColorSchemeResources)
// that support-v4 19.1.0 lacks; this class comes first on the classpath and shadows the jar's.
// A plain ViewGroup holding one child: pulling the child down at its top calls the listener.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SwipeRefreshLayout extends ViewGroup {
	private OnRefreshListener listener;
	private boolean refreshing;
	private float downY;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	/** No progress circle is drawn, so the colors are not used. */
	public void setColorSchemeResources(int... colorResIds) {
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && listener != null && isEnabled()
				&& ev.getY() - downY > 64 * getResources().getDisplayMetrics().density
				&& !getChildAt(0).canScrollVertically(-1)) {
			refreshing = true;
			listener.onRefresh();
			return true;
		}
		return false;
	}

	/** While the child is at its top, keeps seeing the pull's moves the child would take from it. */
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallow) {
		if (getChildAt(0).canScrollVertically(-1)) super.requestDisallowInterceptTouchEvent(disallow);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View child = getChildAt(0);
		if (child != null) {
			child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View child = getChildAt(0);
		if (child != null) {
			child.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
		}
	}
}
