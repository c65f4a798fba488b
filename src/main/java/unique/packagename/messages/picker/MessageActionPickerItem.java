/*
 * Parcelable wrapper around one picker action type, so a list of them can travel in a fragment's
 * argument Bundle. The type is written as its enum ordinal, or -1 for null, followed by the
 * selected flag as one byte. The Parcel constructor reads them back in the same order.
 */
package unique.packagename.messages.picker;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageActionPickerItem implements Parcelable {
    public MessageActionPickerTypes type;

    private boolean selected = false;

    protected MessageActionPickerItem(Parcel in) {
        int tmpType = in.readInt();
        // The ordinal maps back through the declaration order of MessageActionPickerTypes, so
        // inserting or reordering constants changes what a stored value means.
        this.type = tmpType == -1 ? null : MessageActionPickerTypes.values()[tmpType];
        this.selected = in.readByte() != 0;
    }

    public MessageActionPickerItem(MessageActionPickerTypes action) {
        this.type = action;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeByte((byte) (this.selected ? 1 : 0));
    }

    public static final Parcelable.Creator<MessageActionPickerItem> CREATOR = new Parcelable.Creator<MessageActionPickerItem>() {
        @Override
        public MessageActionPickerItem createFromParcel(Parcel source) {
            return new MessageActionPickerItem(source);
        }

        @Override
        public MessageActionPickerItem[] newArray(int size) {
            return new MessageActionPickerItem[size];
        }
    };
}
