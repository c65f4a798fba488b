/*
 * Parcel factory for RegistrationNumber: createFromParcel delegates to its protected reading
 * constructor, and newArray returns an array of the requested size with null entries.
 */
package unique.packagename.registration.signup.data;

import android.os.Parcel;
import android.os.Parcelable;

final class RegistrationNumberCreator implements Parcelable.Creator<RegistrationNumber> {

    @Override
    public RegistrationNumber createFromParcel(final Parcel in) {
        return new RegistrationNumber(in);
    }

    @Override
    public RegistrationNumber[] newArray(final int size) {
        return new RegistrationNumber[size];
    }

}
