/*
 * Parcelable holder for several saved lists, a back-stack array, an index and a string, written in
 * a fixed order. CREATOR rebuilds it and must read the fields in that same order. describeContents
 * returns 0, which declares no file descriptors.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class ReminderListParcel implements Parcelable {
	public ArrayList savedState;
	public ArrayList active;
	public ArrayList added;
	public AlarmInfo[] backStack;
	public int backStackIndex;
	public String primaryNavActiveWho;
	public ArrayList backStackStateKeys;
	public ArrayList backStackStates;
	public ArrayList resultKeys;
	public ArrayList results;
	public ArrayList launchedFragments;
	public static final Parcelable.Creator<ReminderListParcel> CREATOR = new ActivityResultCreator((byte)7);

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		// The order of these writes is the wire format. Adding or reordering a write requires the
		// same change on the reading side.
		out.writeTypedList(this.savedState);
		out.writeStringList(this.active);
		out.writeStringList(this.added);
		out.writeTypedArray(this.backStack, flags);
		out.writeInt(this.backStackIndex);
		out.writeString(this.primaryNavActiveWho);
		out.writeStringList(this.backStackStateKeys);
		out.writeTypedList(this.backStackStates);
		out.writeStringList(this.resultKeys);
		out.writeTypedList(this.results);
		out.writeTypedList(this.launchedFragments);
	}
}
