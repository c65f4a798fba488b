/*
 * Rebuilds ThreadData from a Parcel and allocates ThreadData arrays, serving as
 * ThreadData.CREATOR.
 */
package unique.packagename.events.data.thread;

import android.os.Parcel;
import android.os.Parcelable;

final class ThreadDataCreator implements Parcelable.Creator {

    public final Object createFromParcel(Parcel in) {
        return new ThreadData(in);
    }

    public final Object[] newArray(int size) {
        return new ThreadData[size];
    }
}
