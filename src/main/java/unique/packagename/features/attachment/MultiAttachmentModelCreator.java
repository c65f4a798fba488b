/*
 * Rebuilds MultiAttachmentModel objects from a Parcel through the model's Parcel constructor,
 * serving as the model's CREATOR.
 */
package unique.packagename.features.attachment;

import android.os.Parcel;
import android.os.Parcelable;

final class MultiAttachmentModelCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel source) {
		return new MultiAttachmentModel(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new MultiAttachmentModel[size];
	}
	
}
