/*
 * Immutable value carried from number entry to the code screen: country ISO, country code, raw
 * number, their concatenation as preparedNumber, and whether registration is by email. It
 * implements Parcelable so it can travel in fragment arguments, and RegistrationNumberCreator
 * rebuilds it from a parcel.
 */
package unique.packagename.registration.signup.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RegistrationNumber implements Parcelable {

    public final String countryIso;
    public final String countryCode;
    public final String rawNumber;
    public final boolean isEmailRegister;
    public final String preparedNumber;

    /**
     * The two shorter constructors set every string they are not given to empty and
     * isEmailRegister to true.
     */
    public RegistrationNumber() {
        this.countryIso = "";
        this.countryCode = "";
        this.rawNumber = "";
        this.isEmailRegister = true;
        this.preparedNumber = "";
    }

    public RegistrationNumber(final String newCountryIso, final String newCountryCode) {
        this.countryIso = newCountryIso;
        this.countryCode = newCountryCode;
        this.rawNumber = "";
        this.isEmailRegister = true;
        this.preparedNumber = "";
    }

    /**
     * Only this constructor marks a phone registration; preparedNumber is a plain concatenation,
     * so code 44 and number 7700900123 give 447700900123 with no plus sign.
     */
    public RegistrationNumber(final String newCountryIso, final String newCountryCode, final String newRawNumber) {
        this.countryIso = newCountryIso;
        this.countryCode = newCountryCode;
        this.rawNumber = newRawNumber;
        this.isEmailRegister = false;
        this.preparedNumber = this.countryCode + this.rawNumber;
    }
    /**
     * Reads in exactly writeToParcel's order, four strings then one byte, so a change on either
     * side must be mirrored on the other.
     */
    protected RegistrationNumber(final Parcel in) {
        this.countryIso = in.readString();
        this.countryCode = in.readString();
        this.rawNumber = in.readString();
        this.preparedNumber = in.readString();
        // Any non-zero byte reads as true.
        this.isEmailRegister = in.readByte() != 0x00;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.countryIso);
        dest.writeString(this.countryCode);
        dest.writeString(this.rawNumber);
        dest.writeString(this.preparedNumber);
        dest.writeByte((byte) (this.isEmailRegister ? 0x01 : 0x00));
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("RegistrationNumber [countryIso=");
        builder.append(this.countryIso);
        builder.append(", countryCode=");
        builder.append(this.countryCode);
        builder.append(", rawNumber=");
        builder.append(this.rawNumber);
        builder.append(", preparedNumber=");
        builder.append(this.preparedNumber);
        builder.append(", isEmailRegister=");
        builder.append(this.isEmailRegister);
        builder.append("]");
        return builder.toString();
    }

    /**
     * The framework looks this field up by name to unparcel instances.
     */
    public static final Creator<RegistrationNumber> CREATOR = new RegistrationNumberCreator();

}
