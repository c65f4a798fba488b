/*
 * Holds the id of the event being replied to. Gson reads it from the JSON "id" key, and as a
 * Parcelable it can be passed between Android components with a parcel that carries just that one
 * string.
 */
package unique.packagename.events.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MetadataReplay implements Parcelable {
	@SerializedName("id")
	@Expose
	public String eventId;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(eventId);
	}

	public MetadataReplay() {
	}

	/**
	 * Must read fields in the same order writeToParcel writes them, which here is the single
	 * eventId string.
	 */
	protected MetadataReplay(Parcel in) {
		eventId = in.readString();
	}

	public static final Parcelable.Creator<MetadataReplay> CREATOR = new Parcelable.Creator<MetadataReplay>() {
		@Override
		public MetadataReplay createFromParcel(Parcel source) {
			return new MetadataReplay(source);
		}

		@Override
		public MetadataReplay[] newArray(int size) {
			return new MetadataReplay[size];
		}
	};

}
