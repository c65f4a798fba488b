/*
 * Rebuilds ThreadParamData from a Parcel and allocates ThreadParamData arrays, serving as
 * ThreadParamData.CREATOR.
 */
package unique.packagename.events.data.thread.params;

import android.os.Parcel;
import android.os.Parcelable;

final class ThreadParamDataCreator implements Parcelable.Creator {

    public final Object createFromParcel(Parcel in) {
        return new ThreadParamData(in);
    }

    public final Object[] newArray(int size) {
        return new ThreadParamData[size];
    }
}
