/*
 * Carries an activity's result code and optional result Intent across a Parcel. writeToParcel
 * writes the code, then a 0 or 1 presence flag, then the Intent only when one is present. The
 * Parcel constructor reads those same three steps in the same order, so the two methods must
 * change together.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class ActivityResult implements Parcelable {
    public static final Creator<ActivityResult> CREATOR = new ActivityResultCreator((byte) 0);
    public final Intent data;
    public final int resultCode;

    public ActivityResult(Parcel parcel) {
        this.resultCode = parcel.readInt();
        // A flag of 0 means no Intent was written, so nothing more is read for it.
        this.data = parcel.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(parcel);
    }

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder().append("ActivityResult{resultCode=");
        String str;
        // RESULT_OK (-1) and RESULT_CANCELED (0) print by name; any other code, such as 5, prints
        // as its number.
        switch (this.resultCode) {
            case Activity.RESULT_CANCELED:
                str = "RESULT_CANCELED";
                break;
            case Activity.RESULT_OK:
                str = "RESULT_OK";
                break;
            default:
                str = String.valueOf(this.resultCode);
                break;
        }
        return builder.append(str).append(", data=").append(this.data).append('}').toString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.resultCode);
        parcel.writeInt(this.data == null ? 0 : 1);
        if (this.data != null) {
            this.data.writeToParcel(parcel, flags);
        }
    }
}
