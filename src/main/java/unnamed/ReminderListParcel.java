package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class ReminderListParcel implements Parcelable {
	public ArrayList reminders;
	public ArrayList activeNames;
	public ArrayList inactiveNames;
	public AlarmInfo[] alarms;
	public int version;
	public String title;
	public ArrayList tags;
	public ArrayList pendingItems;
	public ArrayList archived;
	public ArrayList completed;
	public ArrayList trash;
	public static final Parcelable.Creator<ReminderListParcel> CREATOR = new ActivityResultCreator((byte)7);

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		out.writeTypedList(this.reminders);
		out.writeStringList(this.activeNames);
		out.writeStringList(this.inactiveNames);
		out.writeTypedArray(this.alarms, flags);
		out.writeInt(this.version);
		out.writeString(this.title);
		out.writeStringList(this.tags);
		out.writeTypedList(this.pendingItems);
		out.writeStringList(this.archived);
		out.writeTypedList(this.completed);
		out.writeTypedList(this.trash);
	}
}
