/*
 * An android.util.Property whose get and set behavior is chosen by the mode byte, for animating
 * view bounds, a SwitchCompat thumb position, alpha and clip bounds. Modes 0 and 1 store corners
 * in a BoundsHolder and apply the bounds once both corners have been set equally often. Modes 2 to
 * 4 change a View's bounds directly from a PointF. get returns null for modes 0 to 4.
 */
package unnamed;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Property;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.ViewCompat;

public final class ViewPropertyAdapter extends Property {
	public final byte mode;

	public ViewPropertyAdapter(Class type, String name, byte mode) {
		super(type, name);
		this.mode = mode;
	}

	public final Object get(Object object) {
		switch (this.mode) {
			case 0:
				return null;
			case 1:
				return null;
			case 2:
				return null;
			case 3:
				return null;
			case 4:
				return null;
			case 5:
				return ((SwitchCompat) object).A;
			case 6:
				View alphaView = (View) object;
				return ViewBoundsCompat.viewUtilsImpl.getAlphaCompat(alphaView);
			default:
				View view = (View) object;
				return ViewCompat.getClipBounds(view);
		}
	}

	public final void set(Object object, Object value) {
		switch (this.mode) {
			case 0: {
				BoundsHolder holder = (BoundsHolder) object;
				PointF topLeft = (PointF) value;
				// Float coordinates are rounded, so 10.5 becomes 11.
				holder.left = Math.round(topLeft.x);
				holder.top = Math.round(topLeft.y);
				// Mode 0 sets the top-left corner and counts it in topLeftCalls. Mode 1 sets the
				// bottom-right corner and counts it in bottomRightCalls.
				holder.topLeftCalls += 1;
				// Setting the top-left and then the bottom-right corner gives counts of 1 and 0,
				// then 1 and 1. The bounds are applied on the second call and both counters are
				// reset to 0. The order of the two calls does not matter.
				if (holder.bottomRightCalls == holder.topLeftCalls) {
					ViewBoundsCompat.setLeftTopRightBottom(holder.view, holder.left, holder.top, holder.right, holder.bottom);
					holder.topLeftCalls = 0;
					holder.bottomRightCalls = 0;
				}
				break;
			}
			case 1: {
				BoundsHolder holder = (BoundsHolder) object;
				PointF bottomRight = (PointF) value;
				holder.right = Math.round(bottomRight.x);
				holder.bottom = Math.round(bottomRight.y);
				holder.bottomRightCalls += 1;
				if (holder.bottomRightCalls == holder.topLeftCalls) {
					ViewBoundsCompat.setLeftTopRightBottom(holder.view, holder.left, holder.top, holder.right, holder.bottom);
					holder.topLeftCalls = 0;
					holder.bottomRightCalls = 0;
				}
				break;
			}
			case 2: {
				View view = (View) object;
				PointF bottomRight = (PointF) value;
				// Left and top are kept, so only the bottom-right corner moves.
				int left = view.getLeft();
				int top = view.getTop();
				int right = Math.round(bottomRight.x);
				int bottom = Math.round(bottomRight.y);
				ViewBoundsCompat.setLeftTopRightBottom(view, left, top, right, bottom);
				break;
			}
			case 3: {
				View view = (View) object;
				PointF topLeft = (PointF) value;
				// Right and bottom are kept, so only the top-left corner moves.
				int left = Math.round(topLeft.x);
				int top = Math.round(topLeft.y);
				int right = view.getRight();
				int bottom = view.getBottom();
				ViewBoundsCompat.setLeftTopRightBottom(view, left, top, right, bottom);
				break;
			}
			case 4: {
				View view = (View) object;
				PointF position = (PointF) value;
				int left = Math.round(position.x);
				int top = Math.round(position.y);
				// Width and height are kept. For example, a 100 by 50 view moved to (10.4, 20.6)
				// gets left 10, top 21, right 110 and bottom 71.
				int right = view.getWidth() + left;
				int bottom = view.getHeight() + top;
				ViewBoundsCompat.setLeftTopRightBottom(view, left, top, right, bottom);
				break;
			}
			case 5: {
				SwitchCompat switchView = (SwitchCompat) object;
				Float position = (Float) value;
				switchView.setThumbPosition(position);
				break;
			}
			case 6: {
				View view = (View) object;
				Float alpha = (Float) value;
				ViewBoundsCompat.viewUtilsImpl.setAlphaCompat(view, alpha);
				break;
			}
			default: {
				View view = (View) object;
				Rect rect = (Rect) value;
				ViewCompat.setClipBounds(view, rect);
			}
		}
	}
}
