/*
 * Saved view state that adds one scroll position to the base state. writeToParcel appends it after
 * the superclass data, and the Parcel constructor reads it back in that order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class ScrollViewSavedState extends View.BaseSavedState {
	public int scrollPosition;

	@Override
	public final String toString() {
		return "HorizontalScrollView.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " scrollPosition=" + this.scrollPosition + "}";
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(this.scrollPosition);
	}

	public ScrollViewSavedState(Parcel source) {
		super(source);
		this.scrollPosition = source.readInt();
	}

	/**
	 * scrollPosition starts at 0 with this constructor.
	 */
	public ScrollViewSavedState(Parcelable superState) {
		super(superState);
	}

	public static final Parcelable.Creator<ScrollViewSavedState> CREATOR = new ActivityResultCreator((byte)17);
}
