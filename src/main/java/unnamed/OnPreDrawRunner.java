/*
 * Runs an action once, just before the view's next draw, then removes itself.
 * attachPreDrawListener registers it both as a pre-draw listener and as an attach-state listener.
 * If the view detaches before drawing, both registrations are removed and the action never runs.
 * The observer is refreshed on attach because a ViewTreeObserver can stop being alive, and removal
 * then falls back to the view's current observer.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

public final class OnPreDrawRunner implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
	public ViewTreeObserver observer;
	public final View view;
	public final Runnable action;

	@Override
	public final boolean onPreDraw() {
		if (this.observer.isAlive()) {
			this.observer.removeOnPreDrawListener(this);

		} else {
			view.getViewTreeObserver().removeOnPreDrawListener(this);

		}

		view.removeOnAttachStateChangeListener(this);
		action.run();
		// Returning true lets the current draw proceed.
		return true;
	}

	@Override
	public final void onViewAttachedToWindow(View view) {
		this.observer = view.getViewTreeObserver();
	}

	@Override
	public final void onViewDetachedFromWindow(View view) {
		if (this.observer.isAlive()) {
			this.observer.removeOnPreDrawListener(this);
			
		} else {
			this.view.getViewTreeObserver().removeOnPreDrawListener(this);
			
		}
		
		this.view.removeOnAttachStateChangeListener(this);
	}

	public OnPreDrawRunner(View view, Runnable action) {
		this.view = view;
		this.observer = view.getViewTreeObserver();
		this.action = action;
	}

	public static void attachPreDrawListener(View view, Runnable action) {
		if (view == null) throw new NullPointerException("view == null");

		OnPreDrawRunner listener = new OnPreDrawRunner(view, action);
		view.getViewTreeObserver().addOnPreDrawListener(listener);
		view.addOnAttachStateChangeListener(listener);
	}
}
