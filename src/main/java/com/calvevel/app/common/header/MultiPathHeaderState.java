/*
 * Parcelable snapshot of the multipath header's path index, step index and selected itinerary
 * field, written to and rebuilt from a Parcel in the same order.
 */
package com.calvevel.app.common.header;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvevel.app.pages.multipath.holder.ItineraryField;

public class MultiPathHeaderState implements Parcelable {

	public static final Parcelable.Creator<MultiPathHeaderState> CREATOR = new Parcelable.Creator<MultiPathHeaderState>() {

		@Override
		public MultiPathHeaderState createFromParcel(Parcel in) {
			return new MultiPathHeaderState(in);
		}

		@Override
		public MultiPathHeaderState[] newArray(int size) {
			return new MultiPathHeaderState[size];
		}
	};
	public int pathIndex;
	public int stepIndex;
	public ItineraryField field;

	public MultiPathHeaderState() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(pathIndex);
		dest.writeInt(stepIndex);
		// The enum is saved by ordinal, with -1 for null, so reordering ItineraryField constants
		// changes which field a saved parcel restores.
		dest.writeInt(field == null ? -1 : field.ordinal());
	}

	public MultiPathHeaderState(Parcel in) {
		// Reads must follow the write order: path, step, then field.
		pathIndex = in.readInt();
		stepIndex = in.readInt();
		int tmpField = in.readInt();
		this.field = tmpField == -1 ? null : ItineraryField.values()[tmpField];
	}

}
