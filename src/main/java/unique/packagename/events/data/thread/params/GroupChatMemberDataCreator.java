/*
 * Rebuilds GroupChatMemberData from a Parcel through its protected constructor and allocates
 * arrays, serving as GroupChatMemberData.CREATOR.
 */
package unique.packagename.events.data.thread.params;

import android.os.Parcel;
import android.os.Parcelable;

final class GroupChatMemberDataCreator implements Parcelable.Creator {

    public final Object createFromParcel(Parcel in) {
        return new GroupChatMemberData(in);
    }

    public final Object[] newArray(int size) {
        return new GroupChatMemberData[size];
    }
}
