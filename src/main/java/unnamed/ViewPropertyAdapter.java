package unnamed;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Property;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import java.util.WeakHashMap;

/**
 * One Property whose get/set behaviour is chosen by mode. Modes 0 to 4 are write-only, so get
 * returns null for them. Any mode above 6 falls to the clip-bounds branch.
 */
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
				WeakHashMap cache = ViewCompatCache.cache;
				return ViewClipHelper.getClipBounds(view);
		}
	}

	public final void set(Object object, Object value) {
		switch (this.mode) {
			case 0:
				BoundsHolder holder = (BoundsHolder) object;
				PointF pointFrom0 = (PointF) value;
				holder.getClass();
				holder.left = Math.round(pointFrom0.x);
				holder.top = Math.round(pointFrom0.y);
				// Mode 0 sets the top-left corner and counts it in setCount. Mode 1 sets the
				// bottom-right corner and counts it in expectedCount.
				holder.setCount += 1;
				// Bounds are pushed to the view only when both corners have been set equally
				// often, and then both counters reset. After one mode 0 set, the counts are 1 and
				// 0 and nothing is applied. A later mode 1 set makes them 1 and 1, so the bounds
				// are applied.
				if (holder.expectedCount == holder.setCount) {
					int left0 = holder.left;
					int right0 = holder.right;
					int top0 = holder.top;
					int bottom0 = holder.bottom;
					View view0 = holder.view;
					ViewBoundsCompat.setLeftTopRightBottom(view0, left0, top0, right0, bottom0);
					holder.setCount = 0;
					holder.expectedCount = 0;
				}
				break;
			case 1:
				BoundsHolder holder1 = (BoundsHolder) object;
				PointF pointFrom1 = (PointF) value;
				holder1.getClass();
				holder1.right = Math.round(pointFrom1.x);
				holder1.bottom = Math.round(pointFrom1.y);
				holder1.expectedCount += 1;
				if (holder1.expectedCount == holder1.setCount) {
					int left1 = holder1.left;
					int top1 = holder1.top;
					int right1 = holder1.right;
					int bottom1 = holder1.bottom;
					View view1 = holder1.view;
					ViewBoundsCompat.setLeftTopRightBottom(view1, left1, top1, right1, bottom1);
					holder1.setCount = 0;
					holder1.expectedCount = 0;
				}
				break;
			case 2:
				View view2 = (View) object;
				PointF pointFrom2 = (PointF) value;
				int left2 = view2.getLeft();
				int top2 = view2.getTop();
				// Moves only the bottom-right corner; the current left and top are kept.
				int right2 = Math.round(pointFrom2.x);
				int newBottom2 = Math.round(pointFrom2.y);
				ViewBoundsCompat.setLeftTopRightBottom(view2, left2, top2, right2, newBottom2);
				break;
			case 3:
				View view3 = (View) object;
				PointF pointFrom3 = (PointF) value;
				// Moves only the top-left corner; the current right and bottom are kept.
				int newLeft3 = Math.round(pointFrom3.x);
				int newTop3 = Math.round(pointFrom3.y);
				int right3 = view3.getRight();
				int bottom3 = view3.getBottom();
				ViewBoundsCompat.setLeftTopRightBottom(view3, newLeft3, newTop3, right3, bottom3);
				break;
			case 4:
				View view4 = (View) object;
				PointF pointFrom4 = (PointF) value;
				int left4 = Math.round(pointFrom4.x);
				int top4 = Math.round(pointFrom4.y);
				// Translates the view and keeps its size. With a width of 100 and x = 10.4, left
				// is 10 and right is 110.
				int right4 = view4.getWidth() + left4;
				int bottom4 = view4.getHeight() + top4;
				ViewBoundsCompat.setLeftTopRightBottom(view4, left4, top4, right4, bottom4);
				break;
			case 5:
				SwitchCompat switchView = (SwitchCompat) object;
				Float value0 = (Float) value;
				switchView.setThumbPosition(value0);
				break;
			case 6:
				View view6 = (View) object;
				Float alphaValue = (Float) value;
				ViewBoundsCompat.viewUtilsImpl.setAlphaCompat(view6, alphaValue);
				break;
			default:
				View view5 = (View) object;
				Rect rect = (Rect) value;
				WeakHashMap cache = ViewCompatCache.cache;
				ViewClipHelper.setClipBounds(view5, rect);
		}
	}
}
