/*
 * Base behavior for views inside a CoordinatorLayout whose hooks mostly do nothing or return
 * false, so a subclass overrides only what it needs. Two defaults differ: onLayoutChildStart
 * throws, and onNestedPreScroll consumes all the movement offered to it.
 */
package unnamed;

import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class CoordinatorBehavior {
	public void onLayoutParamsAttached(CoordinatorLayout.LayoutParams params) {
	}

	public void onViewDetached(View child) {
	}

	public boolean onMeasureChildRange(CoordinatorLayout parent, View child, int widthSpec, int widthUsed, int heightSpec) {
		return false;
	}

	/**
	 * Without an override, every call throws ClassCastException.
	 */
	public boolean onLayoutChildStart(CoordinatorLayout parent, View child, int layoutDirection) {
		throw new ClassCastException();
	}

	public boolean shouldInterceptScroll(View child) {
		return false;
	}

	public void onReset() {
	}

	public boolean onTouchIntercept(CoordinatorLayout parent, View child, MotionEvent event) {
		return false;
	}

	public boolean onTouchEvent(View child, MotionEvent event) {
		return false;
	}

	public boolean blocksInteractionsBelow(View child) {
		return false;
	}

	public boolean dependsOnView(View child, View dependency) {
		return false;
	}

	public boolean onStartNestedScroll(View child, int axes, int type) {
		return false;
	}

	public void onNestedScrollAccepted(CoordinatorLayout parent, View child, View target, int dx, int dy, int[] consumed, int type) {
	}

	public void onStopNestedScroll(CoordinatorLayout parent, View child) {
	}

	/**
	 * Adds the full unconsumed deltas to consumed, so a subclass that keeps this default takes all
	 * of them. With consumed {0, 0}, dx 5 and dy -3, the array becomes {5, -3}. The array needs at
	 * least two entries.
	 */
	public void onNestedPreScroll(CoordinatorLayout parent, View child, int type, int dxUnconsumed, int dyUnconsumed, int[] consumed) {
		consumed[0] += dxUnconsumed;
		consumed[1] += dyUnconsumed;
	}

	public void onNestedScrollStopped(View child, View target, int type) {
	}

	/**
	 * Returns the shared empty state, so nothing about the child is saved by default.
	 */
	public Parcelable onSaveInstanceState(View child) {
		return View.BaseSavedState.EMPTY_STATE;
	}

	public void onRestoreInstanceState(View child, Parcelable state) {
	}
}
